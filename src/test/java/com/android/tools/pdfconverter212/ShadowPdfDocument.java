/*
 * Stand-in for the device's native PDF writer (android.graphics.pdf.PdfDocument), which Robolectric
 * lacks: a page gets a Canvas of its size; writeTo writes with iText one page of each finished page's
 * size, without the drawing.
 */
package com.android.tools.pdfconverter212;

import static org.robolectric.util.ReflectionHelpers.ClassParameter.from;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.pdf.PdfDocument;
import android.graphics.pdf.PdfDocument.Page;
import android.graphics.pdf.PdfDocument.PageInfo;

import com.itextpdf.text.Document;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfWriter;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

@Implements(PdfDocument.class)
public class ShadowPdfDocument {
    /**
     * Sizes of finished pages in the order finishPage received them; writeTo emits one blank page
     * per entry.
     */
    private final List<PageInfo> pages = new ArrayList<>();

    /**
     * The empty body keeps the platform constructor from running native setup.
     */
    @Implementation
    protected void __constructor__() {
    }

    @Implementation
    protected Page startPage(PageInfo info) {
        // The bitmap-backed Canvas of page size lets the app's drawing calls succeed, though what
        // they draw is thrown away.
        Canvas canvas = new Canvas(Bitmap.createBitmap(info.getPageWidth(), info.getPageHeight(), Bitmap.Config.ARGB_8888));
        // Page has no public constructor, so it is built through reflection.
        return ReflectionHelpers.callConstructor(Page.class, from(Canvas.class, canvas), from(PageInfo.class, info));
    }

    @Implementation
    protected void finishPage(Page page) {
        // Only the size is kept, and a page that is started but never finished is not written.
        pages.add(page.getInfo());
    }

    @Implementation
    protected void writeTo(OutputStream out) throws Exception {
        Document document = new Document();
        PdfWriter writer = PdfWriter.getInstance(document, out);
        document.open();
        for (PageInfo info : pages) {
            // iText applies a page size to the next page, so the size is set before newPage.
            document.setPageSize(new Rectangle(info.getPageWidth(), info.getPageHeight()));
            document.newPage();
            // Without this, iText treats newPage on an empty page as a no-op, and the output would
            // lose blank pages.
            writer.setPageEmpty(false);
        }
        document.close();
    }

    @Implementation
    protected void close() {
    }
}
