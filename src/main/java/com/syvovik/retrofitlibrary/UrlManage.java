/*
 * Holds the one static server base URL; RequestUtil reads it before each request to decide whether
 * to rebuild Retrofit.
 */
package com.syvovik.retrofitlibrary;

/**
 * 服务器地址管理
 */
public class UrlManage {
    private static String BASE_URL;

    /**
     * 设置服务器地址，之后的请求都发往它；version 和 type 不影响地址
     */
    public static void setBASE_URL(String baseUrl, String version, int type) {
        BASE_URL = baseUrl;
    }

    public static String getBASE_URL() {
        return BASE_URL;
    }
}
