/*
 * Returns the PDF_CONVERT folder inside the app's private files directory and creates it on first
 * use; it returns null if the folder is missing and mkdir fails.
 */
package com.android.tools.pdfconverter212.utils;

import android.content.Context;

import java.io.File;

public class FileUtil {
    public static File getRootDirectory(Context context) {
        final Context appContext = context.getApplicationContext();
        File rootDir = new File(appContext.getFilesDir(), "PDF_CONVERT");
        if (!rootDir.exists() && !rootDir.mkdir()) {
            return null;
        }
        return rootDir;
    }
}
