/*
 * Robolectric tests of the split tool, opened from the Tools tab. Each test picks a four-page
 * source and splits it in one mode, then checks the pages each output holds and its database row.
 * pickSource writes, registers and picks the source. split sets the mode in its dialog, fills the
 * page field and names the output, in that order. assertFails waits for the failure toast and
 * checks that no screen was started.
 */
package com.android.tools.pdfconverter212;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import com.android.tools.pdfconverter212.activity.CatTepActivity;
import com.android.tools.pdfconverter212.db.entity.FileModel;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfReader;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

public class SplitTest extends ToolTest {
    /** Job 12, all pages: one file per page beside the source, each with its row; progress, then home. */
    @Test
    public void splitsEveryPageThenGoesHome() throws Exception {
        CatTepActivity screen = openTool(R.id.imgCatTep);
        screen.findViewById(R.id.txtTachTepNgay).performClick();
        // Tapping split before a file is picked must only raise a toast.
        assertToast(R.string.chua_chon_file_cat);
        // The source sits in a subfolder, which shows that outputs go beside the source rather
        // than into folder().
        File dir = new File(folder(), "in");
        dir.mkdirs();
        pickSource(screen, dir, PageSize.A4);
        Dialog name = click(screen, R.id.txtTachTepNgay);
        assertNameRules(name);
        // Ticking this box names the outputs after the source, as book1.pdf to book4.pdf.
        name.findViewById(R.id.cbGiongTapTinDauRa).performClick();
        name.findViewById(R.id.txtOK).performClick();
        assertHome(afterProgress(screen));
        // Page i goes to book i.pdf alone; for example, book3.pdf holds only "p3".
        for (int i = 1; i <= 4; i++) {
            File page = new File(dir, "book" + i + ".pdf");
            assertEquals(page.getName(), byLink(page).getName());
            assertArrayEquals(new String[]{"p" + i}, pdfPages(page));
        }
    }

    /**
     * From page N to the end, and pages from-to, of rotated letter pages: each output has its own
     * row and the pages' size; the source stays listed. No page number, or a range past the end: the toast.
     */
    @Test
    public void splitsFromPageAndRangeKeepingSource() throws Exception {
        CatTepActivity screen = openTool(R.id.imgCatTep);
        // LETTER.rotate() is landscape, so the page-size check below can catch outputs that lose
        // the orientation.
        FileModel source = pickSource(screen, folder(), PageSize.LETTER.rotate());
        // An empty page number must fail.
        split(screen, R.id.cbTrangChiDinh, R.id.edtTrangChiDinh, "", "tail");
        assertFails(screen);
        // Splitting from page 3 of 4 gives tail.pdf with p3 and p4.
        split(screen, R.id.cbTrangChiDinh, R.id.edtTrangChiDinh, "3", "tail");
        assertHome(afterProgress(screen));
        ((EditText) screen.findViewById(R.id.edtTu)).setText("2");
        // A range ending at page 5 of a 4-page file must fail.
        split(screen, R.id.cbPhamViChiDinh, R.id.edtDen, "5", "middle");
        assertFails(screen);
        // The range is inclusive: 2 to 3 gives p2 and p3.
        split(screen, R.id.cbPhamViChiDinh, R.id.edtDen, "3", "middle");
        assertHome(afterProgress(screen));
        File tail = new File(folder(), "tail.pdf");
        File middle = new File(folder(), "middle.pdf");
        assertArrayEquals(new String[]{"p3", "p4"}, pdfPages(tail));
        assertArrayEquals(new String[]{"p2", "p3"}, pdfPages(middle));
        // Compares the first page's size, rotation included, between the source and the output.
        assertEquals(new PdfReader(source.getLink()).getPageSizeWithRotation(1).toString(),
                new PdfReader(middle.getPath()).getPageSizeWithRotation(1).toString());
        // Each output gets its own row.
        assertNotEquals(byLink(tail).getId(), byLink(middle).getId());
        // The source row keeps its id and link after both splits.
        assertEquals(source.getLink(), row(source.getId()).getLink());
    }

    private static FileModel pickSource(Activity screen, File dir, Rectangle size) throws Exception {
        // The row is saved before picking so the picker can list book.pdf.
        FileModel source = saveRow(makePdf(new File(dir, "book.pdf"), size, "p1", "p2", "p3", "p4"));
        pick(screen, R.id.btnChonTep, "book.pdf");
        return source;
    }

    private static void split(Activity screen, int mode, int page, String number, String name) {
        // txtViTriCat opens the mode dialog, and the mode is confirmed before the page number is
        // typed.
        Dialog modes = click(screen, R.id.txtViTriCat);
        modes.findViewById(mode).performClick();
        modes.findViewById(R.id.txtOK).performClick();
        ((EditText) screen.findViewById(page)).setText(number);
        Dialog output = click(screen, R.id.txtTachTepNgay);
        ((EditText) output.findViewById(R.id.edtTapTinDauRa)).setText(name);
        output.findViewById(R.id.txtOK).performClick();
    }

    private static void assertFails(Activity screen) {
        // The split runs in the background, so the test polls, and it compares the literal English
        // text rather than a string resource.
        waitUntil(() -> "The pdf is failed to split.".equals(ShadowToast.getTextOfLatestToast()));
        // Resetting keeps this toast from satisfying a later toast check.
        ShadowToast.reset();
        // A null here means the screen stayed open after the failure.
        assertNull(shadowOf(screen).getNextStartedActivity());
    }
}
