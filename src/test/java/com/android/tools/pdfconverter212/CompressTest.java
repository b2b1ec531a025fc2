package com.android.tools.pdfconverter212;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import com.android.tools.pdfconverter212.activity.OpenPDFFileActivity;
import com.android.tools.pdfconverter212.activity.ZipPdfActivity;
import com.android.tools.pdfconverter212.activity.ZipResultActivity;
import com.itextpdf.text.Document;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.pdf.PdfWriter;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

public class CompressTest extends ToolTest {
    /**
     * Job 13: a smaller copy and its row (with its size); progress, then the saving in percent and
     * KB, and the file opens, not before its row is read. A broken PDF: the toast, no progress.
     */
    @Test
    public void compressesCopyAndShowsSaving() throws Exception {
        ZipPdfActivity screen = openTool(R.id.imgZip);
        screen.findViewById(R.id.txtNenTepNgay).performClick();
        assertToast(R.string.chua_chon_file_nen);
        File big = uncompressedPdf(new File(folder(), "big.pdf"));
        saveRow(big);
        pick(screen, R.id.txtChonTep, "big.pdf");
        waitUntil(() -> text(screen, R.id.txtFileName).equals("big.pdf"));
        Dialog level = click(screen, R.id.txtMucDoNen);
        level.findViewById(R.id.cbThap).performClick();
        level.findViewById(R.id.txtOK).performClick();
        assertEquals("低", text(screen, R.id.txtMucDoNen));
        Dialog name = click(screen, R.id.txtNenTepNgay);
        assertNameRules(name);
        ((EditText) name.findViewById(R.id.edtTapTinDauRa)).setText("small");
        name.findViewById(R.id.txtOK).performClick();

        Intent result = afterProgress(screen);
        File small = new File(folder(), "small.pdf");
        assertEquals(big.getPath(), result.getStringExtra("oldLink"));
        assertEquals(result.getStringExtra("Id"), byLink(small).getId());
        assertArrayEquals(pdfPages(big), pdfPages(small));
        long from = big.length() / 1024;
        long to = small.length() / 1024;
        assertTrue(to < from);
        assertEquals(String.valueOf(to), byLink(small).getSize());
        ZipResultActivity shown = launch(result);
        waitUntil(() -> !text(shown, R.id.txtPhanTram).isEmpty());
        int percent = Integer.parseInt(text(shown, R.id.txtPhanTram).replace("%", ""));
        assertEquals(100.0 * (from - to) / from, percent, 1);
        assertEquals("从 " + from + " KB 减少到 " + to + "KB", text(shown, R.id.txtGiam));
        shown.findViewById(R.id.txtMoTapTin).performClick();
        Intent open = nextStarted(shown);
        assertEquals(OpenPDFFileActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(small.getPath(), open.getStringExtra("Link"));
        ZipResultActivity unread = launch(new Intent(shown, ZipResultActivity.class).putExtra("Id", "none"));
        unread.findViewById(R.id.txtMoTapTin).performClick();
        assertNull(shadowOf(unread).getNextStartedActivity());

        File broken = new File(folder(), "broken.pdf");
        Files.write(broken.toPath(), "not a pdf".getBytes());
        saveRow(broken);
        pick(screen, R.id.txtChonTep, "broken.pdf");
        waitUntil(() -> text(screen, R.id.txtFileName).equals("broken.pdf"));
        name = click(screen, R.id.txtNenTepNgay);
        ((EditText) name.findViewById(R.id.edtTapTinDauRa)).setText("fails");
        name.findViewById(R.id.txtOK).performClick();
        waitUntil(() -> screen.getString(R.string.chuyen_doi_that_bai).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertTrue(screen.findViewById(R.id.txtNenTepNgay).isShown());
    }

    /** 40 pages of text whose content streams are stored without compression. */
    private static File uncompressedPdf(File file) throws Exception {
        Document document = new Document();
        PdfWriter.getInstance(document, new FileOutputStream(file)).setCompressionLevel(0);
        document.open();
        for (int i = 0; i < 40; i++) {
            document.newPage();
            document.add(new Paragraph(("Page " + i + " of a long report. ").repeat(40)));
        }
        document.close();
        return file;
    }
}
