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
import com.android.tools.pdfconverter212.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SettingsTest extends AppTest {

    private static Activity openSettings() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.imgSetting).performClick();
        return launch(nextStarted(home));
    }

    private static Dialog openSort(Activity settings) {
        settings.findViewById(R.id.lnSapXep).performClick();
        Dialog sort = ShadowDialog.getLatestDialog();
        assertTrue(sort.isShowing());
        return sort;
    }

    /** Job 17: the sort dialog cancels or, with OK, closes the settings; the conversion row opens the list. */
    @Test
    public void sortDialogAndConversionRow() {
        Activity settings = openSettings();
        Dialog sort = openSort(settings);
        sort.findViewById(R.id.txtHuy).performClick();
        assertFalse(sort.isShowing());
        assertFalse(settings.isFinishing());

        settings.findViewById(R.id.lnChuyenDoi).performClick();
        assertEquals(ChuyenDoiActivity.class.getName(), nextStarted(settings).getComponent().getClassName());

        openSort(settings).findViewById(R.id.txtOK).performClick();
        assertTrue(settings.isFinishing());
    }

    /** Job 18: six rows, each two icons and a label, each direction followed by its reverse. */
    @Test
    public void conversionListShowsSixDirections() {
        Activity settings = openSettings();
        settings.findViewById(R.id.lnChuyenDoi).performClick();
        RecyclerView list = launch(nextStarted(settings)).findViewById(R.id.recyclerChuyenDoi);
        waitUntil(() -> list.getChildCount() == 6);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < 6; i++) {
            View row = list.getChildAt(i);
            rows.add(icon(row, R.id.img1) + ">" + icon(row, R.id.img2) + " "
                    + ((TextView) row.findViewById(R.id.txtChuyenDoi)).getText());
        }
        assertEquals(Arrays.asList("ic_doc>ic_pdf Word转PDF", "ic_pdf>ic_doc PDF转Word",
                "ic_xsl>ic_pdf Excel转PDF", "ic_pdf>ic_xsl PDF转Excel",
                "ic_powerpoint>ic_pdf PowerPoint转PDF", "ic_pdf>ic_powerpoint PDF转PowerPoint"), rows);
    }

    private static String icon(View row, int id) {
        int res = shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
        return row.getResources().getResourceEntryName(res);
    }
}
