/*
 * Robolectric tests of the PDF viewer opened by tapping a row of the home list. openFromRow runs
 * before each test: it writes a two-page PDF, saves its row with rotation 90 and opens the viewer
 * from the only row. menu opens the viewer's settings dialog. assertHome checks that the next
 * started screen is MainActivity.
 */
package com.android.tools.pdfconverter212;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.tools.pdfconverter212.activity.MainActivity;
import com.android.tools.pdfconverter212.activity.OpenPDFFileActivity;
import com.android.tools.pdfconverter212.db.FileDatabase;
import com.android.tools.pdfconverter212.db.entity.FileModel;
import com.github.barteksc.pdfviewer.PDFView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

public class ViewerTest extends AppTest {
    /**
     * These fields are set again by openFromRow before each test.
     */
    private File pdf;
    private FileModel model;
    private OpenPDFFileActivity viewer;

    @Before
    public void openFromRow() throws Exception {
        pdf = makePdf(new File(folder(), "report.pdf"), "One", "Two");
        model = saveRow(pdf);
        // The rotation is stored before home is built, so the viewer can only learn 90 from the
        // row.
        FileDatabase.getInstance().fileDao().updateRotate(model.getId(), 90).blockingAwait();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Intents started while home was being built are dropped, so nextStarted below gives the
        // row tap's intent.
        shadowOf(main).clearNextStartedActivities();
        RecyclerView list = main.findViewById(R.id.recyclerConvertPDF);
        // The list loads in the background; it waits for the one saved row.
        waitUntil(() -> list.getChildCount() == 1);
        list.getChildAt(0).performClick();
        viewer = launch(nextStarted(main));
    }

    /** Job 11: the row's rotation, name, page counter; share; back home. */
    @Test
    public void showsRowRotationAndSharesOrGoesBack() {
        PDFView pdfView = viewer.findViewById(R.id.pdfView);
        // The rotation is applied after loading, so the test waits for 90 degrees.
        waitUntil(() -> pdfView.getRotation() == 90f);
        assertEquals("report.pdf", text(viewer.findViewById(R.id.txtFileName)));
        // Page index 1 of 2 must read "2/2", so the counter shows the zero-based page plus one.
        viewer.onPageChanged(1, 2);
        assertEquals("2/2", text(viewer.findViewById(R.id.txtPageHere)));

        menu().findViewById(R.id.txtSendFile).performClick();
        // FileRowTest.assertShares checks the started share intent against the file.
        FileRowTest.assertShares(nextStarted(viewer), pdf);

        viewer.findViewById(R.id.imgBack).performClick();
        assertHome(viewer);
    }

    /** Job 11: delete after confirming, then home. */
    @Test
    public void deletesRowAfterConfirmingThenGoesHome() {
        menu().findViewById(R.id.item_xoa).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // Cancelling must close the dialog and keep the row.
        confirm.findViewById(R.id.txtHuyXoa).performClick();
        assertFalse(confirm.isShowing());
        assertTrue(row(model.getId()) != null);

        menu().findViewById(R.id.item_xoa).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.txtOKXoa).performClick();
        assertHome(viewer);
        assertEquals(viewer.getString(R.string.xoa_thanh_cong), ShadowToast.getTextOfLatestToast());
        // The row helper throws rather than returning null once the row is gone.
        assertThrows(RuntimeException.class, () -> row(model.getId()));
    }

    private Dialog menu() {
        viewer.findViewById(R.id.imgSetting).performClick();
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Unlike ToolTest.assertHome, this checks only the target class, not the index extra.
     */
    private static void assertHome(Activity activity) {
        assertEquals(MainActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
    }

    private static String text(TextView view) {
        return view.getText().toString();
    }
}
