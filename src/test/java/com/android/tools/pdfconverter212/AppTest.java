package com.android.tools.pdfconverter212;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import cn.gz3create.module_ad.vip.VipHelper;
import cn.gz3create.scyh_account.ScyhAccountLib;

import com.android.tools.pdfconverter212.db.FileDatabase;
import com.android.tools.pdfconverter212.db.entity.FileModel;
import com.android.tools.pdfconverter212.model.DateTimeUtils;
import com.android.tools.pdfconverter212.utils.FileUtil;
import com.itextpdf.text.Document;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfWriter;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Base of the app's tests: each test starts with an empty file table, nobody signed in and no VIP.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @After
    public void resetApp() throws Exception {
        VipHelper.setPaidForTest(false);
        ScyhAccountLib.getInstance().setLoginAccountIdForTest(null);
        Field field = FileDatabase.class.getDeclaredField("instance");
        field.setAccessible(true);
        FileDatabase database = (FileDatabase) field.get(null);
        if (database != null) {
            database.close();
        }
        field.set(null, null);
        // FileProvider keeps the folders of the first test's app; each test has new ones
        Field paths = FileProvider.class.getDeclaredField("sCache");
        paths.setAccessible(true);
        ((Map<?, ?>) paths.get(null)).clear();
    }

    /** Grants what the splash asks for, as a user who said yes there. */
    protected static void grantAppPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /** Runs the main looper (and its clock) until the condition holds; fails after 20 s. */
    protected static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits for the next activity the given one starts. */
    protected static Intent nextStarted(Activity activity) {
        Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Builds and shows the activity an intent names, as Android would on startActivity. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T launch(Intent intent) {
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The app folder that FileUtil gives. */
    protected static File folder() {
        return FileUtil.getRootDirectory(RuntimeEnvironment.getApplication());
    }

    /** A PDF with one page per text. */
    protected static File makePdf(File file, String... pages) throws Exception {
        return makePdf(file, PageSize.A4, pages);
    }

    /** A PDF with one page of this size (and rotation) per text. */
    protected static File makePdf(File file, Rectangle size, String... pages) throws Exception {
        Document document = new Document(size);
        PdfWriter.getInstance(document, new FileOutputStream(file));
        document.open();
        for (int i = 0; i < pages.length; i++) {
            if (i > 0) {
                document.newPage();
            }
            document.add(new Paragraph(pages[i]));
        }
        document.close();
        return file;
    }

    /** The text of each page, one string per page. */
    protected static String[] pdfPages(File file) throws Exception {
        PdfReader reader = new PdfReader(file.getPath());
        String[] pages = new String[reader.getNumberOfPages()];
        for (int i = 0; i < pages.length; i++) {
            pages[i] = PdfTextExtractor.getTextFromPage(reader, i + 1).trim();
        }
        reader.close();
        return pages;
    }

    /** Saves a row for the file under the current account, as the app does after a conversion. */
    protected static FileModel saveRow(File file) {
        FileModel model = new FileModel();
        model.setLink(file.getPath());
        model.setName(file.getName());
        model.setDateCreate(DateTimeUtils.dateHere());
        model.setSize(String.valueOf(file.length() / 1024));
        FileDatabase.getInstance().fileDao().insert(model).blockingAwait();
        return model;
    }

    /** Saves a row for each file name in the app folder, in this order. */
    protected static void saveRows(String... names) {
        for (String name : names) {
            saveRow(new File(folder(), name));
        }
    }

    /** Waits until the list shows exactly these file names, in this order. */
    protected static void waitForRows(RecyclerView list, String... expected) {
        waitUntil(() -> {
            List<String> names = new ArrayList<>();
            for (int i = 0; i < list.getChildCount(); i++) {
                names.add(((TextView) list.getChildAt(i).findViewById(R.id.txtFileName)).getText().toString());
            }
            return names.equals(Arrays.asList(expected));
        });
    }

    /** The row with this id, read straight from the table. */
    protected static FileModel row(String id) {
        return FileDatabase.getInstance().fileDao().getDataById(id).blockingGet();
    }
}
