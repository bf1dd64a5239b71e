/*
 * Page row without student, pen type or path, built by DbManager.findRecordBook for the commit
 * record list.
 */
package com.syvovik.huiban.penlibrary.db.bean;

/**
 * 提交记录
 */
public class RecordBookData {
    public long id;
    public String bookId;
    public String bookPage;
    public int status;
    public long time;
}
