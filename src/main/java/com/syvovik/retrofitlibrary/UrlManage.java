package com.syvovik.retrofitlibrary;

/**
 * 服务器地址管理
 */
public class UrlManage {
    private static String BASE_URL;
    private static String VERSION;
    private static int TYPE;

    /**
     * 设置服务器地址，之后的请求都发往它
     */
    public static void setBASE_URL(String baseUrl, String version, int type) {
        BASE_URL = baseUrl;
        VERSION = version;
        TYPE = type;
    }

    public static String getBASE_URL() {
        return BASE_URL;
    }
}
