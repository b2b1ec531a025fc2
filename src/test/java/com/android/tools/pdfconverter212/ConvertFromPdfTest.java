package com.android.tools.pdfconverter212;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.tools.pdfconverter212.activity.ChosePDFOneFileActivity;
import com.android.tools.pdfconverter212.activity.MainActivity;
import com.android.tools.pdfconverter212.db.entity.FileModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

public class ConvertFromPdfTest extends AppTest {
    private MainActivity main;

    /** Job 9: pick a PDF, TXT, a name; the text is written beside it and listed. */
    @Test
    public void convertsPickedPdfToChosenFormatAndListsIt() throws Exception {
        File pdf = makePdf(new File(folder(), "report.pdf"), "Hello converter");
        fromPdfTab();
        pick(saveRow(pdf));
        ((Spinner) main.findViewById(R.id.spinner)).setSelection(3);
        Dialog dialog = nameDialog();
        ok(dialog, "result");
        assertFalse(dialog.isShowing());

        RecyclerView list = main.findViewById(R.id.id_stickynavlayout_recyclerView);
        waitUntil(() -> list.getChildCount() == 1);
        assertEquals("result.txt", text(list.getChildAt(0).findViewById(R.id.txtFileName)));
        assertTrue(Files.readString(new File(folder(), "result.txt").toPath()).contains("Hello converter"));
    }

    /** Job 9: the name rules and a failed conversion. */
    @Test
    public void refusesBadNamesAndReportsFailedConversion() throws Exception {
        fromPdfTab();
        main.findViewById(R.id.txtChuyenDoiNgay).performClick();
        assertEquals(main.getString(R.string.chua_chon_pdf), ShadowToast.getTextOfLatestToast());

        File broken = new File(folder(), "broken.pdf");
        Files.write(broken.toPath(), "not a pdf".getBytes());
        pick(saveRow(broken));
        Dialog dialog = nameDialog();
        String[][] cases = {{"a.bcd", "后缀会自动生成，无需带后缀"}, {"ab/cd", "文件名不能包含 /"},
                {"", main.getString(R.string.ten_file_k_dc_de_trong)}, {"abc", main.getString(R.string.do_dai_bon)}};
        for (String[] c : cases) {
            ok(dialog, c[0]);
            assertEquals(c[1], ShadowToast.getTextOfLatestToast());
            assertTrue(dialog.isShowing());
        }
        ((CheckBox) dialog.findViewById(R.id.cbGiongTapTinDauRa)).setChecked(true);
        assertEquals("broken", text(dialog.findViewById(R.id.edtTapTinDauRa)));
        dialog.findViewById(R.id.txtOK).performClick();
        waitUntil(() -> "转换失败了".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(main.findViewById(R.id.txtChuyenDoiNgay).isShown());
    }

    private void fromPdfTab() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.txtFromPDF).performClick();
        waitUntil(() -> main.findViewById(R.id.btnChonTep) != null);
    }

    private void pick(FileModel model) {
        main.findViewById(R.id.btnChonTep).performClick();
        IntentForResult ask = shadowOf(main).getNextStartedActivityForResult();
        ChosePDFOneFileActivity picker = launch(ask.intent);
        RecyclerView rows = picker.findViewById(R.id.pdf_list);
        waitUntil(() -> rows.getChildCount() == 1);
        rows.getChildAt(0).performClick();
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals(model.getName() + model.getId() + model.getLink(),
                result.getStringExtra("FileName") + result.getStringExtra("Id") + result.getStringExtra("Link"));
        shadowOf(main).receiveResult(ask.intent, Activity.RESULT_OK, result);
        waitUntil(() -> model.getName().equals(text(main.findViewById(R.id.txtFileName))));
    }

    private Dialog nameDialog() {
        main.findViewById(R.id.txtChuyenDoiNgay).performClick();
        return ShadowDialog.getLatestDialog();
    }

    private static void ok(Dialog dialog, String name) {
        ((TextView) dialog.findViewById(R.id.edtTapTinDauRa)).setText(name);
        dialog.findViewById(R.id.txtOK).performClick();
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }
}
