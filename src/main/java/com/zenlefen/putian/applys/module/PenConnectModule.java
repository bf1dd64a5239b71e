/*
 * React Native bridge module that sets up the pen library and drives Bluetooth scanning and
 * connection. initPen registers the React context with MainApplication, then hands the login JSON
 * and the license bytes to PenLibraryInit. Every other call first checks
 * PermissionUtil.checkPermissionAndOpen and returns silently when it is false, before its log
 * line.
 */
package com.zenlefen.putian.applys.module;

import android.text.TextUtils;
import android.util.Log;

import com.syvovik.huiban.penlibrary.PenLibraryInit;
import com.syvovik.huiban.penlibrary.util.PermissionUtil;
import com.zenlefen.putian.applys.MainApplication;
import com.zenlefen.putian.applys.MyLicense;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

public class PenConnectModule extends ReactContextBaseJavaModule {
    private static final String TAG = "PenConnectModule";

    public PenConnectModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        // JavaScript reaches this module as "PenConnectModule".
        return this.getClass().getSimpleName();
    }

    // 初始化笔
    @ReactMethod
    public void initPen(String loginJson,Callback callback ) {
        Log.e(TAG,"initPen:loginJson-->"+loginJson);
        // The context is registered before the library is initialised.
        MainApplication.setReactApplicationContext(getReactApplicationContext());
        // An empty or null login JSON stops MainApplication's fail timer, but initialisation still
        // proceeds with that value.
        if (TextUtils.isEmpty(loginJson)) {
            MainApplication.stopFailTimer();
        }
        PenLibraryInit.getInstance().initLoginBean(loginJson, MyLicense.getBytes());
        Log.e(TAG,"initPen: --bszh--证书----");
        // The callback always gets the fixed string "1.1.0", whatever initLoginBean did.
        callback.invoke("1.1.0");
        Log.e(TAG,"initPen:callback-->1.1.0");
    }

    @ReactMethod
    public void getPenBattery() {
        if (!PermissionUtil.checkPermissionAndOpen()) {//若没有权限直接跳过
            return;
        } else {
            PenLibraryInit.getInstance().getPenInitUtils().getPenBattery();
        }
        Log.e(TAG,"getPenBattery");
    }

    @ReactMethod
    public void scanPen() {
        if (!PermissionUtil.checkPermissionAndOpen()) {//若没有权限直接跳过
            return;
        } else {
            PenLibraryInit.getInstance().getPenInitUtils().scan();
        }
        Log.e(TAG,"scanPen");
    }

    @ReactMethod
    public void scanPenAndConnect(String macAddress) {
        if (!PermissionUtil.checkPermissionAndOpen()) {//若没有权限直接跳过
            return;
        } else {
            // This call and connectPen both go through scanAndConnect with the same address and
            // differ only in their logging.
            PenLibraryInit.getInstance().getPenInitUtils().scanAndConnect(macAddress);
        }
        Log.e(TAG,"scanPenAndConnect:MAC:"+macAddress);
    }

    @ReactMethod
    public void cancelScan() {
        if (!PermissionUtil.checkPermissionAndOpen()) {//若没有权限直接跳过
            return;
        } else {
            PenLibraryInit.getInstance().getPenInitUtils().cancelScan();

        }
        Log.e(TAG,"cancelScan");
    }

    @ReactMethod
    public void connectPen(String macAddress) {
        Log.e("connectPen", "connectPen: "+macAddress);
        if (!PermissionUtil.checkPermissionAndOpen()) {//若没有权限直接跳过
            return;
        } else {
            PenLibraryInit.getInstance().getPenInitUtils().scanAndConnect(macAddress);
        }
        Log.e(TAG,"connectPen:MAC:"+macAddress);
    }

    @ReactMethod
    public void disConnectPen(String macAddress) {

        Log.e("disConnectPen", "disConnectPen: "+macAddress);

        if (!PermissionUtil.checkPermissionAndOpen()) {//若没有权限直接跳过
            return;
        } else {
            // The address is passed through unchecked; an empty or null value goes straight to the
            // library.
            PenLibraryInit.getInstance().getPenInitUtils().disconnect(macAddress);
        }
        Log.e(TAG,"disConnectPen:MAC:"+macAddress);
    }
}
