package com.android.tools.pdfconverter212;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import cn.gz3create.module_ad.vip.VipHelper;

import com.android.tools.pdfconverter212.activity.MainActivity;
import com.android.tools.pdfconverter212.activity.OpenPDFFileActivity;
import com.android.tools.pdfconverter212.activity.XuLyThanhCongActivity;
import com.android.tools.pdfconverter212.db.entity.FileModel;
import com.itextpdf.text.pdf.PdfName;
import com.itextpdf.text.pdf.PdfReader;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class ConvertToPdfTest extends AppTest {
    private MainActivity home;

    /**
     * Once the PDF list has shown (its empty view), the add button and the dialog's file row; the
     * picker answers with the document's content:// Uri, as the phone's picker does. Room's paging
     * (2.8.4, the only one served) misses a row written before the list's first load is done.
     */
    private void pick(String name, byte[] bytes) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        File file = new File(app.getFilesDir(), name);
        Files.write(file.toPath(), bytes);
        VipHelper.setPaidForTest(true);
        grantAppPermissions();
        home = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitUntil(() -> home.findViewById(R.id.lnEmpty).getVisibility() == View.VISIBLE);
        home.findViewById(R.id.imgAdd).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.lnTepTin).performClick();
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        shadowOf(home).receiveResult(chooser, Activity.RESULT_OK, new Intent()
                .setData(FileProvider.getUriForFile(app, "cn.g23c.pdfconverter.provider", file)));
    }

    /** Picks the file, follows the waiting dialog to the success screen and its "open file". */
    private File convert(String name, byte[] bytes) throws Exception {
        pick(name, bytes);
        Dialog wait = ShadowDialog.getLatestDialog();
        assertTrue(wait.isShowing());
        Intent success = nextStarted(home);
        assertFalse(wait.isShowing());
        FileModel row = row(success.getStringExtra("Id"));
        File pdf = new File(row.getLink());
        assertEquals(folder(), pdf.getParentFile());
        RecyclerView list = home.findViewById(R.id.recyclerConvertPDF);
        waitUntil(() -> list.getAdapter().getItemCount() == 1);

        Intent viewer = openFile(launch(success));
        assertEquals(OpenPDFFileActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(pdf.getPath(), viewer.getStringExtra("Link"));
        assertEquals(row.getId(), viewer.getStringExtra("id"));
        return pdf;
    }

    private static Intent openFile(Activity success) {
        success.findViewById(R.id.txtMoTapTin).performClick();
        return shadowOf(success).getNextStartedActivity();
    }

    private static byte[] fixture(String name) throws Exception {
        try (InputStream in = ConvertToPdfTest.class.getResourceAsStream("/fixtures/" + name)) {
            return in.readAllBytes();
        }
    }

    /** The text, the table and the picture of the Word fixtures. */
    private static void assertWordPdf(File pdf) throws Exception {
        String text = String.join("\n", pdfPages(pdf));
        PdfReader reader = new PdfReader(pdf.getPath());
        assertNotNull(reader.getPageN(1).getAsDict(PdfName.RESOURCES).getAsDict(PdfName.XOBJECT));
        reader.close();
        for (String part : new String[]{"Hello Word", "Cell A", "Cell B", "The end"}) {
            assertTrue(text, text.contains(part));
        }
    }

    /** Job 4. */
    @Test
    public void docBecomesPdf() throws Exception {
        assertWordPdf(convert("sample.doc", fixture("sample.doc")));
    }

    /** Job 5. */
    @Test
    public void docxBecomesPdf() throws Exception {
        assertWordPdf(convert("sample.docx", fixture("sample.docx")));
    }

    /** Job 6: the SIMYOU.TTF asset, a Chinese font, gives Chinese and Latin text their glyphs. */
    @Test
    public void txtBecomesPdf() throws Exception {
        String text = "Plain café Ωμεγα 你好\n第二行 second line";
        assertEquals(text, pdfPages(convert("note.txt", text.getBytes(StandardCharsets.UTF_8)))[0]);
    }

    /** Job 7. */
    @Test
    public void htmlBecomesPdf() throws Exception {
        String html = "<html><body><h1>Title</h1><p>Hello <b>HTML</b></p></body></html>";
        String text = pdfPages(convert("page.html", html.getBytes(StandardCharsets.UTF_8)))[0];
        assertEquals("Title Hello HTML", text.replaceAll("\\s+", " "));
    }

    /** A file that can't be read as its type, or of a type with no converter: the failure toast, no success screen; the add dialog opens again. */
    @Test
    public void brokenFileShowsFailureToast() throws Exception {
        pick("broken.docx", "not a zip".getBytes(StandardCharsets.UTF_8));
        waitUntil(() -> "抱歉，转换失败了".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(home).getNextStartedActivity());
        Dialog add = ShadowDialog.getLatestDialog();
        add.dismiss();
        home.findViewById(R.id.imgAdd).performClick();
        assertTrue(add.isShowing());
        ShadowToast.reset();
        pick("notes.md", "# notes".getBytes(StandardCharsets.UTF_8));
        waitUntil(() -> "抱歉，转换失败了".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    /** Job 16: without an "Id", the success screen finds the row by its link. */
    @Test
    public void successScreenFindsIdByLink() throws Exception {
        FileModel model = saveRow(makePdf(new File(folder(), "merged.pdf"), "page"));
        Activity success = launch(new Intent(RuntimeEnvironment.getApplication(), XuLyThanhCongActivity.class)
                .putExtra("Link", model.getLink()).putExtra("Name", model.getName()));
        Intent[] viewer = new Intent[1];
        waitUntil(() -> (viewer[0] = openFile(success)).getStringExtra("id") != null);
        assertEquals(model.getId(), viewer[0].getStringExtra("id"));
        assertEquals(model.getLink(), viewer[0].getStringExtra("Link"));
    }
}
