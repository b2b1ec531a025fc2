/*
 * Converts a Word document into an HTML file created beside the given source file, then returns
 * that file's text. getContent opens the shared output stream and writes the html/body wrapper. It
 * then dispatches on the path's extension: readDOCX streams word/document.xml through a pull
 * parser and maps XML tags to HTML tags, while readDOC walks paragraphs from Apache POI's HWPF
 * model and expands tables. Both readers write through the same output field and presentPicture
 * counter, so writeDocumentPicture and writeParagraphContent only work while getContent has the
 * stream open. A path ending in neither extension yields just the empty wrapper.
 */
package com.android.tools.pdfconverter212.utils;

import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.poi.hwpf.HWPFDocument;
import org.apache.poi.hwpf.usermodel.CharacterRun;
import org.apache.poi.hwpf.usermodel.Paragraph;
import org.apache.poi.hwpf.usermodel.Picture;
import org.apache.poi.hwpf.usermodel.Range;
import org.apache.poi.hwpf.usermodel.Table;
import org.apache.poi.hwpf.usermodel.TableCell;
import org.apache.poi.hwpf.usermodel.TableIterator;
import org.apache.poi.hwpf.usermodel.TableRow;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;
import org.xmlpull.v1.XmlPullParser;

/**
 * Each instance keeps per-conversion state in fields (output, presentPicture, pictures), so one
 * instance should run one conversion at a time.
 */
public class WordToHtml {
    private static final String TAG = "WordToHtml";
    //源word文件路径
    private final String docPath;
    //目标文件的路径
    public String htmlPath;

    /**
     * Fixed HTML fragments written as bytes; fontSizeTag is a format pattern filled with a getSize
     * result from 1 to 7.
     */
    private final String  tableBegin= "<table  align=\"center\" style=\"border-collapse:collapse\" border=1 bordercolor=\"black\">";
    private final String  tableEnd= "</table>";
    private final  String  rowBegin="<tr>";
    private final  String  rowEnd="</tr>";
    private final String  columnBegin="<td>";
    private final String  columnEnd="</td>";
    private final String lineBegin="<p>";
    private final String lineEnd="</p>";
    private final String boldBegin="<b>";
    private final String boldEnd="</b>";
    private final String italicBegin="<i>";
    private final String italicEnd="</i>";
    private final String fontSizeTag = "<font size=\"%d\">";
    private final String fontEnd = "</font>";

    /**
     * Opened fresh by every getContent call and shared by every writing method below.
     */
    private FileOutputStream output;
    //已输出的图片序号,也用于图片文件命名
    private int presentPicture = 0;
    //doc文档中的图片列表,按presentPicture依次输出
    private List<Picture> pictures;

    /**
     * 初始化页面文件,即将要输出的目标文件
     */
    public WordToHtml(String docPath, File sourceFile) {
        this.docPath = docPath;
        // WordFileUtil builds the path from the source file's absolute path and the document name
        // with ".html" appended, so repeated conversions of one document reuse the same file.
        this.htmlPath = WordFileUtil.createFile(sourceFile.getAbsolutePath(), WordFileUtil.getFileName(this.docPath) + ".html");
        Log.d(TAG, "htmlPath=" + htmlPath);
    }

    public String getContent() {
        try {
            // The counter is reset with each new stream so picture file names restart at 0, and
            // readDOC's picture list is consumed from its start again.
            output = new FileOutputStream(htmlPath);
            //页面标签
            presentPicture = 0;
            // getBytes uses the platform default charset, which is UTF-8 on Android and matches
            // the declared meta charset.
            output.write("<html><meta charset=\"utf-8\"><body>".getBytes());
            //判断是doc文件还是docx文件
            if (docPath.endsWith(".doc"))
                readDOC();
            else if (docPath.endsWith(".docx"))
                readDOCX(docPath);
            //页面结尾标签
            output.write("</body></html>".getBytes());
            output.close();
            // The HTML is read back from disk rather than kept in memory; any failure, including
            // the IOException wrappers thrown by readDOC and readDOCX, is logged and turned into a
            // null return.
            return getString(htmlPath);
        } catch (Exception e) {
            Log.e(TAG, "getContent: ", e);
            return null;
        }
    }

