/*
 * Outcome of an update check: a newer version with its notes and download URL, or already up to
 * date.
 */
package com.zenlefen.putian.applys.util;

/**
 * 检查更新回调
 */
public interface OnCheckUpdateListener {
    void onFindNewVersion(String versionName, String versionInfo, String url);

    void onNewest();
}
