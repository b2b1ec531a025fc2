/*
 * Removes password protection from one PDF that the user picks. Tapping the file label opens
 * ChosePDFOneFileActivity, and its result sets the shown name and the path in link. Tapping unlock
 * checks, in order, that a file was picked, that a password was typed and that unlock succeeds.
 * Only then is the button swapped for the progress row and a new MyAsyncTask run. onResume swaps
 * them back, so the idle state returns whenever the screen is shown again.
 */
package com.android.tools.pdfconverter212.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.android.tools.pdfconverter212.MyAsyncTask;
import com.android.tools.pdfconverter212.R;
import com.tom_roush.pdfbox.pdmodel.PDDocument;

import java.io.File;
import java.io.IOException;

public class GoBaoMatActivity extends AppCompatActivity implements View.OnClickListener {
    TextView mTxtChonFile, mTxtFileName, mTxtMoKhoa, mTxtDangXuLy;
    EditText mEdtMatKhau;
    ImageView mImageBack;
    MyAsyncTask myAsyncTask;
    LinearLayout lnDangXuLy;
    /**
     * Path of the picked file; it is set only in onActivityResult.
     */
    private String link;
    public static final int GOBAOAMAT_REQUEST_CODE = 1122;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gobaomat);
        mTxtChonFile = findViewById(R.id.txtChonTep);
        mTxtFileName = findViewById(R.id.txtFileName);
        mTxtMoKhoa = findViewById(R.id.txtMoKhoaBaoMat);
        mEdtMatKhau = findViewById(R.id.edtMatKhauBaoMat);
        mImageBack = findViewById(R.id.imgBack);
        mTxtDangXuLy = findViewById(R.id.txtDangXuLy);
        lnDangXuLy = findViewById(R.id.lnDangXuLy);
        mTxtChonFile.setOnClickListener(this);
        mTxtMoKhoa.setOnClickListener(this);
        mImageBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txtMoKhoaBaoMat:
                // A label that still holds the placeholder text stands for no file chosen. It
                // changes only when the picker returned a non-empty name.
                if (mTxtFileName.getText().toString().equals(getResources().getString(R.string.k_co_tep_dc_chon))) {
                    Toast.makeText(this, getResources().getString(R.string.chua_chon_pdf_muon_go_khoa), Toast.LENGTH_LONG).show();
                } else if (mEdtMatKhau.getText().toString().isEmpty()) {
                    Toast.makeText(this, getResources().getString(R.string.vui_long_nhap_mk), Toast.LENGTH_LONG).show();
                } else if (!unlock(mEdtMatKhau.getText().toString())) {
                    Toast.makeText(this, getResources().getString(R.string.chuyen_doi_that_bai), Toast.LENGTH_LONG).show();
                } else {
                    mTxtMoKhoa.setVisibility(View.GONE);
                    lnDangXuLy.setVisibility(View.VISIBLE);
                    // A task runs only once, so each unlock gets its own.
                    myAsyncTask = new MyAsyncTask(GoBaoMatActivity.this);
                    myAsyncTask.execute();
                }
                break;
            case R.id.txtChonTep:
                startActivityForResult(new Intent(this, ChosePDFOneFileActivity.class), GOBAOAMAT_REQUEST_CODE);
                break;
            case R.id.imgBack:
                finish();
                break;
        }
    }

    /**
     * Saves the picked PDF again in place without its password. False when the password is wrong
     * or the file can't be written.
     */
    private boolean unlock(String password) {
        File file = new File(link);
        // Written next to the original so the final rename stays within one directory.
        File temp = new File(link + ".tmp");
        // A wrong password makes load throw an IOException, which is caught below.
        // try-with-resources closes the document before the rename.
        try (PDDocument document = PDDocument.load(file, password)) {
            document.setAllSecurityToBeRemoved(true);
            document.save(temp);
        } catch (IOException e) {
            Log.e("GoBaoMatActivity", "unlock: ", e);
            return false;
        }
        // Success depends on the rename replacing the original. If the rename fails, the temp copy
        // is left beside it.
        return temp.renameTo(file);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mTxtMoKhoa.setVisibility(View.VISIBLE);
        lnDangXuLy.setVisibility(View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the picker's request code with RESULT_OK and non-null data is accepted. The path is
        // stored even when the name is empty, but then the label keeps its placeholder.
        if (requestCode == GOBAOAMAT_REQUEST_CODE && resultCode == RESULT_OK && data != null) {
            String fileName = data.getStringExtra("FileName");
            link = data.getStringExtra("Link");
            if (!fileName.isEmpty()) {
                mTxtFileName.setText(fileName);
                mTxtFileName.setTextColor(getResources().getColor(R.color.color_blue));
            }
        }
    }
}
