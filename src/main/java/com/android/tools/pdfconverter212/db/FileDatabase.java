package com.android.tools.pdfconverter212.db;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.android.tools.pdfconverter212.MyApplication;
import com.android.tools.pdfconverter212.db.dao.FileDao;
import com.android.tools.pdfconverter212.db.entity.FileModel;

/**
 * The app's file table, one database for the whole process.
 */
@Database(entities = {FileModel.class}, version = 1, exportSchema = false)
public abstract class FileDatabase extends RoomDatabase {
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
}
