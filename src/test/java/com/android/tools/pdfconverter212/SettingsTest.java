/*
 * Robolectric tests of the settings screen that the home screen's settings icon opens. The tests
 * check that the sort dialog's choice reorders the home list, that 取消 leaves the order as it was,
 * and that the conversion row lists six conversion directions. openSettings taps the icon and
 * builds the activity that home started. sort drives the dialog and checks that only the 确定 button
 * finishes the settings screen. icon reads a row image's drawable back to its resource name.
 */
package com.android.tools.pdfconverter212;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.tools.pdfconverter212.activity.ChuyenDoiActivity;
import com.android.tools.pdfconverter212.activity.LichSuActivity;
import com.android.tools.pdfconverter212.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SettingsTest extends AppTest {

    private static Activity openSettings(MainActivity home) {
        home.findViewById(R.id.imgSetting).performClick();
        // Robolectric only records the intent that the click starts, so launch must build that
        // activity before the test can drive it.
        return launch(nextStarted(home));
    }

    private static Activity openSettings() {
        return openSettings(Robolectric.buildActivity(MainActivity.class).setup().get());
    }

    /** The sort dialog: taps the choice, then 取消 or 确定 (which closes the settings). */
    private static Dialog sort(Activity settings, int choice, int button) {
        settings.findViewById(R.id.lnSapXep).performClick();
        // getLatestDialog gives the most recently shown dialog, so it must be read right after the
        // click that opens it.
        Dialog sort = ShadowDialog.getLatestDialog();
        assertTrue(sort.isShowing());
        sort.findViewById(choice).performClick();
        sort.findViewById(button).performClick();
        // With txtOK the settings screen must be finishing; with txtHuy it must still be open.
        assertEquals(button == R.id.txtOK, settings.isFinishing());
        return sort;
    }

    /**
     * Job 17: 按名称 + 确定 orders the list on the home screen A to Z, 按日期 + 确定 newest first
     * again; 取消 changes nothing (a list opened after it keeps the order); the conversion row opens
     * the conversion list.
     */
    @Test
    public void sortChoiceOrdersListsAndConversionRow() {
        saveRows("alpha.pdf", "Zeta.pdf");
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = home.findViewById(R.id.recyclerConvertPDF);
        // Zeta.pdf was saved second and is expected first under the starting order.
        waitForRows(list, "Zeta.pdf", "alpha.pdf");
        sort(openSettings(home), R.id.rdName, R.id.txtOK);
        // alpha.pdf now comes before Zeta.pdf, so name order here ignores case: plain String order
        // would put 'Z' (90) before 'a' (97).
        waitForRows(list, "alpha.pdf", "Zeta.pdf");

        Activity settings = openSettings(home);
        // 取消 must close the dialog, so the dialog it returns is no longer showing.
        assertFalse(sort(settings, R.id.rdDay, R.id.txtHuy).isShowing());
        // A history list opened after the cancel still shows name order, so cancelling did not
        // undo the stored choice.
        waitForRows(Robolectric.buildActivity(LichSuActivity.class).setup().get().findViewById(R.id.recyclerLichSu),
                "alpha.pdf", "Zeta.pdf");
        // The same settings screen is reused because 取消 did not finish it.
        settings.findViewById(R.id.lnChuyenDoi).performClick();
        assertEquals(ChuyenDoiActivity.class.getName(), nextStarted(settings).getComponent().getClassName());

        sort(settings, R.id.rdDay, R.id.txtOK);
        // Switching back to date order restores the starting order on the same home list.
        waitForRows(list, "Zeta.pdf", "alpha.pdf");
    }

    /** Job 18: six rows, each two icons and a label, each direction followed by its reverse. */
    @Test
    public void conversionListShowsSixDirections() {
        Activity settings = openSettings();
        settings.findViewById(R.id.lnChuyenDoi).performClick();
        RecyclerView list = launch(nextStarted(settings)).findViewById(R.id.recyclerChuyenDoi);
        // Rows are bound after layout, so the test waits for all six before reading them.
        waitUntil(() -> list.getChildCount() == 6);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < 6; i++) {
            View row = list.getChildAt(i);
            // Each row becomes "first icon>second icon label", for example "ic_doc>ic_pdf
            // Word转PDF".
            rows.add(icon(row, R.id.img1) + ">" + icon(row, R.id.img2) + " "
                    + ((TextView) row.findViewById(R.id.txtChuyenDoi)).getText());
        }
        assertEquals(Arrays.asList("ic_doc>ic_pdf Word转PDF", "ic_pdf>ic_doc PDF转Word",
                "ic_xsl>ic_pdf Excel转PDF", "ic_pdf>ic_xsl PDF转Excel",
                "ic_powerpoint>ic_pdf PowerPoint转PDF", "ic_pdf>ic_powerpoint PDF转PowerPoint"), rows);
    }

    private static String icon(View row, int id) {
        // The drawable's shadow keeps the resource id it was loaded from, and getResourceEntryName
        // turns that id into a name such as "ic_pdf".
        int res = shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
        return row.getResources().getResourceEntryName(res);
    }
}
