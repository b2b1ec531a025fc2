/*
 * Converts Word documents to HTML, HTML to PDF, and PDF to plain text. A path containing .doc goes
 * through Apache POI's WordToHtmlConverter, while a path containing .docx has its document.xml
 * read straight from the zip by a pull parser, which emits HTML from fixed fragments and a few
 * per-run flags. In both paths, embedded pictures are written under a caller-given directory and
 * referenced by file path in img tags. htmlToPdf uses jsoup to turn HTML into XHTML and renders it
 * onto A4 pages with iText's XMLWorker. PdfToXX uses PDFBox to extract text into a file beside the
 * source and updates the given record.
 */
package com.android.tools.pdfconverter212.utils;

import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;

import com.android.tools.pdfconverter212.db.entity.FileModel;
import com.android.tools.pdfconverter212.model.DateTimeUtils;
import com.itextpdf.text.BaseColor;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Font;
import com.itextpdf.text.FontProvider;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.pdf.BaseFont;
import com.itextpdf.text.pdf.PdfWriter;
import com.itextpdf.tool.xml.XMLWorkerHelper;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.text.PDFTextStripper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.poi.hwpf.HWPFDocument;
import org.apache.poi.hwpf.converter.WordToHtmlConverter;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Entities;
import org.jsoup.select.Elements;
import org.w3c.dom.Document;
import org.xmlpull.v1.XmlPullParser;

public class OfficeUtil {

    private static final String TAG = "OfficeUtil";
    /**
     * Starts at 0, so the first picture written in a process is named 0.png under pictureDir.
     */
    private static int presentPicture;


    /**
     * Fixed HTML fragments that readDOCX appends when it meets the matching Word XML tags; tables
     * get a one-pixel black collapsed border and are centred.
     */
    private static final String tableBegin = "<table  align=\"center\" style=\"border-collapse:collapse\" border=1 bordercolor=\"black\">";
    private static final String tableEnd = "</table>";
    private static final String rowBegin = "<tr>";
    private static final String rowEnd = "</tr>";
    private static final String columnBegin = "<td>";
    private static final String columnEnd = "</td>";
    private static final String lineBegin = "<p>";
    private static final String lineEnd = "</p>";
    private static final String boldBegin = "<b>";
    private static final String boldEnd = "</b>";
    private static final String italicBegin = "<i>";
    private static final String italicEnd = "</i>";
    private static final String fontEnd = "</font>";
    /**
     * Its %d receives getSize's 1-7 result, so a size of 24 half-points becomes <font size="5">.
     */
    private static final String fontSizeTag = "<font size=\"%d\">";

