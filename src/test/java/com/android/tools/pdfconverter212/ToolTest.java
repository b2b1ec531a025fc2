package com.android.tools.pdfconverter212;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.android.tools.pdfconverter212.activity.MainActivity;
import com.android.tools.pdfconverter212.db.FileDatabase;
import com.android.tools.pdfconverter212.db.entity.FileModel;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** Steps shared by the PDF tool tests (jobs 12 to 15 and 20). */
abstract class ToolTest extends AppTest {
    /** The home screen's Tools tab (its permissions granted), then the tool's icon: the screen it opens. */
    static <T extends Activity> T openTool(int icon) {
        grantAppPermissions();
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.txtToolPDF).performClick();
        waitUntil(() -> home.findViewById(icon) != null);
        home.findViewById(icon).performClick();
        return launch(nextStarted(home));
    }

    /** Taps the pick button, then the named row of ChosePDFOneFileActivity, and hands its answer back. */
    static void pick(Activity screen, int button, String name) {
        screen.findViewById(button).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(screen).getNextStartedActivityForResult();
        shadowOf(screen).clearNextStartedActivities();
        Activity picker = launch(asked.intent);
        View[] row = new View[1];
        waitUntil(() -> (row[0] = listed(picker.findViewById(R.id.pdf_list), name)) != null);
        row[0].performClick();
        shadowOf(screen).receiveResult(asked.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /** The shown row of a list whose file name is the given one, or null. */
    static View listed(ViewGroup list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (name.equals(((TextView) row.findViewById(R.id.txtFileName)).getText().toString())) {
                return row;
            }
        }
        return null;
    }

    static Dialog click(Activity screen, int view) {
        screen.findViewById(view).performClick();
        return ShadowDialog.getLatestDialog();
    }

    static String text(Activity screen, int view) {
        return ((TextView) screen.findViewById(view)).getText().toString();
    }

    static void assertToast(int text) {
        assertEquals(RuntimeEnvironment.getApplication().getString(text), ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
    }

    /** The output-name dialog refuses an empty name and one under 4 characters. */
    static void assertNameRules(Dialog dialog) {
        EditText name = dialog.findViewById(R.id.edtTapTinDauRa);
        name.setText("");
        dialog.findViewById(R.id.txtOK).performClick();
        assertToast(R.string.chua_chon_tap_tin_dau_ra);
        name.setText("abc");
        dialog.findViewById(R.id.txtOK).performClick();
        assertToast(R.string.do_dai_bon);
    }

    /** Waits for the progress label to count, then returns the screen the task opens at its end. */
    static Intent afterProgress(Activity screen) {
        TextView label = screen.findViewById(R.id.txtDangXuLy);
        waitUntil(() -> label.isShown() && label.getText().toString().matches(".+ \\d+%"));
        return nextStarted(screen);
    }

    static void assertHome(Intent intent) {
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(0, intent.getIntExtra("index", -1));
    }

    /** The row saved for the file, once it is there. */
    static FileModel byLink(File file) {
        FileModel[] found = new FileModel[1];
        waitUntil(() -> (found[0] = FileDatabase.getInstance().fileDao().getDataByLink(file.getPath())
                .toMaybe().onErrorComplete().blockingGet()) != null);
        return found[0];
    }
}
