package com.android.tools.pdfconverter212.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * Shows each string in the given row layout, whose root is a TextView, in the spinner and its
 * drop-down.
 */
public class SpinnerAdapter extends ArrayAdapter<String> {
    public SpinnerAdapter(Context context, int layout, List<String> list) {
        super(context, layout, list);
    }
}
