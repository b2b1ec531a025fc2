/*
 * Runs the merge tool end to end. Two saved PDFs are ticked in the file chooser, reordered by
 * dragging in the merge screen, named in a dialog and merged, and the pages of the output are
 * compared with the inputs in the shown order. The chooser's toast checks fix the rule that fewer
 * than two ticked files do not proceed. The same merge screen is then reused for a second merge
 * and for one whose input was deleted, so state left by the first merge must not block later ones.
 */
package com.android.tools.pdfconverter212;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.tools.pdfconverter212.activity.ChosePDFFileActivity;
import com.android.tools.pdfconverter212.activity.MergePdfActivity;
import com.android.tools.pdfconverter212.activity.XuLyThanhCongActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

public class MergeTest extends ToolTest {
    /**
     * Job 14: two ticked PDFs, dragged into another order, merged in the order shown; progress, then
     * the success screen. Merged again: a file and row of its own. An input gone: the toast.
     */
    @Test
    public void mergesTickedFilesInDraggedOrder() throws Exception {
        // Each PDF has two pages whose text is its name plus 1 or 2, so the merged page order
        // shows which file came first.
        for (String name : new String[]{"aaaa", "bbbb"}) {
            saveRow(makePdf(new File(folder(), name + ".pdf"), name + " 1", name + " 2"));
        }
        ChosePDFFileActivity chooser = openTool(R.id.imgGhepTep);
        RecyclerView files = chooser.findViewById(R.id.recyclerFilePdf);
        waitUntil(() -> files.getChildCount() == 2);
        chooser.findViewById(R.id.txtOK).performClick();
        assertToast(R.string.chon_ghep_file);
        listed(files, "aaaa.pdf").findViewById(R.id.cbChon).performClick();
        chooser.findViewById(R.id.txtOK).performClick();
        assertToast(R.string.chon_ghep_file);
        // rows bound again, then aaaa unticked: only bbbb stays ticked
        files.getAdapter().notifyDataSetChanged();
        // Idling 100 ms lets the rebinding run before the rows are clicked again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        listed(files, "aaaa.pdf").findViewById(R.id.cbChon).performClick();
        listed(files, "bbbb.pdf").findViewById(R.id.cbChon).performClick();
        chooser.findViewById(R.id.txtOK).performClick();
        assertToast(R.string.chon_ghep_file);
        listed(files, "aaaa.pdf").findViewById(R.id.cbChon).performClick();
        chooser.findViewById(R.id.txtOK).performClick();

        MergePdfActivity merge = launch(nextStarted(chooser));
        ListView list = merge.findViewById(R.id.listviewThuTuHienThi);
        // The test does not assume which file is listed first; it records the shown names and then
        // checks that the drag swaps them.
        waitUntil(() -> list.getChildCount() == 2);
        String first = shown(list, 0);
        String second = shown(list, 1);
        drag(list);
        assertEquals(second, shown(list, 0));
        assertEquals(first, shown(list, 1));
        Dialog name = click(merge, R.id.txtGhep);
        assertNameRules(name);
        name.findViewById(R.id.cbGiongTapTinDauRa).performClick();
        EditText edit = name.findViewById(R.id.edtTapTinDauRa);
        // Ticking cbGiongTapTinDauRa fills the name from the file names without extension, in the
        // order first then second, which is the order before the drag; aaaa.pdf then bbbb.pdf
        // gives aaaabbbb.
        assertEquals(first.replace(".pdf", "") + second.replace(".pdf", ""), edit.getText().toString());
        edit.setText("joined");
        name.findViewById(R.id.txtOK).performClick();

        Intent success = afterProgress(merge);
        File joined = new File(folder(), "joined.pdf");
        assertEquals(XuLyThanhCongActivity.class.getName(), success.getComponent().getClassName());
        assertEquals(joined.getPath(), success.getStringExtra("Link"));
        assertEquals(success.getStringExtra("Id"), byLink(joined).getId());
        // After the drag, second is on top, so its pages come first in the output: a 1, a 2, b 1,
        // b 2.
        String a = second.replace(".pdf", "");
        String b = first.replace(".pdf", "");
        assertArrayEquals(new String[]{a + " 1", a + " 2", b + " 1", b + " 2"}, pdfPages(joined));

        // A second merge from the same screen must give the same pages in a new file and leave the
        // first output's row id unchanged.
        mergeAs(merge, "again");
        afterProgress(merge);
        assertArrayEquals(pdfPages(joined), pdfPages(new File(folder(), "again.pdf")));
        assertEquals(success.getStringExtra("Id"), byLink(joined).getId());
        // With one input deleted, the merge is expected to end with the conversion-failed toast
        // and start no activity.
        new File(folder(), "aaaa.pdf").delete();
        mergeAs(merge, "broken");
        waitUntil(() -> merge.getString(R.string.chuyen_doi_that_bai).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(merge).getNextStartedActivity());
    }

    /**
     * Opens the name dialog, types the output name and confirms, without ticking the same-name
     * checkbox.
     */
    private static void mergeAs(MergePdfActivity merge, String name) {
        Dialog dialog = click(merge, R.id.txtGhep);
        ((EditText) dialog.findViewById(R.id.edtTapTinDauRa)).setText(name);
        dialog.findViewById(R.id.txtOK).performClick();
    }

    private static String shown(ListView list, int position) {
        return ((TextView) list.getChildAt(position).findViewById(R.id.txtFileName)).getText().toString();
    }

    /** Long press on the first row, move onto the second, lift. */
    private static void drag(ListView list) {
        View from = list.getChildAt(0);
        View to = list.getChildAt(1);
        long down = SystemClock.uptimeMillis();
        // Each touch lands 5 pixels below a row's top edge, so the points fall inside row 0 and
        // row 1.
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, from.getTop() + 5, 0));
        // Advancing the looper by twice the long-press timeout lets the list's long-press handling
        // fire while the finger is still down.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() * 2L));
        long now = SystemClock.uptimeMillis();
        // Move and up share the down time, so the list sees them as one gesture.
        list.dispatchTouchEvent(MotionEvent.obtain(down, now, MotionEvent.ACTION_MOVE, 10, to.getTop() + 5, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(down, now, MotionEvent.ACTION_UP, 10, to.getTop() + 5, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
