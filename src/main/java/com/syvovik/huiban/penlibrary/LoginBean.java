/*
 * Read-only holder for one login's student, class, school year and pen details. It has only
 * getters and no setters or value constructor, so its fields get values only from code that writes
 * private fields directly, such as a reflection-based JSON parser.
 */
package com.syvovik.huiban.penlibrary;

/**
 * 登录信息，由 JavaScript 传入的 json 解析
 */
public class LoginBean {
    private String stuId;
    private String stuName;
    private String classId;
    private String yearId;
    private String penMac;
    /**
     * Numeric pen source, kept beside a separate display name in penSourceName.
     */
    private int penSource;
    private String penSourceName;

    public String getStuId() {
        return stuId;
    }

    public String getStuName() {
        return stuName;
    }

    public String getClassId() {
        return classId;
    }

    public String getYearId() {
        return yearId;
    }

    public String getPenMac() {
        return penMac;
    }

    public int getPenSource() {
        return penSource;
    }

    public String getPenSourceName() {
        return penSourceName;
    }
}
