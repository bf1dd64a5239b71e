/*
 * Buffers incoming pen dots for the page the pen is on. Dots arrive from the pen SDK through
 * PenInitUtils.onDot. When a dot arrives for a different book or page, the buffered page is
 * written to a text file, stored as a waiting row in DbManager and handed back to
 * PenInitUtils.recommit for upload. addDot and clearAll are synchronized, so one buffer and page
 * pair is guarded by the instance lock.
 */
package com.syvovik.huiban.penlibrary.util;

import android.app.Application;
import android.util.Log;

import com.syvovik.huiban.penlibrary.data.Constant;
import com.syvovik.huiban.penlibrary.db.DbManager;
import com.syvovik.huiban.penlibrary.db.bean.BookData;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * 当前页的笔迹：笔换到另一页时，写完的一页存为笔迹文件并提交
 */
public class DrawUtil {
    private static final String TAG = "DrawUtil";
    private final Application application;
    private final PenInitUtils penInitUtils;
    /**
     * One line per dot in the form x,y,force; for x=1.5, y=2.0, force=300 the line is
     * "1.5,2.0,300" followed by a newline.
     */
    private final StringBuilder dots = new StringBuilder();
    private String bookId;
    private String bookPage;

    DrawUtil(Application application, PenInitUtils penInitUtils) {
        this.application = application;
        this.penInitUtils = penInitUtils;
    }

    public synchronized void addDot(int bookId, int pageId, float x, float y, int force) {
        String page = String.valueOf(pageId);
        // The page is saved only when a page is already open and the incoming book or page
        // differs; after clearAll bookPage is null, so the first dot only opens a page. Example:
        // dots on book 3 page 7, then one on book 3 page 8, save page 7 before the new dot is
        // buffered.
        if (this.bookPage != null && !(String.valueOf(bookId).equals(this.bookId) && page.equals(this.bookPage))) {
            savePage();
        }
        this.bookId = String.valueOf(bookId);
        this.bookPage = page;
        // Appended after any save, so the new page's first dot goes into the freshly cleared
        // buffer.
        dots.append(x).append(',').append(y).append(',').append(force).append('\n');
    }

    private void savePage() {
        BookData bookData = new BookData();
        bookData.stuId = Constant.stuId;
        bookData.bookId = bookId;
        bookData.bookPage = bookPage;
        bookData.penType = Constant.penType;
        bookData.status = BookData.STATUS_WAIT;
        bookData.time = System.currentTimeMillis();
        // Student, book, page and save time form the name under files/trail, so repeated saves of
        // one page get distinct files.
        File file = new File(application.getFilesDir(), "trail/" + bookData.stuId + "_" + bookId + "_" + bookPage + "_" + bookData.time + ".txt");
        // Creates the trail folder on first use; FileWriter would fail if it were missing.
        file.getParentFile().mkdirs();
        try (FileWriter writer = new FileWriter(file)) {
            writer.write(dots.toString());
        } catch (IOException e) {
            Log.e(TAG, "savePage: " + e.getMessage());
            return;
        } finally {
            // Runs on success and after the catch's return alike, so a write failure drops the
            // buffered dots and stores no row.
            clearAll();
        }
        bookData.path = file.getPath();
        DbManager.getInstance(application).saveBook(bookData);
        // userAsked is false, so an automatic upload shows no notice dialog; the result still
        // reaches OnPenListener.
        penInitUtils.recommit(bookData, false);
    }

    /**
     * 清除当前页的笔迹
     */
    public synchronized void clearAll() {
        bookId = null;
        bookPage = null;
        dots.setLength(0);
    }
}
