/*
 * Converts copies of doc and docx fixtures with WordToHtml. It checks that the returned html
 * equals the html file written to the output folder, and that the html holds the text, a one-row,
 * two-cell table and then an image, in that order. The image's file URL must point to a
 * byte-for-byte copy of the fixture picture inside the output folder.
 */
package com.android.tools.pdfconverter212;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.tools.pdfconverter212.utils.WordToHtml;

import org.junit.Test;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WordToHtmlTest extends AppTest {
    /** Job 21: a .doc and a .docx become an html file holding text, table and picture. */
    @Test
    public void docAndDocxBecomeHtmlWithTablesAndPictures() throws Exception {
        byte[] png = read("picture.png");
        for (String type : new String[]{"doc", "docx"}) {
            // Each type gets its own output folder, "doc" or "docx", so the two runs never share a
            // picture file.
            File out = new File(folder(), type);
            File doc = new File(folder(), "sample." + type);
            Files.write(doc.toPath(), read("sample." + type));

            String html = new WordToHtml(doc.getPath(), out).getContent();

            assertEquals(html, WordToHtml.getString(new File(out, "sample.html").getPath()));
            // (?s) lets .* cross line breaks, and the html is passed as the message so a failure
            // shows it.
            assertTrue(html, html.matches("(?s).*Hello Word.*<table.*<tr><td>.*Cell A.*</td><td>.*Cell B.*</td></tr></table>.*<img.*The end.*"));
            Matcher img = Pattern.compile("<img src=\"file://([^\"]+)\"").matcher(html);
            assertTrue(img.find());
            File picture = new File(img.group(1));
            assertEquals(out, picture.getParentFile());
            assertArrayEquals(png, Files.readAllBytes(picture.toPath()));
        }
    }

    private static byte[] read(String fixture) throws Exception {
        // Fixtures load from /fixtures/ on the test classpath, and a missing one gives a null
        // stream.
        try (InputStream in = WordToHtmlTest.class.getResourceAsStream("/fixtures/" + fixture)) {
            return in.readAllBytes();
        }
    }
}
