/*
 * Stand-in for the storage library: reads a text file whole as UTF-8 (null when it can't).
 */
package com.snatik.storage;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Reads the whole file at the given path as UTF-8 text, logging and returning null on any
 * IOException.
 */
public class Storage {
    private static final String TAG = "Storage";

    public Storage(Context context) {
    }

    public String readTextFile(String path) {
        try (InputStream in = new FileInputStream(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            Log.e(TAG, "readTextFile: ", e);
            return null;
        }
    }
}
