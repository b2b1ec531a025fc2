/*
 * Checks that MergeAdapter binds one row per FileModel inside a real RecyclerView, showing name,
 * date and size, and binds again after setList. The file helper writes a file of the given byte
 * count into the test folder, so the size shown comes from the file on disk. assertRows reads the
 * three text views of each row as a triple.
 */
package com.android.tools.pdfconverter212;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.tools.pdfconverter212.adapter.MergeAdapter;
import com.android.tools.pdfconverter212.db.entity.FileModel;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

public class MergeAdapterTest extends AppTest {
    /** Job 23: the rows show each file's name, date and whole KB, in list order, and follow setList. */
    @Test
    public void rowsShowFilesInListOrder() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        activity.setContentView(list);
        // 5000 bytes must show as 4 KB and 2048 as 2 KB, so sizes are whole kilobytes rounded
        // down: 5000 / 1024 is about 4.88.
        FileModel big = file("big.pdf", 5000, "01/02/2024 10:00");
        FileModel small = file("small.pdf", 2048, "03/04/2024 11:30");
        MergeAdapter adapter = new MergeAdapter(activity, R.layout.item_thutuhienthi, Arrays.asList(big, small));
        list.setAdapter(adapter);
        assertRows(list, "big.pdf", "01/02/2024 10:00", "4 KB", "small.pdf", "03/04/2024 11:30", "2 KB");

        adapter.setList(Arrays.asList(small, big));
        assertRows(list, "small.pdf", "03/04/2024 11:30", "2 KB", "big.pdf", "01/02/2024 10:00", "4 KB");
    }

    private static FileModel file(String name, int bytes, String date) throws Exception {
        File file = new File(folder(), name);
        Files.write(file.toPath(), new byte[bytes]);
        FileModel model = new FileModel();
        model.setName(name);
        model.setLink(file.getPath());
        model.setDateCreate(date);
        return model;
    }

    private static void assertRows(RecyclerView list, String... texts) {
        // Idling the main looper lets the RecyclerView lay out its children before they are
        // counted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(texts.length / 3, list.getChildCount());
        for (int i = 0; i < texts.length; i++) {
            // Texts come in triples of name, date and size; index 4, for example, maps to row 1
            // and txtDate.
            int id = new int[]{R.id.txtFileName, R.id.txtDate, R.id.txtSize}[i % 3];
            TextView text = list.getChildAt(i / 3).findViewById(id);
            assertEquals(texts[i], text.getText().toString());
        }
    }
}