    /**
     * The .docx check has to come first because ".doc" is also a substring of ".docx". The method
     * returns the HTML text, or null when the path contains neither, or when the .doc conversion
     * fails before the output buffer is created.
     */
    public static String doc2Html(String path, String pictureDir) {
        String htmlContent = null;

        if (path.contains(".docx")) {
            htmlContent = docx2Html(path, pictureDir);
        } else if (path.contains(".doc")) {
            // Declared outside the try so the finally block can still turn whatever was written
            // into the result, even after a later failure.
            ByteArrayOutputStream out = null;
            try (InputStream inputStream = new FileInputStream(path)) {
                // POI parses the legacy binary Word format from the stream, which
                // try-with-resources closes afterwards.
                HWPFDocument wordDocument = new HWPFDocument(inputStream);
                WordToHtmlConverter wordToHtmlConverter = new WordToHtmlConverter(
                        DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument());
                // The converter calls this once per picture. A write failure is only logged, and
                // the path is still returned.
                wordToHtmlConverter.setPicturesManager((bytes, pictureType, suggestedName, widthInches, heightInches) -> {
                    // getName keeps only the last path segment of the suggested name, so any
                    // directories in it are dropped.
                    String pictureName = new File(suggestedName).getName();
                    // pictureDir is joined by plain concatenation, so it must end with a separator.
                    // The returned string becomes the image src in the HTML.
                    File file = new File(pictureDir + pictureName);
                    FileOutputStream fileStream = null;
                    try {
                        fileStream = new FileOutputStream(file);
                        fileStream.write(bytes);
                    } catch (IOException e) {
                        Log.e(TAG, "doc2Html: ", e);
                    } finally {
                        try {
                            if (fileStream != null) {
                                fileStream.close();
                            }
                        } catch (Exception e) {
                            Log.e(TAG, "doc2Html: ", e);
                        }
                    }
                    return pictureDir + pictureName;
                });
                // Builds the HTML DOM inside the empty document that was passed to the
                // constructor.
                wordToHtmlConverter.processDocument(wordDocument);
                Document htmlDocument = wordToHtmlConverter.getDocument();
                DOMSource domSource = new DOMSource(htmlDocument);
                out = new ByteArrayOutputStream();
                StreamResult streamResult = new StreamResult(out);
                // An identity transform serialises the DOM into the byte buffer as indented HTML
                // in UTF-8.
                TransformerFactory factory = TransformerFactory.newInstance();
                Transformer transformer = factory.newTransformer();
                transformer.setOutputProperty(OutputKeys.ENCODING, "utf-8");
                transformer.setOutputProperty(OutputKeys.INDENT, "yes");
                transformer.setOutputProperty(OutputKeys.METHOD, "html");
                transformer.transform(domSource, streamResult);
            } catch (Exception e) {
                Log.e(TAG, "doc2Html: ", e);
            } finally {
                if (out != null) {
                    try {
                        // Decoded with the same charset that was set on the transformer.
                        htmlContent = out.toString("utf-8");
                        out.close();
                    } catch (Exception e) {
                        Log.e(TAG, "doc2Html: ", e);
                    }
                }
            }
        }
        return htmlContent;
    }

    /**
     * Delegates unchanged to readDOCX and serves as the public entry point for .docx files.
     */
    public static String docx2Html(String filePath, String pictureDir) {
        return readDOCX(filePath, pictureDir);
    }

