package com.android.tools.pdfconverter212;

import android.app.Application;
import android.content.Context;

import cn.gz3create.module_manage.IModuleApplication;

import com.tom_roush.pdfbox.android.PDFBoxResourceLoader;

/**
 * The app's Application. Keeps itself for getContext and readies pdfbox-android before any PDF is
 * read.
 */
public class MyApplication extends Application implements IModuleApplication {
    private static MyApplication instance;

    /**
     * The Application itself, so callers may cast it to IModuleApplication.
     */
    public static Context getContext() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // pdfbox-android loads its fonts and glyph lists through this loader
        PDFBoxResourceLoader.init(getApplicationContext());
    }
}
