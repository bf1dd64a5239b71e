/*
 * Reads the installed app's version name through the Application held by PenLibraryInit and
 * returns an empty string if the package lookup fails. UpDataAPk compares the server's version
 * against this value.
 */
package com.zenlefen.putian.applys.util;

import android.app.Application;
import android.content.pm.PackageManager;

import com.syvovik.huiban.penlibrary.PenLibraryInit;

public class AppUtils {
    /**
     * 获取应用版本名
     */
    public static String getAppVersionName() {
        Application application = PenLibraryInit.getmApplication();
        try {
            return application.getPackageManager().getPackageInfo(application.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
