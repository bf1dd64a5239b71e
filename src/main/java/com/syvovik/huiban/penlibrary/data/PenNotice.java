/*
 * Immutable outcome flag and message. PenInitUtils builds one after a user-requested resend, and
 * MainApplication shows it in a dialog.
 */
package com.syvovik.huiban.penlibrary.data;

/**
 * 通知：成功或失败，及其文案
 */
public class PenNotice {
    private final boolean success;
    private final String text;

    public PenNotice(boolean success, String text) {
        this.success = success;
        this.text = text;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getText() {
        return text;
    }
}
