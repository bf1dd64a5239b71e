/*
 * Checks the server for a newer app version, then downloads and installs it. checkUpdate reads the
 * data object's versionName, versionInfo and url, and it reports through OnCheckUpdateListener
 * only if versionName is numerically greater than the installed one. downloadAPK streams the file
 * on a background thread into files/update.apk. Progress and the final install step are posted
 * back through a main-looper handler, because the progress dialog and the install Intent need the
 * Activity from PenLibraryInit.
 */
package com.zenlefen.putian.applys.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.syvovik.huiban.penlibrary.PenLibraryInit;
import com.syvovik.huiban.penlibrary.PenRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 检查更新，下载并安装新版 apk
 */
public class UpDataAPk {
    private static final String TAG = "UpDataAPk";
    private static UpDataAPk upDataAPk;
    /**
     * Lets the download thread reach the main thread for dialog updates and the install Intent.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static synchronized UpDataAPk getInstance() {
        if (upDataAPk == null) {
            upDataAPk = new UpDataAPk();
        }
        return upDataAPk;
    }

    public void checkUpdate(final OnCheckUpdateListener listener) {
        PenRequest.getInstance().getAPKInfo(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // Any missing field, bad JSON or null body throws here; the catch logs it and
                    // neither listener method is called.
                    JsonObject data = JsonParser.parseString(response.body().string()).getAsJsonObject().getAsJsonObject("data");
                    String versionName = data.get("versionName").getAsString();
                    // Only a strictly greater version counts as new; equal or older calls
                    // onNewest.
                    if (compareVersion(versionName, AppUtils.getAppVersionName()) > 0) {
                        listener.onFindNewVersion(versionName, data.get("versionInfo").getAsString(), data.get("url").getAsString());
                    } else {
                        listener.onNewest();
                    }
                } catch (Exception e) {
                    Log.e(TAG, "checkUpdate: " + e.getMessage());
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e(TAG, "checkUpdate: " + t.getMessage());
            }
        });
    }

    /**
     * Compares dot-separated parts as integers, treating missing parts as 0: "1.10" vs "1.9" gives
     * 10 > 9, so positive; "1.2" vs "1.2.0" gives 0. A non-numeric part throws
     * NumberFormatException, which checkUpdate's catch absorbs.
     */
    private static int compareVersion(String a, String b) {
        String[] left = a.split("\\.");
        String[] right = b.split("\\.");
        for (int i = 0; i < Math.max(left.length, right.length); i++) {
            int diff = Integer.compare(i < left.length ? Integer.parseInt(left[i]) : 0, i < right.length ? Integer.parseInt(right[i]) : 0);
            if (diff != 0) {
                return diff;
            }
        }
        return 0;
    }

    /**
     * 下载 apk 到应用文件目录，显示进度，完成后打开安装
     */
    public void downloadAPK(final String url) {
        final Activity activity = PenLibraryInit.getmActivity();
        final CommonProgressDialog progressDialog = new CommonProgressDialog(activity);
        progressDialog.show();
        // Fixed name, so each download overwrites the previous file.
        final File apk = new File(activity.getFilesDir(), "update.apk");
        // HttpURLConnection blocks, so the download runs off the main thread.
        new Thread(() -> {
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                // -1 when the server sends no length; progress then stays 0 until the install
                // step.
                long total = conn.getContentLengthLong();
                try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(apk)) {
                    byte[] buffer = new byte[8192];
                    long done = 0;
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                        done += read;
                        // Multiplied as long before dividing, so large files do not overflow:
                        // 4,096 of 8,192 bytes gives 50.
                        final int progress = total > 0 ? (int) (done * 100 / total) : 0;
                        mainHandler.post(() -> progressDialog.setProgress(progress));
                    }
                }
                // Posted after the try block closes both streams, so the installer sees the
                // complete file.
                mainHandler.post(() -> {
                    progressDialog.dismiss();
                    install(activity, apk);
                });
            } catch (IOException e) {
                Log.e(TAG, "downloadAPK: " + e.getMessage());
                // On failure only the dialog closes; the user gets no other signal.
                mainHandler.post(progressDialog::dismiss);
            }
        }).start();
    }

    private void install(Activity activity, File apk) {
        // The authority is the package name plus ".fileprovider"; FileProvider resolves it only if
        // a provider with that authority is declared and its paths cover the files directory.
        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", apk);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // Lets the installer read the content URI, which it could not otherwise open.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(intent);
    }
}
