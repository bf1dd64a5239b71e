/*
 * Application entry that starts the pen library with itself as both listener and notice handler
 * and sets the server address from a string resource. Pen and commit events become React Native
 * device events carrying JSON. A failed commit starts a main-thread timer that resends the current
 * student's failed pages every minute until none are left. The React context is set from outside
 * through setReactApplicationContext, and events emitted before that are dropped.
 */
package com.zenlefen.putian.applys;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.shell.MainReactPackage;
import com.syvovik.huiban.penlibrary.PenLibraryInit;
import com.syvovik.huiban.penlibrary.data.PenNotice;
import com.syvovik.huiban.penlibrary.db.bean.BookData;
import com.syvovik.huiban.penlibrary.util.OnNoticeListener;
import com.syvovik.huiban.penlibrary.util.OnPenListener;
import com.zenlefen.putian.applys.dialog.PenNoticeDialog;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 应用入口：启动笔库，把笔的事件发给 JavaScript，显示通知，失败的提交定时重传
 */
public class MainApplication extends Application implements ReactApplication, OnPenListener, OnNoticeListener {
    /**
     * 60 × 1000 = 60,000 ms between retry rounds.
     */
    private static final long FAIL_RETRY_MILLIS = 60 * 1000;
    /**
     * Main-looper handler, so failTask and its database query run on the main thread.
     */
    private static final Handler failHandler = new Handler(Looper.getMainLooper());
    private static ReactApplicationContext reactApplicationContext;
    /**
     * Guards startFailTimer so repeated failures do not stack extra scheduled runs.
     */
    private static boolean failTimerOn;

    /**
     * 失败定时器：重传当前学生提交失败的笔迹，直到没有失败的
     */
    private static final Runnable failTask = new Runnable() {
        @Override
        public void run() {
            // Each round re-reads the failed rows, so pages fixed meanwhile drop out. recommit is
            // asynchronous, and its failures call startFailTimer, which does nothing while
            // failTimerOn is still true; this round reschedules itself below.
            List<BookData> books = PenLibraryInit.getInstance().getDbManager().findFailBooks();
            if (books.isEmpty()) {
                stopFailTimer();
                return;
            }
            for (BookData bookData : books) {
                PenLibraryInit.getInstance().getPenInitUtils().recommit(bookData, false);
            }
            failHandler.postDelayed(this, FAIL_RETRY_MILLIS);
        }
    };

    private final ReactNativeHost mReactNativeHost = new ReactNativeHost(this) {
        @Override
        public boolean getUseDeveloperSupport() {
            // Developer support off: the JavaScript bundle is loaded from the app, not a
            // development server.
            return false;
        }

        @Override
        protected List<ReactPackage> getPackages() {
            return Arrays.asList(new MainReactPackage(), new AppReactPackage());
        }

        @Override
        protected String getJSMainModuleName() {
            return "index";
        }
    };

    @Override
    public ReactNativeHost getReactNativeHost() {
        return mReactNativeHost;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // PenLibraryInit is built with this object as Application and pen listener before the URL
        // is set, and before any activity exists.
        PenLibraryInit.getInstance(this, this).setOnNoticeListener(this);
        PenLibraryInit.updateUrl(getString(R.string.server_url));
    }

    public static void setReactApplicationContext(ReactApplicationContext context) {
        reactApplicationContext = context;
    }

    private static void startFailTimer() {
        if (!failTimerOn) {
            failTimerOn = true;
            failHandler.postDelayed(failTask, FAIL_RETRY_MILLIS);
        }
    }

    public static void stopFailTimer() {
        failTimerOn = false;
        failHandler.removeCallbacks(failTask);
    }

    /**
     * 以设备事件发给 JavaScript，数据为 json；还没有 React 上下文时丢弃
     */
    private void emit(String eventName, Object... keysAndValues) {
        if (reactApplicationContext == null) {
            return;
        }
        Map<String, Object> data = new LinkedHashMap<>();
        // Arguments alternate key then value, so their count must be even; emit("onPenBattery",
        // "battery", 80) yields the JSON {"battery":80}.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            data.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        // LinkedHashMap keeps the keys in argument order in the JSON string.
        reactApplicationContext.emitDeviceEvent(eventName, PenLibraryInit.getGson().toJson(data));
    }

    @Override
    public void onSdkState(boolean started, String msg) {
        emit("onSdkState", "started", started, "msg", msg);
    }

    @Override
    public void onPenFound(String name, String mac) {
        emit("onPenFound", "name", name, "mac", mac);
    }

    @Override
    public void onConnectState(String mac, boolean connected) {
        emit("onConnectState", "mac", mac, "connected", connected);
    }

    @Override
    public void onPenBattery(int battery) {
        emit("onPenBattery", "battery", battery);
    }

    @Override
    public void onCommitResult(BookData bookData, boolean success) {
        emit("onCommitResult", "id", bookData.id, "bookId", bookData.bookId, "bookPage", bookData.bookPage, "success", success);
        if (!success) {
            // Only failures start the timer; successes leave a running timer to stop itself once
            // no failed rows remain.
            startFailTimer();
        }
    }

    @Override
    public void onPenNotice(PenNotice penNotice) {
        // Built on the Activity set by MainActivity, so notices need that Activity to exist.
        PenNoticeDialog dialog = new PenNoticeDialog(PenLibraryInit.getmActivity(), android.R.style.Theme_Material_Light_Dialog_NoActionBar);
        dialog.setText(penNotice.getText(), penNotice.isSuccess() ? R.drawable.notice_success : R.drawable.notice_fail);
        dialog.show();
    }
}
