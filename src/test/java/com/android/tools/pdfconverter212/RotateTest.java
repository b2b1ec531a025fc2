/*
 * Drives the rotate tool. Without a picked file, the rotate button only shows a toast. With a
 * saved PDF picked and 180 chosen in the angle dialog, the button stores the angle on that file's
 * row and opens the viewer, which is expected to turn its PDF view by the same angle.
 */
package com.android.tools.pdfconverter212;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.content.Intent;

import com.android.tools.pdfconverter212.activity.OpenPDFFileActivity;
import com.android.tools.pdfconverter212.activity.RotatePDFActivity;
import com.android.tools.pdfconverter212.db.entity.FileModel;
import com.github.barteksc.pdfviewer.PDFView;

import org.junit.Test;

import java.io.File;

public class RotateTest extends ToolTest {
    /** Job 15: the chosen angle is saved on the picked file's row; progress, then the viewer shows it turned. */
    @Test
    public void savesAngleThenViewerShowsItTurned() throws Exception {
        RotatePDFActivity screen = openTool(R.id.imgXoayTep);
        screen.findViewById(R.id.txtXoayTep).performClick();
        assertToast(R.string.chua_chon_tep_xoay);
        FileModel file = saveRow(makePdf(new File(folder(), "turn.pdf"), "one", "two"));
        pick(screen, R.id.txtChonTep, "turn.pdf");
        Dialog angle = click(screen, R.id.txtChonGocXoay);
        angle.findViewById(R.id.cb180).performClick();
        angle.findViewById(R.id.txtOK).performClick();
        assertEquals("180°", text(screen, R.id.txtChonGocXoay));
        screen.findViewById(R.id.txtXoayTep).performClick();

        Intent viewer = afterProgress(screen);
        assertEquals(OpenPDFFileActivity.class.getName(), viewer.getComponent().getClassName());
        // The viewer gets the row id under the lower-case extra id, and the row read back must
        // hold 180.
        assertEquals(file.getId(), viewer.getStringExtra("id"));
        assertEquals(180, row(file.getId()).getRotate());
        OpenPDFFileActivity open = launch(viewer);
        PDFView pdf = open.findViewById(R.id.pdfView);
        // Waits until the PDFView's own rotation reads 180 degrees rather than checking it right
        // after launch.
        waitUntil(() -> pdf.getRotation() == 180f);
    }
}
