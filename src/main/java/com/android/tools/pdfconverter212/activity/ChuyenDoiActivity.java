/*
 * Shows a vertical list of six format conversions, each row pairing a source icon, a target icon
 * and a label from string resources. onCreate fills the list through addList before it creates
 * ChuyenDoiAdapter with the row layout, then attaches a LinearLayoutManager and the adapter to the
 * RecyclerView.
 */
package com.android.tools.pdfconverter212.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.tools.pdfconverter212.R;
import com.android.tools.pdfconverter212.adapter.ChuyenDoiAdapter;
import com.android.tools.pdfconverter212.model.ChuyenDoiModel;

import java.util.ArrayList;
import java.util.List;

public class ChuyenDoiActivity extends AppCompatActivity{
    RecyclerView recyclerChuyenDoi;
    List<ChuyenDoiModel> list;
    ChuyenDoiAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chuyendoi);
        recyclerChuyenDoi = findViewById(R.id.recyclerChuyenDoi);
        list = new ArrayList<>();
        addList();
        adapter = new ChuyenDoiAdapter(this, R.layout.item_chuyendoi, list);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerChuyenDoi.setLayoutManager(linearLayoutManager);
        recyclerChuyenDoi.setAdapter(adapter);
    }


    /**
     * Appends rows in display order. Every argument triple is (from icon, to icon, label), and
     * each format appears twice, once converting into PDF and once out of it. It must run after
     * list is created and before the adapter is built, which is the order onCreate keeps.
     */
    private void addList() {
        list.add(new ChuyenDoiModel(R.drawable.ic_doc, R.drawable.ic_pdf, getResources().getString(R.string.word_to_pdf)));
        list.add(new ChuyenDoiModel(R.drawable.ic_pdf, R.drawable.ic_doc, getResources().getString(R.string.pdf_to_word)));
        list.add(new ChuyenDoiModel(R.drawable.ic_xsl, R.drawable.ic_pdf, getResources().getString(R.string.excel_to_pdf)));
        list.add(new ChuyenDoiModel(R.drawable.ic_pdf, R.drawable.ic_xsl, getResources().getString(R.string.pdf_to_excel)));
        list.add(new ChuyenDoiModel(R.drawable.ic_powerpoint, R.drawable.ic_pdf, getResources().getString(R.string.powerpoint_to_pdf)));
        list.add(new ChuyenDoiModel(R.drawable.ic_pdf, R.drawable.ic_powerpoint, getResources().getString(R.string.pdf_to_pow)));
    }
}
