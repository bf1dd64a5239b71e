/*
 * SQLite store for saved pages of pen strokes, one row per page file, scoped to the student in
 * Constant.stuId. DrawUtil inserts rows as waiting. PenInitUtils later sets each row to committed
 * or failed by row id. MainApplication's retry timer reads the failed rows back. All reads go
 * through findBooks, which maps each cursor row onto a BookData ordered by id.
 */
package com.syvovik.huiban.penlibrary.db;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.syvovik.huiban.penlibrary.data.Constant;
import com.syvovik.huiban.penlibrary.db.bean.BookData;
import com.syvovik.huiban.penlibrary.db.bean.RecordBookData;

import java.util.ArrayList;
import java.util.List;

/**
 * 笔迹数据库
 */
public class DbManager extends SQLiteOpenHelper {
    /**
     * Lazily created single instance shared by every caller of getInstance.
     */
    private static DbManager dbManager;

    private DbManager(Context context) {
        // Database file name and schema version 1; the helper opens or creates the file on first
        // getReadable/getWritableDatabase call, not here.
        super(context, "pen.db", null, 1);
    }

    /**
     * Synchronized so two threads cannot each create a helper; the Application context outlives
     * activities, so the cached helper does not hold an Activity.
     */
    public static synchronized DbManager getInstance(Application application) {
        if (dbManager == null) {
            dbManager = new DbManager(application);
        }
        return dbManager;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database file is first created; status stores the BookData STATUS_*
        // values and time stores epoch milliseconds.
        db.execSQL("CREATE TABLE book (id INTEGER PRIMARY KEY AUTOINCREMENT, stuId TEXT, bookId TEXT, bookPage TEXT,"
                + " penType INTEGER, path TEXT, status INTEGER, time INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * 保存一页笔迹
     */
    public void saveBook(BookData bookData) {
        ContentValues values = new ContentValues();
        values.put("stuId", bookData.stuId);
        values.put("bookId", bookData.bookId);
        values.put("bookPage", bookData.bookPage);
        values.put("penType", bookData.penType);
        values.put("path", bookData.path);
        values.put("status", bookData.status);
        values.put("time", bookData.time);
        // SQLiteDatabase.insert returns the new row id, or -1 on error, so bookData.id becomes -1
        // and a later updateStatus by id then matches no row.
        bookData.id = getWritableDatabase().insert("book", null, values);
    }

    public BookData findBookById(String stuId, String id) {
        // Both ids are bound as strings; a missing row or another student's row yields an empty
        // list and thus null.
        List<BookData> books = findBooks("stuId = ? AND id = ?", stuId, id);
        return books.isEmpty() ? null : books.get(0);
    }

    /**
     * 当前学生提交失败的笔迹
     */
    public List<BookData> findFailBooks() {
        // Reads Constant.stuId at call time, so results follow whichever student is logged in now;
        // the status is bound as the string "2".
        return findBooks("stuId = ? AND status = ?", Constant.stuId, String.valueOf(BookData.STATUS_FAILED));
    }

    /**
     * Shared query path: selection placeholders are filled from args in order, and the list is
     * empty, not null, when nothing matches.
     */
    private List<BookData> findBooks(String selection, String... args) {
        List<BookData> books = new ArrayList<>();
        // Null columns select all columns; ordering by id returns rows in insertion order;
        // try-with-resources closes the cursor even if a column lookup throws.
        try (Cursor cursor = getReadableDatabase().query("book", null, selection, args, null, null, "id")) {
            while (cursor.moveToNext()) {
                BookData bookData = new BookData();
                // getColumnIndexOrThrow throws IllegalArgumentException if a column is absent, so
                // the schema in onCreate and these names must stay in step.
                bookData.id = cursor.getLong(cursor.getColumnIndexOrThrow("id"));
                bookData.stuId = cursor.getString(cursor.getColumnIndexOrThrow("stuId"));
                bookData.bookId = cursor.getString(cursor.getColumnIndexOrThrow("bookId"));
                bookData.bookPage = cursor.getString(cursor.getColumnIndexOrThrow("bookPage"));
                bookData.penType = cursor.getInt(cursor.getColumnIndexOrThrow("penType"));
                bookData.path = cursor.getString(cursor.getColumnIndexOrThrow("path"));
                bookData.status = cursor.getInt(cursor.getColumnIndexOrThrow("status"));
                bookData.time = cursor.getLong(cursor.getColumnIndexOrThrow("time"));
                books.add(bookData);
            }
        }
        return books;
    }

    /**
     * 当前学生已提交和提交失败的记录
     */
    public List<RecordBookData> findRecordBook() {
        List<RecordBookData> records = new ArrayList<>();
        // Status != 0 keeps committed (1) and failed (2) rows and leaves out pages still waiting.
        for (BookData bookData : findBooks("stuId = ? AND status != ?", Constant.stuId, String.valueOf(BookData.STATUS_WAIT))) {
            RecordBookData record = new RecordBookData();
            record.id = bookData.id;
            record.bookId = bookData.bookId;
            record.bookPage = bookData.bookPage;
            record.status = bookData.status;
            record.time = bookData.time;
            records.add(record);
        }
        return records;
    }

    /**
     * 切换账号时，当前学生还在等待提交的笔迹记为失败，以便在记录中显示并重传
     */
    public void updateBookCommitStatus() {
        ContentValues values = new ContentValues();
        values.put("status", BookData.STATUS_FAILED);
        // One bulk UPDATE for the current student; rows with other statuses or other students are
        // untouched.
        getWritableDatabase().update("book", values, "stuId = ? AND status = ?",
                new String[]{Constant.stuId, String.valueOf(BookData.STATUS_WAIT)});
    }

    public void updateStatus(BookData bookData) {
        ContentValues values = new ContentValues();
        values.put("status", bookData.status);
        // Only the status column changes; the other fields of bookData are not written back.
        getWritableDatabase().update("book", values, "id = ?", new String[]{String.valueOf(bookData.id)});
    }
}