    /**
     * Walks word/document.xml from the .docx zip once and appends HTML as each tag arrives, so the
     * output follows document order. Formatting is tracked with flags rather than a stack: bold,
     * underline, italic, size, colour and alignment set by earlier tags are opened just before the
     * next text element and closed right after it. Any exception is logged and the HTML built up
     * to that point is returned; if the zip cannot be opened, the result is empty.
     */
    private static String readDOCX(String filePath, String pictureDir) {
        StringBuilder html = new StringBuilder();

        try (ZipFile zip = new ZipFile(new File(filePath)))
        {
            ZipEntry zipEntry = zip.getEntry("word/document.xml");

            // Closing the ZipFile at the end of the try also closes this stream.
            InputStream inputStream = zip.getInputStream(zipEntry);

            //using pull parser
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(inputStream, "utf-8"); // pass input whatever xml you have

            boolean pastisTable = false; //Store if current <w:p> is table related or not

            int eventType = parser.getEventType();
            boolean inRun = false; //Store if current <w:p> has a run (<w:r>) attached
            int picNum = 1; //Keeps track of the current picture's number
            // Run-level flags set by b, u and i tags; each is cleared once the next text element
            // has used it.
            boolean boldThisRun = false;
            boolean underlineThisRun = false;
            boolean italicizeThisRun = false;
            // Set when a size or colour tag has opened a font or span tag that must still be
            // closed after the next text.
            boolean pastsz = false;
            boolean pastcolor = false;
            // Set when a jc tag has opened a centre or right-alignment wrapper that is still open.
            boolean isCenter = false;
            boolean isRight = false;
            while(eventType != XmlPullParser.END_DOCUMENT)
            {

                if(eventType == XmlPullParser.START_TAG)
                {
                    String currTag = parser.getName();

                    //we're keeping track here if we're within a run that was started

                    if(currTag.equalsIgnoreCase("r"))
                    {
                        inRun = true;
                    }

                    // Paragraph justification: only the values center and right produce markup,
                    // and any other value leaves alignment unchanged.
                    if(currTag.equalsIgnoreCase("jc"))
                    {
                        // The first attribute is read as the justification value.
                        String alignVal = parser.getAttributeValue(0);
                        if(alignVal.equals("center"))
                        {
                            html.append("<center>");
                            isCenter = true;
                        }
                        if(alignVal.equals("right"))
                        {
                            html.append("<div align=\"right\">");
                            isRight = true;
                        }
                    }

                    if(currTag.equalsIgnoreCase("color"))
                    {
                        // The first attribute's value is copied unchanged into the CSS color
                        // property.
                        html.append(String.format("<span style=\"color:%s;\">", parser.getAttributeValue(0)));
                        pastcolor = true;
                    }

                    //if inRun flag is true, that means a run has been used so surround this <t></t> with the respective size info
                    //if it turns out a run hasn't been used, the flag will be reset at the end of the run
                    if(currTag.equalsIgnoreCase("sz") && inRun)
                    {
                        // sz is in half-points and getSize maps it to an HTML size, so 22 (11pt)
                        // falls in the 20-29 band and gives 5. A non-numeric value makes parseInt
                        // throw, which ends the whole parse through the outer catch.
                        html.append(String.format(Locale.CHINA, fontSizeTag, getSize(Integer.parseInt(parser.getAttributeValue(0)))));
                        pastsz = true;
                    }

                    // Table, row and cell tags map one to one onto table, tr and td, and only one
                    // of them can match a tag, hence the else-if chain.
                    if(currTag.equalsIgnoreCase("tbl"))
                    {
                        pastisTable = true;
                        html.append(tableBegin);
                    }

                    else if(currTag.equalsIgnoreCase("tr"))
                    {
                        html.append(rowBegin);
                    }

                    else if(currTag.equalsIgnoreCase("tc"))
                    {
                        html.append(columnBegin);
                    }

                    // Pictures are looked up by a running number that starts at 1 and follows the
                    // order of pic tags in the document.
                    if(currTag.equalsIgnoreCase("pic"))
                    {
                        //make html for that pic number
                        ZipEntry imageEntry = WordFileUtil.getPicEntry(zip, picNum);

                        if(imageEntry != null)
                        {
                            byte[] imageBytes = WordFileUtil.getPictureBytes(zip, imageEntry);

                            String uri = writeDocumentPicture(imageBytes, pictureDir);
                            html.append(uri);
                        }

                        // Incremented even when no entry is found, so later pictures keep their
                        // own numbers.
                        picNum++;
                    }

                    if(currTag.equalsIgnoreCase("p"))
                    {
                        // Paragraphs inside a table get no <p> wrapper, so cell text sits directly
                        // in the td.
                        if(!pastisTable)
                        {
                            html.append(lineBegin);
                        }
                    }

                    if(currTag.equalsIgnoreCase("b"))
                    {
                        boldThisRun = true;
                    }
                    if(currTag.equalsIgnoreCase("u"))
                    {
                        underlineThisRun = true;
                    }
                    if(currTag.equalsIgnoreCase("i"))
                    {
                        italicizeThisRun = true;
                    }
                    // Opens the pending inline formatting, appends the text, then closes the tags
                    // in reverse order so they nest properly; for example, bold plus italic gives
                    // <b><i>text</i></b>.
                    if(currTag.equalsIgnoreCase("t"))
                    {
                        //italicize or bold the next tag if indicated by earlier formatting tags
                        if(boldThisRun)
                        {
                            html.append(boldBegin);
                        }

                        if(underlineThisRun)
                        {
                            html.append("<u>");
                        }

                        if(italicizeThisRun)
                        {
                            html.append(italicBegin);
                        }

                        // nextText returns the element's text and leaves the parser on its end
                        // tag, so no END_TAG event for t ever reaches the branch below.
                        html.append(parser.nextText());

                        if(italicizeThisRun)
                        {
                            html.append(italicEnd);
                            italicizeThisRun = false;
                        }

                        if(underlineThisRun)
                        {
                            html.append("</u>");
                            underlineThisRun = false;
                        }

                        if(boldThisRun)
                        {
                            html.append(boldEnd);
                            boldThisRun = false;
                        }

                        // Size, colour and alignment wrappers are closed after the first text
                        // element that follows them, so they apply to that one text only.
                        if(pastsz)
                        {
                            html.append(fontEnd);
                            pastsz = false;
                        }

                        if(pastcolor)
                        {
                            html.append("</span>");
                            pastcolor = false;
                        }

                        if(isCenter)
                        {
                            html.append("</center>");
                            isCenter = false;
                        }
                        if(isRight)
                        {
                            html.append("</div>");
                            isRight = false;
                        }
                    }
                }
                else if(eventType == XmlPullParser.END_TAG)
                {
                    String currentTag = parser.getName();

                    // Leaving the table turns <p> wrappers back on for the paragraphs that follow.
                    if(currentTag.equalsIgnoreCase("tbl"))
                    {
                        html.append(tableEnd);
                        pastisTable = false;
                    }

                    if(currentTag.equalsIgnoreCase("tr"))
                    {
                        html.append(rowEnd);
                    }

                    if(currentTag.equalsIgnoreCase("tc"))
                    {
                        html.append(columnEnd);
                    }

                    if(currentTag.equalsIgnoreCase("p"))
                    {
                        if(!pastisTable)
                        {
                            // A centre wrapper that no text element has closed is closed here, so
                            // it does not carry over into the next paragraph.
                            if(isCenter)
                            {
                                html.append("</center>");
                                isCenter = false;
                            }
                            html.append(lineEnd);
                        }
                    }

                    //If the run is over, then we must signify that by resetting inRun
                    if(currentTag.equalsIgnoreCase("r"))
                    {
                        inRun = false;
                    }

                }

                // Moves to the next parse event; the loop stops at END_DOCUMENT.
                eventType = parser.next();
            }

        } catch (Exception e) {
            Log.e(TAG, "readDOCX: ", e);
        }

        return html.toString();
    }

