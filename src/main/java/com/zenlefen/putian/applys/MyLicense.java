/*
 * Holds the license content as UTF-8 bytes, encoded once when the class loads; every call returns
 * that same array.
 */
package com.zenlefen.putian.applys;

import java.nio.charset.StandardCharsets;

/**
 * @usage 证书统一保存类
 */
public final class MyLicense {

    // 证书内容（XML），需替换为实际证书
    private static final byte[] BYTES = "<LICENSE_XML_PLACEHOLDER>".getBytes(StandardCharsets.UTF_8);

    public static final byte[] getBytes() {
        return BYTES;
    }
}
