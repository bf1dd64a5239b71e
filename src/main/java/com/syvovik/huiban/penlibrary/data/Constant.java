/*
 * Process-wide mutable login state. DbManager filters its queries by stuId, and DrawUtil stamps
 * each saved page with stuId and penType.
 */
package com.syvovik.huiban.penlibrary.data;

/**
 * 当前登录学生及笔的信息
 */
public class Constant {
    public static String stuId = "";
    public static String stuName = "";
    public static String stuClassId = "";
    public static String yearId = "";
    public static String penMac = "";
    public static String penSourceName = "";
    public static int penType = -1;
}
