/*
 * Checks the Bluetooth prerequisites for pen scanning on the Activity held by PenLibraryInit. It
 * first requests any runtime permission not yet granted, then asks the user to turn Bluetooth on.
 * Each request returns false at once, because the answers come back later through the Activity's
 * result callbacks.
 */
package com.syvovik.huiban.penlibrary.util;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import com.syvovik.huiban.penlibrary.PenLibraryInit;

import java.util.ArrayList;
import java.util.List;

/**
 * 蓝牙权限检查
 */
public class PermissionUtil {
    /**
     * Same request code for the permission request and the enable-Bluetooth request.
     */
    private static final int REQUEST_CODE = 0x0101;

    /**
     * 权限都已授予且蓝牙已打开时返回 true，否则申请权限或请求打开蓝牙并返回 false
     */
    public static boolean checkPermissionAndOpen() {
        Activity activity = PenLibraryInit.getmActivity();
        // On API 31 and up, scanning and connecting need the Bluetooth runtime permissions; on
        // older versions, scanning needs fine location instead.
        String[] permissions = Build.VERSION.SDK_INT >= 31
                ? new String[]{Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT}
                : new String[]{Manifest.permission.ACCESS_FINE_LOCATION};
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            // Only permissions not yet granted are requested, so a partly granted set asks for the
            // rest alone.
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (!missing.isEmpty()) {
            // The caller must call again after the user answers; this call never waits.
            activity.requestPermissions(missing.toArray(new String[0]), REQUEST_CODE);
            return false;
        }
        BluetoothAdapter adapter = ((BluetoothManager) activity.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        // Covers both a device without an adapter and one with Bluetooth turned off.
        if (adapter == null || !adapter.isEnabled()) {
            activity.startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), REQUEST_CODE);
            return false;
        }
        return true;
    }
}
