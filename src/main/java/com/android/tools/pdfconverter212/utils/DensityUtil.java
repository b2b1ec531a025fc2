package com.android.tools.pdfconverter212.utils;

import android.content.Context;
import android.util.DisplayMetrics;

public class DensityUtil {
    /**
     * Screen width in dp, truncated. For example 1080 px at density 3 gives 360.
     */
    public static int getScreenWidthDb(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return (int) (metrics.widthPixels / metrics.density);
    }
}
