/*
 * One saved page of pen strokes and its row in DbManager's book table, with the three status
 * values used across the commit flow.
 */
package com.syvovik.huiban.penlibrary.db.bean;

/**
 * 一页笔迹：笔迹文件的路径及提交状态
 */
public class BookData {
    /**
     * Lifecycle: DrawUtil saves a page as WAIT, PenInitUtils.commitResult sets COMMITTED or
     * FAILED, and FAILED rows are resent by MainApplication's timer.
     */
    public static final int STATUS_WAIT = 0;
    public static final int STATUS_COMMITTED = 1;
    public static final int STATUS_FAILED = 2;

    /**
     * Row id assigned by DbManager.saveBook; it is the key updateStatus uses.
     */
    public long id;
    public String stuId;
    public String bookId;
    public String bookPage;
    public int penType;
    public String path;
    public int status;
    /**
     * Epoch milliseconds of the save, also part of the page's file name.
     */
    public long time;

    @Override
    public String toString() {
        return "BookData{id=" + id + ", stuId=" + stuId + ", bookId=" + bookId + ", bookPage=" + bookPage
                + ", penType=" + penType + ", path=" + path + ", status=" + status + ", time=" + time + "}";
    }
}
