package com.android.tools.pdfconverter212;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.android.tools.pdfconverter212.activity.MainActivity;
import com.android.tools.pdfconverter212.activity.OpenPDFFileActivity;
import com.android.tools.pdfconverter212.db.entity.FileModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

public class FileRowTest extends AppTest {
    private MainActivity main;
    private View row;
    private File pdf;
    private FileModel model;

    /** Job 10: tap opens the viewer; menu: details, open, share. */
    @Test
    public void rowOpensViewerAndMenuShowsDetailsOpensAndShares() throws Exception {
        showPdfRow();
        row.performClick();
        assertViewer(nextStarted(main));

        Dialog menu = menu();
        menu.findViewById(R.id.lnChiTiet).performClick();
        Dialog details = ShadowDialog.getLatestDialog();
        assertEquals("report.pdf", text(details, R.id.txtFileName));
        assertEquals(pdf.length() / 1024 + "KB", text(details, R.id.txtSize));
        assertEquals(pdf.getPath(), text(details, R.id.txtViTriLuuTru));

        menu.findViewById(R.id.lnMoTepTin).performClick();
        assertViewer(nextStarted(main));

        menu.findViewById(R.id.lnShareFile).performClick();
        assertShares(nextStarted(main), pdf);
    }

    /** Job 10: other types open in another app, or a toast when none can. */
    @Test
    public void otherTypeOpensInAnotherAppOrToastsWhenNone() throws Exception {
        File txt = new File(folder(), "notes.txt");
        Files.write(txt.toPath(), "notes".getBytes());
        saveRow(txt);
        startMain();
        main.findViewById(R.id.txtFromPDF).performClick();
        row = firstRow(R.id.id_stickynavlayout_recyclerView);

        menu().findViewById(R.id.lnMoTepTin).performClick();
        Intent view = nextStarted(main);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("text/plain", view.getType());
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertProvides(txt, view.getData());

        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        menu().findViewById(R.id.lnMoTepTin).performClick();
        assertEquals("在系统中没有找到打开此类型文件的app", ShadowToast.getTextOfLatestToast());
    }

    /** Job 10: rename rules, no overwriting another file, then file and row renamed. */
    @Test
    public void renameRefusesBadNamesThenRenamesFileAndRow() throws Exception {
        showPdfRow();
        menu().findViewById(R.id.lnSuaTen).performClick();
        Dialog rename = ShadowDialog.getLatestDialog();
        assertEquals("report", text(rename, R.id.edtSuaTen));
        int[] toasts = {R.string.str_file_name_error, R.string.str_file_name_error,
                R.string.ten_file_k_dc_de_trong, R.string.do_dai_bon};
        String[] names = {"a.bcd", "ab/cd", "   ", "abc"};
        for (int i = 0; i < names.length; i++) {
            rename(rename, names[i]);
            assertEquals(main.getString(toasts[i]), ShadowToast.getTextOfLatestToast());
            assertTrue(rename.isShowing());
        }
        File taken = makePdf(new File(folder(), "taken.pdf"), "Other");
        rename(rename, "taken");
        assertEquals(main.getString(R.string.cap_nhap_that_bai), ShadowToast.getTextOfLatestToast());
        assertArrayEquals(new String[]{"Other"}, pdfPages(taken));
        assertTrue(pdf.exists());
        menu().findViewById(R.id.lnSuaTen).performClick();
        rename(rename, " final ");
        waitUntil(() -> !rename.isShowing());
        assertEquals(main.getString(R.string.doiten_cap_nhap_thanh_cong), ShadowToast.getTextOfLatestToast());
        File renamed = new File(folder(), "final.pdf");
        assertEquals("final.pdf" + renamed, row(model.getId()).getName() + row(model.getId()).getLink());
        assertTrue(renamed.exists() && !pdf.exists());
    }

    /** Job 10: delete after confirming removes file and row. */
    @Test
    public void deleteAsksThenRemovesFileAndRow() throws Exception {
        showPdfRow();
        Dialog menu = menu();
        menu.findViewById(R.id.lnXoa).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.txtHuyXoa).performClick();
        menu.findViewById(R.id.lnXoa).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(pdf.exists() && row(model.getId()) != null);

        confirm.findViewById(R.id.txtOKXoa).performClick();
        waitUntil(() -> !menu.isShowing());
        assertFalse(pdf.exists());
        assertThrows(RuntimeException.class, () -> row(model.getId()));
        assertEquals(main.getString(R.string.xoa_thanh_cong), ShadowToast.getTextOfLatestToast());
    }

    private void showPdfRow() throws Exception {
        pdf = makePdf(new File(folder(), "report.pdf"), "Hello");
        model = saveRow(pdf);
        startMain();
        row = firstRow(R.id.recyclerConvertPDF);
    }

    private void startMain() throws Exception {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clearNextStartedActivities();
    }

    private View firstRow(int listId) {
        waitUntil(() -> main.findViewById(listId) != null && ((RecyclerView) main.findViewById(listId)).getChildCount() == 1);
        return ((RecyclerView) main.findViewById(listId)).getChildAt(0);
    }

    private Dialog menu() {
        row.findViewById(R.id.imgChucNang).performClick();
        return ShadowDialog.getLatestDialog();
    }

    private static void rename(Dialog dialog, String name) {
        ((TextView) dialog.findViewById(R.id.edtSuaTen)).setText(name);
        dialog.findViewById(R.id.txtOK).performClick();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private void assertViewer(Intent intent) {
        assertEquals(OpenPDFFileActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(model.getLink() + model.getId() + model.getName(),
                intent.getStringExtra("Link") + intent.getStringExtra("id") + intent.getStringExtra("name"));
    }

    static void assertShares(Intent chooser, File file) {
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertProvides(file, send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    /** The app's FileProvider resolves the content Uri to the file. */
    static void assertProvides(File file, Uri uri) {
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver()
                .query(uri, new String[] {OpenableColumns.SIZE}, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals(file.length(), cursor.getLong(0));
        }
    }
}
