/*
 * React Native bridge module exposing three calls to JavaScript. checkUpdate asks the UpDataAPk
 * singleton to look for a newer release and, when one is found, passes its version name,
 * description and download URL to the Utils singleton to build a dialog. getAppVersion returns the
 * installed version name through a callback. getImgWH fetches an image over HTTP to report its
 * pixel size.
 */
package com.zenlefen.putian.applys.module;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.zenlefen.putian.applys.util.AppUtils;
import com.zenlefen.putian.applys.util.CommonProgressDialog;
import com.zenlefen.putian.applys.util.OnCheckUpdateListener;
import com.zenlefen.putian.applys.util.UpDataAPk;
import com.zenlefen.putian.applys.util.Utils;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class CheckUpdateModule extends ReactContextBaseJavaModule {
    private static final String NAME = "CheckUpdateModule";
    private static final String TAG = "CheckUpdateModule";
    private Context context;
    public static final int INSTALL_APK_REQUESTCODE = 0x0037;
    private static final int GET_UNKNOWN_APP_SOURCES = 0x0016;
    private CommonProgressDialog mProgressDialog;
    private UpDataAPk mUpdateManager;

    public CheckUpdateModule(ReactApplicationContext reactContext) {
        super(reactContext);
        context = reactContext;
    }

    @ReactMethod
    public void checkUpdate() {
        Log.e(TAG, "checkUpdate: ");
        // The manager is stored in a field so that the anonymous listener below hands this same
        // instance to the dialog builder.
        mUpdateManager = UpDataAPk.getInstance();
        mUpdateManager.checkUpdate(new OnCheckUpdateListener() {
            @Override
            public void onFindNewVersion(String versionName, String versionInfo, String url) {
                Utils.getInstance().buildNewVersionDialog(mUpdateManager, versionName, versionInfo, url);
            }

            // JavaScript receives no signal when the app is already up to date, because this
            // method and checkUpdate itself invoke nothing back.
            @Override
            public void onNewest() {
            }
        });
    }

    @ReactMethod
    public void getAppVersion(Callback callback) {
        // The callback gets a single argument, the version name string.
        callback.invoke(AppUtils.getAppVersionName());
    }

    /**
     * Downloads and decodes the whole image only to read its size, then reports width and height
     * as two separate callback arguments, or none when the image can't be read.
     */
    @ReactMethod
    public void getImgWH(String imgUrl, Callback callback) {
        URL url = null;
        try {
            url = new URL(imgUrl);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            // Each failure before decoding calls the callback with no arguments, so JavaScript
            // must treat an empty call as "size unknown".
            callback.invoke();
            return;
        }

        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) url.openConnection();
        } catch (IOException e) {
            e.printStackTrace();
            callback.invoke();
            return;
        }
        conn.setDoInput(true);

        // A failed connect is only logged; getInputStream below then throws and takes the
        // empty-callback path.
        try {
            conn.connect();
        } catch (IOException e) {
            e.printStackTrace();
        }
        InputStream is = null;
        try {
            is = conn.getInputStream();
        } catch (IOException e) {
            e.printStackTrace();
            conn.disconnect();
            callback.invoke();
            return;
        }

        // decodeStream returns null when the bytes are not a decodable image, and a successful
        // decode holds the full bitmap in memory.
        Bitmap bmp = BitmapFactory.decodeStream(is);

        try {
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // 关闭连接
        conn.disconnect();

        // The stream and the connection are already released at this point, so this early return
        // leaks nothing.
        if (bmp == null) {
            callback.invoke();
            return;
        }

        int width = bmp.getWidth();
        int height = bmp.getHeight();

        // The pixel memory is freed as soon as the two dimensions are read, before control returns
        // to JavaScript.
        bmp.recycle();

        // For an 800 by 600 image, JavaScript receives (800, 600) as two numeric arguments.
        callback.invoke(width, height);
    }


    @Override
    public String getName() {
        return NAME;
    }
}
