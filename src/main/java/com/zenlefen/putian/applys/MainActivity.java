/*
 * React Native activity that loads the JavaScript component registered as "applys". On creation it
 * hands itself to PenLibraryInit, where PermissionUtil, UpDataAPk and notice dialogs fetch it.
 */
package com.zenlefen.putian.applys;

import android.os.Bundle;

import com.facebook.react.ReactActivity;
import com.syvovik.huiban.penlibrary.PenLibraryInit;

public class MainActivity extends ReactActivity {
    @Override
    protected String getMainComponentName() {
        return "applys";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 对话框及权限申请需要 Activity
        PenLibraryInit.getInstance().setmActivity(this);
    }
}
