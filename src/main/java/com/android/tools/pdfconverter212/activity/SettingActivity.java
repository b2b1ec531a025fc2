/*
 * Shows the settings screen, with one row that opens a sort-order dialog and another that opens
 * ChuyenDoiActivity. The dialog's two radio buttons are read only when OK is pressed, and the
 * choice is passed to FileDatabase.setSortByName.
 */
package com.android.tools.pdfconverter212.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.android.tools.pdfconverter212.R;
import com.android.tools.pdfconverter212.ads.MyBaseActivityWithAds;
import com.android.tools.pdfconverter212.db.FileDatabase;

public class SettingActivity extends MyBaseActivityWithAds implements View.OnClickListener {
    LinearLayout mLnSapXep, mLnChuyenDoi;
    RadioButton rdDay, rdName;
    TextView txtHuy, txtOK;
    ImageView mImageBack;
    Dialog mDialogSort;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        setTitle(getResources().getString(R.string.cai_dat));
        mImageBack = findViewById(R.id.imgBack);
        mLnSapXep = findViewById(R.id.lnSapXep);
        mLnChuyenDoi = findViewById(R.id.lnChuyenDoi);
        mImageBack.setOnClickListener(this);
        mLnSapXep.setOnClickListener(this);
        mLnChuyenDoi.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.imgBack) {
            finish();
        } else if (id == R.id.lnSapXep) {
            // A new dialog is built on each tap, and the dialog view fields are rebound to it
            // every time.
            mDialogSort = new Dialog(SettingActivity.this);
            mDialogSort.setContentView(R.layout.dialog_sapxep);
            rdDay = mDialogSort.findViewById(R.id.rdDay);
            rdName = mDialogSort.findViewById(R.id.rdName);
            txtHuy = mDialogSort.findViewById(R.id.txtHuy);
            txtOK = mDialogSort.findViewById(R.id.txtOK);
            // Tapping either radio button does nothing by itself; only OK reads which one is
            // checked.
            rdDay.setOnClickListener(v1 -> {

            });
            rdName.setOnClickListener(v1 -> {

            });
            // Cancel closes only the dialog and leaves the settings screen and the stored order as
            // they were.
            txtHuy.setOnClickListener(v1 -> {
                mDialogSort.cancel();
            });

            txtOK.setOnClickListener(v1 -> {
                // OK keeps the choice tapped, then closes the settings screen itself, not only the
                // dialog.
                if (rdDay.isChecked() || rdName.isChecked()) {
                    // true means sort by name, and false, reached only when rdDay is checked,
                    // means sort by day. With neither checked the stored order is left unchanged.
                    FileDatabase.setSortByName(rdName.isChecked());
                }
                finish();
            });
            mDialogSort.show();

        } else if (id == R.id.lnChuyenDoi) {
            startActivity(new Intent(this, ChuyenDoiActivity.class));
        }
    }
}
