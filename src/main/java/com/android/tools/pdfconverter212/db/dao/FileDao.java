package com.android.tools.pdfconverter212.db.dao;

import androidx.paging.PagingSource;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.android.tools.pdfconverter212.db.entity.FileModel;

import io.reactivex.Completable;
import io.reactivex.Single;

import java.util.List;

/**
 * Queries of the file table. The lists are by name, A to Z, when byName is true (the settings'
 * choice), else newest first by rowid, because dateCreate is "dd/MM/yyyy HH:mm" text and does not
 * sort.
 */
@Dao
public interface FileDao {
    @Query("SELECT * FROM FileModel WHERE id = :id")
    Single<FileModel> getDataById(String id);

    @Query("SELECT * FROM FileModel WHERE link = :link LIMIT 1")
    Single<FileModel> getDataByLink(String link);

    /**
     * The account's rows whose name ends in .pdf.
     */
    @Query("SELECT * FROM FileModel WHERE account_id_ = :acc AND name LIKE '%.pdf' ORDER BY CASE WHEN :byName THEN name END COLLATE NOCASE, rowid DESC")
    PagingSource<Integer, FileModel> getFilePDFByAccount(String acc, boolean byName);

    /**
     * The account's other rows: docx, doc, rtf and txt made from PDFs.
     */
    @Query("SELECT * FROM FileModel WHERE account_id_ = :acc AND name NOT LIKE '%.pdf' ORDER BY CASE WHEN :byName THEN name END COLLATE NOCASE, rowid DESC")
    PagingSource<Integer, FileModel> getNotPdfFiles(String acc, boolean byName);

    /**
     * All the account's rows (LichSuActivity's history).
     */
    @Query("SELECT * FROM FileModel WHERE account_id_ = :acc ORDER BY CASE WHEN :byName THEN name END COLLATE NOCASE, rowid DESC")
    PagingSource<Integer, FileModel> getFilesByAccount(String acc, boolean byName);

    /**
     * Replaces a row of the same id, so a renamed model is written back with insert.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    Completable insert(FileModel fileModel);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    Completable insert(List<FileModel> fileModels);

    @Query("DELETE FROM FileModel WHERE id = :id")
    Completable deleteById(String id);

    @Query("UPDATE FileModel SET rotate = :rotate WHERE id = :id")
    Completable updateRotate(String id, int rotate);

    /**
     * Writes every row back unchanged, so Room has each list on screen read the table again.
     */
    @Query("UPDATE FileModel SET rotate = rotate")
    Completable rewriteAll();
}
