package com.android.tools.pdfconverter212;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import cn.gz3create.module_ad.vip.VipHelper;
import cn.gz3create.scyh_account.ScyhAccountLib;

import com.android.tools.pdfconverter212.activity.LichSuActivity;
import com.android.tools.pdfconverter212.activity.MainActivity;
import com.android.tools.pdfconverter212.activity.ScanActivity;
import com.android.tools.pdfconverter212.activity.SettingActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class FileListTest extends AppTest {

    /** Job 3 and issue 4: the account's PDFs only, newest first; the empty view; new rows show at once. */
    @Test
    public void pdfListShowsAccountPdfsNewestFirst() {
        ScyhAccountLib.getInstance().setLoginAccountIdForTest("u1");
        saveRows("other.pdf");
        ScyhAccountLib.getInstance().setLoginAccountIdForTest(null);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        View empty = home.findViewById(R.id.lnEmpty);
        RecyclerView list = home.findViewById(R.id.recyclerConvertPDF);
        waitUntil(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, list.getVisibility());

        saveRows("a.pdf", "b.pdf", "c.docx");
        waitForRows(list, "b.pdf", "a.pdf");
        assertEquals(View.GONE, empty.getVisibility());

        ScyhAccountLib.getInstance().setLoginAccountIdForTest("u1");
        MainActivity signedIn = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitForRows(signedIn.findViewById(R.id.recyclerConvertPDF), "other.pdf");
    }

    /** Issue 3: unpaid, both add buttons toast and open nothing; paid, each opens the add dialog every time. */
    @Test
    public void addButtonsPassVipCheckThenOpenAddDialog() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (int button : new int[]{R.id.imgAdd, R.id.imgAddFile}) {
            home.findViewById(button).performClick();
            assertEquals("此功能需要开通VIP", ShadowToast.getTextOfLatestToast());
            assertNull(ShadowDialog.getLatestDialog());
        }

        VipHelper.setPaidForTest(true);
        for (int button : new int[]{R.id.imgAdd, R.id.imgAdd, R.id.imgAddFile}) {
            ShadowDialog.reset();
            home.findViewById(button).performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            dialog.dismiss();
        }

        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.show();
        dialog.findViewById(R.id.lnTepTin).performClick();
        Intent pick = shadowOf(home).getNextStartedActivityForResult().intent;
        Intent open = pick.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, open.getAction());
        assertEquals(4, open.getStringArrayExtra(Intent.EXTRA_MIME_TYPES).length);

        dialog.findViewById(R.id.lnQuetDuLieu).performClick();
        assertEquals(ScanActivity.class.getName(), nextStarted(home).getComponent().getClassName());
        assertFalse(dialog.isShowing());
    }

    /** Job 19: the history lists all the account's files, newest first; back closes; settings opens. */
    @Test
    public void historyListsAccountFiles() {
        saveRows("a.pdf", "b.docx");
        ScyhAccountLib.getInstance().setLoginAccountIdForTest("u1");
        saveRows("other.pdf");
        ScyhAccountLib.getInstance().setLoginAccountIdForTest(null);
        Activity history = Robolectric.buildActivity(LichSuActivity.class).setup().get();
        RecyclerView list = history.findViewById(R.id.recyclerLichSu);
        waitForRows(list, "b.docx", "a.pdf");
        saveRows("c.txt");
        waitForRows(list, "c.txt", "b.docx", "a.pdf");

        history.findViewById(R.id.imgSetting).performClick();
        assertEquals(SettingActivity.class.getName(), nextStarted(history).getComponent().getClassName());
        history.findViewById(R.id.imgBack).performClick();
        assertTrue(history.isFinishing());
    }
}
