/*
 * Single callback for a PenNotice; MainApplication implements it by showing a success or failure
 * dialog.
 */
package com.syvovik.huiban.penlibrary.util;

import com.syvovik.huiban.penlibrary.data.PenNotice;

/**
 * 通知回调
 */
public interface OnNoticeListener {
    void onPenNotice(PenNotice penNotice);
}
