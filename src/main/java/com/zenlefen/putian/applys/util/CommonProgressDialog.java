/*
 * Horizontal progress bar that the user cannot dismiss; UpDataAPk feeds it percentages and closes
 * it when the download ends.
 */
package com.zenlefen.putian.applys.util;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 下载进度框，0 到 100
 */
public class CommonProgressDialog extends ProgressDialog {
    public CommonProgressDialog(Context context) {
        super(context);
        setTitle("正在下载");
        setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        setMax(100);
        setCancelable(false);
    }
}
