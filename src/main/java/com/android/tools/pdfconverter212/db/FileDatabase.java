package com.android.tools.pdfconverter212.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.android.tools.pdfconverter212.MyApplication;
import com.android.tools.pdfconverter212.db.dao.FileDao;
import com.android.tools.pdfconverter212.db.entity.FileModel;

import io.reactivex.schedulers.Schedulers;

/**
 * The app's file table, one database for the whole process.
 */
@Database(entities = {FileModel.class}, version = 1, exportSchema = false)
public abstract class FileDatabase extends RoomDatabase {
    private static final String SORT_BY_NAME = "sort_by_name";
    private static FileDatabase instance;

    public abstract FileDao fileDao();

    /**
     * Built on first use, on the Application's context.
     */
    public static synchronized FileDatabase getInstance() {
        if (instance == null) {
            instance = Room.databaseBuilder(MyApplication.getContext(), FileDatabase.class, "file_database").build();
        }
        return instance;
    }

    /**
     * The file lists' order chosen in the settings: by name when true, else newest first.
     */
    public static boolean isSortByName() {
        return settings().getBoolean(SORT_BY_NAME, false);
    }

    /**
     * Keeps the chosen order; every list on screen then reads the table again in it.
     */
    public static void setSortByName(boolean byName) {
        settings().edit().putBoolean(SORT_BY_NAME, byName).apply();
        getInstance().fileDao().rewriteAll().subscribeOn(Schedulers.io())
                .subscribe(() -> {
                }, e -> Log.e("FileDatabase", "setSortByName: ", e));
    }

    private static SharedPreferences settings() {
        return MyApplication.getContext().getSharedPreferences("settings", Context.MODE_PRIVATE);
    }
}
