/*
 * Callbacks PenInitUtils forwards from the pen SDK and from commit results; MainApplication
 * implements each by emitting a JavaScript event.
 */
package com.syvovik.huiban.penlibrary.util;

import com.syvovik.huiban.penlibrary.db.bean.BookData;

/**
 * 笔回调
 */
public interface OnPenListener {
    /**
     * SDK 启动结果，或 SDK 未启动时拒绝的操作
     */
    void onSdkState(boolean started, String msg);

    void onPenFound(String name, String mac);

    void onConnectState(String mac, boolean connected);

    void onPenBattery(int battery);

    void onCommitResult(BookData bookData, boolean success);
}
