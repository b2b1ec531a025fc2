package com.android.tools.pdfconverter212;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import com.android.tools.pdfconverter212.activity.CatTepActivity;
import com.android.tools.pdfconverter212.db.entity.FileModel;

import org.junit.Test;

import java.io.File;

public class SplitTest extends ToolTest {
    /** Job 12, all pages: one file per page beside the source, each with its row; progress, then home. */
    @Test
    public void splitsEveryPageThenGoesHome() throws Exception {
        CatTepActivity screen = openTool(R.id.imgCatTep);
        screen.findViewById(R.id.txtTachTepNgay).performClick();
        assertToast(R.string.chua_chon_file_cat);
        File dir = new File(folder(), "in");
        dir.mkdirs();
        pickSource(screen, dir);
        Dialog name = click(screen, R.id.txtTachTepNgay);
        assertNameRules(name);
        name.findViewById(R.id.cbGiongTapTinDauRa).performClick();
        name.findViewById(R.id.txtOK).performClick();
        assertHome(afterProgress(screen));
        for (int i = 1; i <= 4; i++) {
            File page = new File(dir, "book" + i + ".pdf");
            assertEquals(page.getName(), byLink(page).getName());
            assertArrayEquals(new String[]{"p" + i}, pdfPages(page));
        }
    }

    /** From page N to the end, and pages from-to: each output has its own row; the source stays listed. */
    @Test
    public void splitsFromPageAndRangeKeepingSource() throws Exception {
        CatTepActivity screen = openTool(R.id.imgCatTep);
        FileModel source = pickSource(screen, folder());
        split(screen, R.id.cbTrangChiDinh, R.id.edtTrangChiDinh, "3", "tail");
        ((EditText) screen.findViewById(R.id.edtTu)).setText("2");
        split(screen, R.id.cbPhamViChiDinh, R.id.edtDen, "3", "middle");
        File tail = new File(folder(), "tail.pdf");
        File middle = new File(folder(), "middle.pdf");
        assertArrayEquals(new String[]{"p3", "p4"}, pdfPages(tail));
        assertArrayEquals(new String[]{"p2", "p3"}, pdfPages(middle));
        assertNotEquals(byLink(tail).getId(), byLink(middle).getId());
        assertEquals(source.getLink(), row(source.getId()).getLink());
    }

    private static FileModel pickSource(Activity screen, File dir) throws Exception {
        FileModel source = saveRow(makePdf(new File(dir, "book.pdf"), "p1", "p2", "p3", "p4"));
        pick(screen, R.id.btnChonTep, "book.pdf");
        return source;
    }

    private static void split(Activity screen, int mode, int page, String number, String name) {
        Dialog modes = click(screen, R.id.txtViTriCat);
        modes.findViewById(mode).performClick();
        modes.findViewById(R.id.txtOK).performClick();
        ((EditText) screen.findViewById(page)).setText(number);
        Dialog output = click(screen, R.id.txtTachTepNgay);
        ((EditText) output.findViewById(R.id.edtTapTinDauRa)).setText(name);
        output.findViewById(R.id.txtOK).performClick();
        assertHome(afterProgress(screen));
    }
}