    /**
     * Reads the file line by line and appends "\n" after each line, so the result always ends with
     * a newline unless the file is empty. On an IOException it returns whatever was read before
     * the error, possibly an empty string.
     */
    public static String getString(String htmlPath) {
        StringBuilder strBuff = new StringBuilder();
        try (BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(htmlPath)))) {
            String str;
            while ((str = in.readLine()) != null) {
                strBuff.append(str).append("\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return strBuff.toString();
    }

    /**
     * 解析docx文档
     */
    private void readDOCX(String docPath) throws IOException {
        // A docx is a zip archive; only the main body part word/document.xml is parsed, and
        // try-with-resources closes the archive on both success and failure.
        try (ZipFile docxFile = new ZipFile(new File(docPath))) {
            ZipEntry documentXml = docxFile.getEntry("word/document.xml");
            InputStream inputStream = docxFile.getInputStream(documentXml);
            //用xml方式读取docx文档
            XmlPullParser xmlParser = Xml.newPullParser();
            // Xml.newPullParser returns a namespace-aware parser, so getName yields local names
            // such as r, jc or t without the w: prefix, which every comparison below relies on.
            xmlParser.setInput(inputStream, "utf-8");
            int evtType = xmlParser.getEventType();
            //表格
            int inTable = 0;
            // Counts pic elements from 1 and advances even when no zip entry is found, so the nth
            // pic element always asks getPicEntry for index n.
            int picNum = 1;
            // These 0/1 flags carry state across parser events: a property tag opens its HTML tag
            // or sets its flag, and the next t element writes the text and then closes and clears
            // every flag that is set.
            int center = 0;
            int right = 0;
            //粗体
            int b = 0;
            //下划线
            int u = 0;
            //斜体
            int i = 0;
            //字体大小
            int size = 0;
            //字体颜色
            int color = 0;
            // Set only between the start and end of an r element, so an sz tag outside a run
            // writes no font tag.
            int font = 0;
            while (evtType != XmlPullParser.END_DOCUMENT) {
                switch (evtType) {
                    case XmlPullParser.START_TAG:
                        String tag = xmlParser.getName();

                        if (tag.equalsIgnoreCase("r"))
                            font = 1;
                        //设置文字居中
                        if (tag.equalsIgnoreCase("jc")) {
                            // The attribute at index 0 is taken as the alignment value, so this
                            // relies on w:val being the first attribute.
                            String value = xmlParser.getAttributeValue(0);
                            if (value.equals("center")) {
                                output.write("<center>".getBytes());
                                // A center opened here is closed after the next text or, failing
                                // that, at the end of the paragraph; a right-aligned div is closed
                                // only after the next text.
                                center = 1;
                            }
                            if (value.equals("right")) {
                                output.write("<div align=\"right\">".getBytes());
                                right = 1;
                            }
                        }
                        //设置字体颜色
                        if (tag.equalsIgnoreCase("color")) {
                            String colorVal = xmlParser.getAttributeValue(0);
                            // The color value is HTML-encoded before it is placed inside the style
                            // attribute.
                            String fontColor = String.format("<span style=\"color:%s;\">", TextUtils.htmlEncode(colorVal));
                            output.write(fontColor.getBytes());
                            color = 1;
                        }
                        //设置字体大小
                        if (tag.equalsIgnoreCase("sz")) {
                            if (font == 1) {
                                // w:sz is measured in half-points; for example, 24 (12pt) falls in
                                // getSize's 20–29 bucket and becomes size 5. A non-numeric value
                                // throws, which ends the parse through the outer catch.
                                int tempSize = Integer.parseInt(xmlParser.getAttributeValue(0));
                                tempSize = getSize(tempSize);
                                // A fixed locale keeps the %d digits independent of the device
                                // locale.
                                String sizeStr = String.format(Locale.CHINA, this.fontSizeTag, tempSize);
                                output.write(sizeStr.getBytes());
                                size = 1;
                            }
                        }
                        //开始表格
                        if (tag.equalsIgnoreCase("tbl")) {
                            output.write(this.tableBegin.getBytes());
                            // While inTable is set, p elements emit no <p> tags, so cell text sits
                            // directly inside <td>.
                            inTable = 1;
                        } else if (tag.equalsIgnoreCase("tr")) {
                            output.write(this.rowBegin.getBytes());
                        } else if (tag.equalsIgnoreCase("tc")) {
                            output.write(this.columnBegin.getBytes());
                        }
                        //输出图片信息
                        if (tag.equalsIgnoreCase("pic")) {
                            ZipEntry picEntry = WordFileUtil.getPicEntry(docxFile, picNum);
                            if (picEntry != null) {
                                byte[] data = WordFileUtil.getPictureBytes(docxFile, picEntry);
                                writeDocumentPicture(data);
                            }
                            picNum++;
                        }
                        //输出段落标签
                        if (tag.equalsIgnoreCase("p") && inTable == 0) {
                            output.write(this.lineBegin.getBytes());
                        }
                        if (tag.equalsIgnoreCase("b")) {
                            b = 1;
                        }
                        if (tag.equalsIgnoreCase("u")) {
                            u = 1;
                        }
                        if (tag.equalsIgnoreCase("i")) {
                            i = 1;
                        }
                        // Formatting tags open in the order b, u, i and close in the reverse
                        // order, so they nest correctly around the text.
                        if (tag.equalsIgnoreCase("t")) {
                            if (b == 1)
                                output.write(this.boldBegin.getBytes());
                            if (u == 1)
                                output.write("<u>".getBytes());
                            if (i == 1)
                                output.write(this.italicBegin.getBytes());
                            //获取word内容
                            String wordText = xmlParser.nextText();
                            output.write(TextUtils.htmlEncode(wordText).getBytes());
                            //关闭输出标签
                            if (i == 1) {
                                output.write(this.italicEnd.getBytes());
                                i = 0;
                            }
                            if (u == 1) {
                                output.write("</u>".getBytes());
                                u = 0;
                            }
                            if (b == 1) {
                                output.write(this.boldEnd.getBytes());
                                b = 0;
                            }
                            if (size == 1) {
                                output.write(this.fontEnd.getBytes());
                                size = 0;
                            }
                            if (color == 1) {
                                output.write("</span>".getBytes());
                                color = 0;
                            }
                            if (center == 1) {
                                output.write("</center>".getBytes());
                                center = 0;
                            }
                            if (right == 1) {
                                output.write("</div>".getBytes());
                                right = 0;
                            }
                            // Leaves the switch early; the parser still advances at the bottom of
                            // the loop.
                            break;
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        String tagName = xmlParser.getName();
                        //关闭表格
                        if (tagName.equalsIgnoreCase("tbl")) {
                            output.write(this.tableEnd.getBytes());
                            inTable = 0;
                        }
                        if (tagName.equalsIgnoreCase("tr")) {
                            output.write(this.rowEnd.getBytes());
                        }
                        if (tagName.equalsIgnoreCase("tc")) {
                            output.write(this.columnEnd.getBytes());
                        }
                        //结束段落标签
                        if (tagName.equalsIgnoreCase("p") && inTable == 0) {
                            // Closes a center left open when a paragraph had alignment but no text
                            // element.
                            if (center == 1) {
                                output.write("</center>".getBytes());
                                center = 0;
                            }
                            output.write(this.lineEnd.getBytes());
                        }
                        if (tagName.equalsIgnoreCase("r"))
                            font = 0;
                        break;
                }
                // Advancing happens once per iteration here, after the event is handled, including
                // after nextText has already moved past the t end tag.
                evtType = xmlParser.next();
            }
        } catch (Exception e) {
            Log.e(TAG, "readDOCX: ", e);
            throw new IOException(e);
        }
    }

    /**
     * 解析doc文件
     */
    private void readDOC() throws IOException {
        try {
            // POIFS reads the binary container, and HWPFDocument interprets the Word stream inside
            // it.
            InputStream in = new FileInputStream(docPath);
            POIFSFileSystem pfs = new POIFSFileSystem(in);
            HWPFDocument hwpfDocument = new HWPFDocument(pfs);
            //得到文档的读取范围
            Range range = hwpfDocument.getRange();
            //提取图片
            pictures = hwpfDocument.getPicturesTable().getAllPictures();
            //迭代文档中的表格
            TableIterator it = new TableIterator(range);
            //处理段落
            int numParagraphs = range.numParagraphs();
            for (int i = 0; i < numParagraphs; i++) {
                Paragraph paragraph = range.getParagraph(i);
                if (paragraph.isInTable()) {
                    // If no table is left, the paragraph is skipped and nothing is written for it.
                    if (it.hasNext()) {
                        Table table = it.next();
                        int rows = table.numRows();
                        output.write(this.tableBegin.getBytes());
                        for (int j = 0; j < rows; j++) {
                            output.write(this.rowBegin.getBytes());
                            TableRow row = table.getRow(j);
                            int cells = row.numCells();
                            //用于跳过段落
                            int rowParaNum = row.numParagraphs();
                            int oneParaNum = 0;
                            for (int k = 0; k < cells; k++) {
                                output.write(this.columnBegin.getBytes());
                                TableCell cell = row.getCell(k);
                                //用于控制段落
                                int tcnumParagraphs = cell.numParagraphs();
                                //输出cell中的内容
                                oneParaNum += cell.numParagraphs();
                                for (int m = 0; m < tcnumParagraphs; m++) {
                                    // getParagraph(i++) reads from the whole-document range and
                                    // advances the outer loop index, so cell paragraphs are
                                    // consumed here and never handled again as ordinary
                                    // paragraphs.
                                    Paragraph tcP = range.getParagraph(i++);
                                    output.write(this.lineBegin.getBytes());
                                    writeParagraphContent(tcP);
                                    output.write(this.lineEnd.getBytes());
                                }
                                output.write(this.columnEnd.getBytes());
                            }
                            // Skips row paragraphs not counted by any cell. For example, a table
                            // starting at i=5 with one row of two one-paragraph cells and
                            // rowParaNum 3 reads paragraphs 5 and 6 (i=7), then moves to i=8;
                            // after the i-- the loop continues at 8.
                            i += Math.max(0, rowParaNum - oneParaNum);
                            output.write(this.rowEnd.getBytes());
                        }
                        output.write(this.tableEnd.getBytes());
                        // i is already on the paragraph after the table, which the loop's i++
                        // would skip.
                        i--;
                    }
                } else {
                    output.write(this.lineBegin.getBytes());
                    writeParagraphContent(paragraph);
                    output.write(this.lineEnd.getBytes());
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "readDOC: ", e);
            throw new IOException(e);
        }
    }

    /**
     * 输出图片内容
     */
    public void writeDocumentPicture(byte[] pictureBytes) {
        String realPath;
        // Each picture gets the document name plus the running counter, always with a .jpg
        // extension whatever the byte format is.
        String fileName = WordFileUtil.getFileName(this.docPath)
                + presentPicture + ".jpg";
        // The file location is derived by WordFileUtil.createFile from htmlPath and the name built
        // above.
        realPath = WordFileUtil.createFile(htmlPath, fileName);
        WordFileUtil.writePicture(realPath, pictureBytes);
        // Incremented before the tag is written, so readDOC's next lookup moves to the next
        // picture in the list even if the write below fails.
        presentPicture ++;
        String imgTag = String.format("<img src=\"file://%s\" />", TextUtils.htmlEncode(realPath));
        try {
            // Write errors are logged and swallowed so the conversion goes on without this image.
            output.write(imgTag.getBytes());
        } catch (Exception e) {
            Log.e(TAG, "writeDocumentPicture: ", e);
        }
    }

    /**
     * 解析段落下的每个元素
     */
    public void writeParagraphContent(Paragraph paragraph) {
        // Each run takes the text branch when its picture offset is nonzero and below 1000; every
        // other run, including offset 0, is treated as a picture position.
        int pcount = paragraph.numCharacterRuns();
        for (int i = 0; i < pcount; i++) {
            CharacterRun run = paragraph.getCharacterRun(i);
            if (run.getPicOffset() != 0
                    && run.getPicOffset() < 1000) {
                try {
                    String wordText = run.text();
                    // A lone run with at least two characters is written as plain encoded text;
                    // any other text run is wrapped in size and color font tags and optional bold
                    // and italic tags.
                    if (wordText.length() >= 2 && pcount < 2)
                        output.write(TextUtils.htmlEncode(wordText).getBytes());
                    else {
                        // HWPF reports font size in half-points; for example, 21 (10.5pt) maps to
                        // HTML size 5.
                        String sizeStr = String.format(Locale.CHINA, this.fontSizeTag,  getSize(run.getFontSize()));
                        String colorStr = String.format("<font color=\"%s\">", getColor(run.getColor()));
                        output.write(sizeStr.getBytes());
                        output.write(colorStr.getBytes());
                        if (run.isBold()) {
                            output.write(this.boldBegin.getBytes());
                        }
                        if (run.isItalic()) {
                            output.write(this.italicBegin.getBytes());
                        }
                        output.write(TextUtils.htmlEncode(wordText).getBytes());
                        if (run.isBold()) {
                            output.write(this.boldEnd.getBytes());
                        }
                        if (run.isItalic()) {
                            output.write(this.italicEnd.getBytes());
                        }
                        output.write(this.fontEnd.getBytes());
                        // Written twice to close both the size and the color font tags opened
                        // above.
                        output.write(this.fontEnd.getBytes());
                    }
                } catch (Exception e) {
                    // A failing run is only printed, so the remaining runs of the paragraph are
                    // still written.
                    e.printStackTrace();
                }
            } else {
                //输出图片
                if (this.presentPicture < pictures.size()) {
                    writeDocumentPicture(pictures.get(this.presentPicture).getContent());
                }
            }
        }

    }

    /**
     * 提取文档颜色
     */
    private String getColor(int a) {
        // Maps the run's color index to a hex string; some indices share a color, and any value
        // not listed, such as 0, falls back to black. For example, 6 returns #FF0000.
        if (a == 1)
            return "#000000";
        else if (a == 2)
            return "#0000FF";
        else if (a == 3 || a == 4)
            return "#00FF00";
        else if (a == 5 || a == 6)
            return "#FF0000";
        else if (a == 7)
            return "#FFFF00";
        else if (a == 8)
            return "#FFFFFF";
        else if (a == 9 || a == 15)
            return "#CCCCCC";
        else if (a == 10 || a == 11)
            return "#00FF00";
        else if (a == 12 || a == 16)
            return "#080808";
        else if (a == 13 || a == 14)
            return "#FFFF00";
        else
            return "#000000";
    }

    /**
     * 获得文档字体的大小,换算为html的font size(1-7)
     */
    private int getSize(int a) {
        // Buckets a size into HTML's 1–7 scale; for example, 24 gives 5 and anything from 40 up
        // gives 7. Values below 1, such as 0 for an unset size, fall through to the default 3.
        if (a >= 1 && a <= 8)
            return 1;
        else if (a >= 9 && a <= 11)
            return 2;
        else if (a >= 12 && a <= 14)
            return 3;
        else if (a >= 15 && a <= 19)
            return 4;
        else if (a >= 20 && a <= 29)
            return 5;
        else if (a >= 30 && a <= 39)
            return 6;
        else if (a >= 40)
            return 7;
        else
            return 3;
    }
}
