/*
 * Bridges the pen SDK, the page buffer and the upload service. SDK callbacks arrive on this
 * object: discovery, connection and battery events go straight to OnPenListener, and dots go to
 * DrawUtil. Control methods report only a refused call. recommit chains two server requests
 * through CommitStep, and a failure at any point ends in commitResult. That method writes the
 * row's final status to DbManager before telling the listener.
 */
package com.syvovik.huiban.penlibrary.util;

import android.app.Application;
import android.util.Log;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.syvovik.huiban.penlibrary.PenLibraryInit;
import com.syvovik.huiban.penlibrary.PenRequest;
import com.syvovik.huiban.penlibrary.data.PenNotice;
import com.syvovik.huiban.penlibrary.db.DbManager;
import com.syvovik.huiban.penlibrary.db.bean.BookData;

import java.io.File;

import okhttp3.ResponseBody;
import pensdk.PenSdk;
import pensdk.PenSdkCallback;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 笔 SDK 的初始化、笔的控制及笔迹提交；SDK 的回调转给 OnPenListener，笔迹点转给 DrawUtil
 */
public class PenInitUtils implements PenSdkCallback {
    private static final String TAG = "PenInitUtils";
    /**
     * Single shared instance; DrawUtil holds a reference back to it for uploads.
     */
    private static PenInitUtils penInitUtils;
    private final Application application;
    private final OnPenListener onPenListener;
    private final DrawUtil drawUtil;
    private final PenSdk penSdk = PenSdk.getInstance();

    private PenInitUtils(Application application, OnPenListener onPenListener) {
        this.application = application;
        this.onPenListener = onPenListener;
        // DrawUtil gets this instance so a saved page can call recommit without going through
        // getInstance.
        this.drawUtil = new DrawUtil(application, this);
    }

    /**
     * Only the first call's application and listener are kept; arguments on later calls are
     * ignored.
     */
    public static synchronized PenInitUtils getInstance(Application application, OnPenListener onPenListener) {
        if (penInitUtils == null) {
            penInitUtils = new PenInitUtils(application, onPenListener);
        }
        return penInitUtils;
    }

    public DrawUtil getDrawUtil() {
        return drawUtil;
    }

    /**
     * 把笔的类型和证书交给 SDK
     */
    public void initSDK(int penFlag, byte[] appID) {
        // penFlag and the certificate bytes go to the SDK unchanged; this object is registered as
        // the SDK callback, and the outcome is always reported through onSdkState.
        boolean started = penSdk.init(application, penFlag, appID, this);
        onPenListener.onSdkState(started, started ? "SDK已启动" : "SDK证书未通过");
    }

    public void scan() {
        // The SDK control calls return whether the request was accepted; their results arrive
        // later through the callbacks below.
        answer(penSdk.startScan());
    }

    public void cancelScan() {
        answer(penSdk.stopScan());
    }

    public void scanAndConnect(String mac) {
        answer(penSdk.scanAndConnect(mac));
    }

    public void connect(String mac) {
        answer(penSdk.connect(mac));
    }

    public void disconnect(String mac) {
        answer(penSdk.disconnect(mac));
    }

    public void getPenBattery() {
        answer(penSdk.requestBattery());
    }

    /**
     * Only a refusal is reported, as onSdkState(false, ...); an accepted call stays silent here.
     */
    private void answer(boolean accepted) {
        if (!accepted) {
            onPenListener.onSdkState(false, "SDK未启动");
        }
    }

    @Override
    public void onPenFound(String name, String mac) {
        onPenListener.onPenFound(name, mac);
    }

    @Override
    public void onConnectState(String mac, boolean connected) {
        onPenListener.onConnectState(mac, connected);
    }

    @Override
    public void onBattery(int percent) {
        onPenListener.onPenBattery(percent);
    }

    @Override
    public void onDot(int bookId, int pageId, float x, float y, int force) {
        // Runs on whatever thread the SDK delivers dots on; DrawUtil's synchronized addDot
        // serializes them.
        drawUtil.addDot(bookId, pageId, x, y, force);
    }

    /**
     * 上传笔迹文件，再提交笔迹；userAsked 为 true 时（用户重传）发出结果通知
     */
    public void recommit(final BookData bookData, final boolean userAsked) {
        // Step one uploads the page file; its answer's "data" string is passed to step two, which
        // submits the work with the student, page, pen type and book. Each step is a CommitStep,
        // so either failing ends the chain as failed.
        PenRequest.getInstance().commitTxtFile(new File(bookData.path), new CommitStep(bookData, userAsked) {
            @Override
            void next(JsonObject answer) {
                PenRequest.getInstance().uploadPenWork(answer.get("data").getAsString(), bookData.stuId, bookData.bookPage,
                        bookData.penType, bookData.bookId, new CommitStep(bookData, userAsked) {
                            @Override
                            void next(JsonObject answer) {
                                // Reached only when both requests answered code 200.
                                commitResult(bookData, true, userAsked);
                            }
                        });
            }
        });
    }

    private void commitResult(BookData bookData, boolean success, boolean userAsked) {
        // Order matters: the row is updated before listeners run, so a failure seen by
        // MainApplication already shows in findFailBooks for the retry timer.
        bookData.status = success ? BookData.STATUS_COMMITTED : BookData.STATUS_FAILED;
        DbManager.getInstance(application).updateStatus(bookData);
        onPenListener.onCommitResult(bookData, success);
        if (userAsked) {
            // Only user-requested resends produce a dialog; timer and first-time uploads stay
            // silent.
            PenLibraryInit.getInstance().sendPenNotice(new PenNotice(success, success ? "重传成功" : "重传失败"));
        }
    }

    /**
     * 提交的一步：服务器答 code 200 时走下一步，否则提交失败
     */
    private abstract class CommitStep implements Callback<ResponseBody> {
        /**
         * Non-static inner class so both outcomes can call the outer commitResult with the page
         * and flag captured at construction.
         */
        private final BookData bookData;
        private final boolean userAsked;

        CommitStep(BookData bookData, boolean userAsked) {
            this.bookData = bookData;
            this.userAsked = userAsked;
        }

        abstract void next(JsonObject answer);

        @Override
        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
            JsonObject answer = null;
            try {
                // Retrofit gives a null body for non-2xx HTTP replies; that, unreadable text or
                // non-object JSON is caught and leaves answer null, which counts as failure.
                answer = JsonParser.parseString(response.body().string()).getAsJsonObject();
            } catch (Exception e) {
                Log.e(TAG, "commit: " + e.getMessage());
            }
            // Only a JSON "code" of exactly 200 advances; any other code, including other
            // 2xx-style values, marks the page failed.
            if (answer != null && answer.get("code").getAsInt() == 200) {
                next(answer);
            } else {
                commitResult(bookData, false, userAsked);
            }
        }

        @Override
        public void onFailure(Call<ResponseBody> call, Throwable t) {
            // Network or conversion failures from Retrofit take the same failed path as a bad
            // answer.
            commitResult(bookData, false, userAsked);
        }
    }
}
