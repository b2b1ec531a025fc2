package com.android.tools.pdfconverter212.utils

import android.content.Context
import android.content.Intent
import android.webkit.MimeTypeMap

import androidx.core.content.FileProvider

import java.io.File

object OpenFileUtils {
    /**
     * Hands the file to another app through the app's FileProvider, typed by its extension.
     * startActivity throws ActivityNotFoundException when no app handles it; the caller catches.
     */
    fun open(context: Context, path: String) {
        val file = File(path)
        val uri = FileProvider.getUriForFile(context, "cn.g23c.pdfconverter.provider", file)
        val type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(file.extension.lowercase())
        val intent = Intent(Intent.ACTION_VIEW)
        intent.setDataAndType(uri, type ?: "*/*")
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        context.startActivity(intent)
    }
}
