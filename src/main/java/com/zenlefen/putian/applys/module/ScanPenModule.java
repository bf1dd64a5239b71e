/*
 * A second React Native bridge module over the same pen-library scan and connection operations.
 * Each of its four calls checks PermissionUtil.checkPermissionAndOpen first and returns silently
 * when that is false.
 */
package com.zenlefen.putian.applys.module;

import android.util.Log;

import com.syvovik.huiban.penlibrary.PenLibraryInit;
import com.syvovik.huiban.penlibrary.util.PermissionUtil;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

public class ScanPenModule extends ReactContextBaseJavaModule {
    private static final String TAG = "ScanPenModule";

    public ScanPenModule(ReactApplicationContext reactContext) {
        super(reactContext);

    }

    @ReactMethod
    public void scanWithBluetooth() {
        Log.e(TAG,"scanWithBluetooth: -没权限");

        if (!PermissionUtil.checkPermissionAndOpen()) {//若没有权限直接跳过
            return;
        } else {
            // Starts a scan only; no results are returned through this method.
            PenLibraryInit.getInstance().getPenInitUtils().scan();
        }
        Log.e(TAG,"scanWithBluetooth: -扫描");
    }

    @ReactMethod
    public void cancelScan(){
        if (!PermissionUtil.checkPermissionAndOpen()) {//若没有权限直接跳过
            return;
        } else {
            PenLibraryInit.getInstance().getPenInitUtils().cancelScan();

        }
        Log.e(TAG,"cancelScan");
    }

    @ReactMethod
    public void connectionPen(String macAddress){
        Log.e("connectPen", "connectPen: "+macAddress);
        if (!PermissionUtil.checkPermissionAndOpen()) {//若没有权限直接跳过
            return;
        } else {
            // Unlike PenConnectModule, which uses scanAndConnect, this calls connect directly with
            // the given address.
            PenLibraryInit.getInstance().getPenInitUtils().connect(macAddress);
        }
        Log.e(TAG,"connectPen:MAC:"+macAddress);
    }

    @ReactMethod
    public void disConnectPen(String macAddress){
        Log.e("disConnectPen", "disConnectPen: "+macAddress);

        if (!PermissionUtil.checkPermissionAndOpen()) {//若没有权限直接跳过
            return;
        } else {
            PenLibraryInit.getInstance().getPenInitUtils().disconnect(macAddress);
        }
        Log.e(TAG,"disConnectPen:MAC:"+macAddress);
    }

    @Override
    public String getName() {
        // A literal string, equal to the class's simple name, is the name JavaScript uses.
        return "ScanPenModule";
    }
}
