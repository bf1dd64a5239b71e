/*
 * Process-wide helper, reached through getInstance, that shows a new-version dialog and opens a
 * video in the system player. setMap stores the context and arguments that startVideo reads, so
 * setMap must be called first or startVideo fails on null fields.
 */
package com.zenlefen.putian.applys.util;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableMap;
import com.syvovik.huiban.penlibrary.PenLibraryInit;

public class Utils {
    private static Utils utils;
    private ReactApplicationContext context;
    private ReadableMap map;

    /**
     * Lazily builds the single instance; synchronized so two first calls from different threads
     * cannot each create one.
     */
    public static synchronized Utils getInstance() {
        if (utils == null) {
            utils = new Utils();
        }
        return utils;
    }

    /**
     * 新版本提示框，确认后下载
     */
    public void buildNewVersionDialog(final UpDataAPk upDataAPk, String versionName, String versionInfo, final String url) {
        // Built on the activity the pen library holds; only the positive button calls downloadAPK,
        // the negative one just closes the dialog.
        new AlertDialog.Builder(PenLibraryInit.getmActivity())
                .setTitle("发现新版本")
                .setMessage("最新版: V" + versionName + "\n" + versionInfo)
                .setPositiveButton("更新", (dialog, which) -> upDataAPk.downloadAPK(url))
                .setNegativeButton("取消", null)
                .show();
    }

    public void setMap(ReactApplicationContext context, ReadableMap map) {
        this.context = context;
        this.map = map;
    }

    /**
     * 用系统播放器打开 map 中的 url
     */
    public void startVideo() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse(map.getString("url")), "video/*");
        // The React context is not an Activity, so startActivity needs NEW_TASK here.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