    private static String writeDocumentPicture(byte[] imageBytes, String pictureDir) {
        // The counter is static and never reset, so names keep rising across all conversions in
        // the process. pictureDir is concatenated as is.
        String path = pictureDir + presentPicture + ".png";
        // The .png extension is used for every picture, whatever its real format.
        WordFileUtil.writePicture(path, imageBytes);
        // The src is the plain file path; for example, pictureDir "/x/" with the counter at 3
        // gives <img src="/x/3.png" />.
        String html = String.format("<img src=\"%s\" />", path);
        presentPicture++;
        return html;
    }

    /**
     * Prepares HTML for XMLWorker. jsoup parses it into a full document, and style attributes
     * containing width are cleared on the document node and on every div. The result is written in
     * XML syntax with XHTML escaping so that it parses as well-formed XHTML.
     */
    private static String formatHtml(String html) {
        org.jsoup.nodes.Document document = Jsoup.parse(html);
        String attrStyle = document.attr("style");
        if (!TextUtils.isEmpty(attrStyle) && attrStyle.contains("width")) {
            // The whole style attribute is emptied, not just its width declaration.
            document.attr("style", "");
        }
        Elements elements = document.select("div");
        for (Element element : elements) {
            String style = element.attr("style");
            if (!TextUtils.isEmpty(style) && style.contains("width")) {
                element.attr("style", "");
            }
        }
        document.outputSettings().syntax(org.jsoup.nodes.Document.OutputSettings.Syntax.xml);
        document.outputSettings().escapeMode(Entities.EscapeMode.xhtml);
        return document.html();
    }

    /**
     * Renders the HTML into an A4 PDF at pdfPath. It returns true when any exception was caught,
     * including one during close, and false on success.
     */
    public static boolean htmlToPdf(String html, String pdfPath) {
        boolean error = false;
        try {
            com.itextpdf.text.Document document = new com.itextpdf.text.Document(PageSize.A4);
            // The writer is bound to the document before open, and open comes before parsing,
            // because XMLWorker adds its elements to an open document.
            PdfWriter writer = PdfWriter.getInstance(document, new FileOutputStream(pdfPath));
            document.open();
            String formatted = formatHtml(html);
            InputStream is = new ByteArrayInputStream(formatted.getBytes(StandardCharsets.UTF_8));
            XMLWorkerHelper worker = XMLWorkerHelper.getInstance();
            // Every font request, whatever its name, gets STSong-Light with the UniGB-UCS2-H
            // encoding; only the size, style and colour taken from the HTML vary.
            worker.parseXHtml(writer, document, is, StandardCharsets.UTF_8, new FontProvider() {
                @Override
                public Font getFont(String fontName, String encoding, boolean embedded, float size, int style, BaseColor baseColor) {
                    BaseFont baseFont = null;
                    try {
                        // A new base font is created for each request; a failure here is only
                        // logged.
                        baseFont = BaseFont.createFont("STSong-Light","UniGB-UCS2-H", true);
                    } catch (DocumentException | IOException e) {
                        Log.e(TAG, "getFont: ", e);
                    }
                    Font font = new Font(baseFont, size, style, baseColor);
                    font.setColor(baseColor);
                    return font;
                }

                @Override
                public boolean isRegistered(String fontName) {
                    return false;
                }
            });
            try {
                // Closing the document writes out the remaining content to the file; a failure
                // here also sets the error result.
                document.close();
                is.close();
            } catch (Exception e) {
                error = true;
                Log.e(TAG, "htmlToPdf: ", e);
            }
        } catch (Exception e) {
            error = true;
            Log.e(TAG, "htmlToPdf: ", e);
        }
        return error;
    }

    /**
     * Extracts the text of every page of the PDF at the record's link into a file named after the
     * record, in the same directory. The record's link is replaced before loading. On success,
     * size, update link and creation date are also set and the same record is returned; otherwise
     * the result is null.
     */
    public static FileModel PdfToXX(FileModel record) {
        try {
            String link = record.getLink();
            // Keeps the directory part up to and including the last slash, so link /a/b/in.pdf
            // with name out.txt gives /a/b/out.txt; a link with no slash gives just the name.
            String newLink = link.substring(0, link.lastIndexOf("/") + 1) + record.getName();
            record.setLink(newLink);
            PDDocument doc = PDDocument.load(new File(link));
            int totalPages = doc.getNumberOfPages();
            File file = new File(newLink);
            // An existing file is not deleted first; the stream opened below truncates and
            // overwrites it.
            if (!file.exists() && !file.createNewFile()) {
                return null;
            }
            FileOutputStream fileOutputStream = new FileOutputStream(newLink);
            Writer textWriter = new OutputStreamWriter(fileOutputStream, StandardCharsets.UTF_8);
            PDFTextStripper textStripper = new PDFTextStripper();
            // Sorting by position orders the text by where it sits on the page rather than by its
            // order in the content stream.
            textStripper.setSortByPosition(true);
            // Page numbers are 1-based, so 1 to totalPages covers the whole document.
            textStripper.setStartPage(1);
            textStripper.setEndPage(totalPages);
            textStripper.writeText(doc, textWriter);
            // Closing the writer flushes the text to disk before the file length is read below.
            textWriter.close();
            doc.close();
            // Size is stored in whole kilobytes by integer division, so 2047 bytes gives "1".
            record.setSize(String.valueOf(file.length() / 1024));
            record.setLinkUpdate(newLink);
            record.setDateCreate(DateTimeUtils.dateHere());
            return record;
        } catch (IOException e) {
            Log.e(TAG, "PdfToWord: ", e);
        }
        return null;
    }

    /**
     * Converter font size
     *
     * @param fontSize the size of font (half-point)
     * @return range from 1 to 7
     */
    private static int getSize(int fontSize) {
        // Fixed bands map the size, so 24 half-points (12pt) falls in 20-29 and gives 5; zero or
        // negative values fall through to the default of 3.
        if (fontSize >= 1 && fontSize <= 8)
            return 1;

        if (fontSize >= 9 && fontSize <= 11)
            return 2;

        if (fontSize >= 12 && fontSize <= 14)
            return 3;

        if (fontSize >= 15 && fontSize <= 19)
            return 4;

        if (fontSize >= 20 && fontSize <= 29)
            return 5;

        if (fontSize >= 30 && fontSize <= 39)
            return 6;

        if (fontSize >= 40)
            return 7;

        return 3;
    }
}
