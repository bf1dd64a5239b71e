/*
 * Builds the library's network requests and keeps their Call objects so they can be cancelled
 * later. Each public method clears one shared parameter map, fills it, and passes it, a file or a
 * string to RequestUtil. It then stores the returned Call under a tag that equals the remote
 * method name. The map and the call table belong to the single lazily created instance and are
 * shared by every method, so a new request replaces an earlier one that has the same tag.
 */
package com.syvovik.huiban.penlibrary;

import android.text.TextUtils;
import android.util.Log;

import com.syvovik.huiban.penlibrary.data.Constant;
import com.syvovik.retrofitlibrary.utils.RequestUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;

/**
 * 请求对象
 */
public class PenRequest {
    /**
     * Reused by every request. Each method clears it first, so keys from an earlier request never
     * leak into the next one.
     */
    private Map<String, Object> map = new HashMap<>();
    /**
     * Holds one entry per tag. A repeated request overwrites the previous Call, so only the newest
     * one can still be cancelled by tag.
     */
    private Map<String, Call<ResponseBody>> callMap = new HashMap<>();


    private static PenRequest request;

    private PenRequest() {
    }

    /**
     * 获取request实例
     */
    public static PenRequest getInstance() {
        if (request == null) {
            request = new PenRequest();
        }
        return request;
    }

    /**
     * 获取最新的apk版本信息
     */
    public void getAPKInfo(Callback<ResponseBody> callback) {
        map.clear();
        map.put("soft", 5);
        putCall("getSoftVersionLastest", RequestUtil.askInternet("getSoftVersionLastest", map, callback));
    }

    /**
     * 获取pad绑定pen信息
     */
    public void getPenByUserId(String padId, Callback<ResponseBody> callback) {
        map.clear();
        map.put("userId", padId);
        // Reads the pen type saved at login, which is -1 after logout.
        map.put("penSource", Constant.penType);
        putCall("getPenByUserId", RequestUtil.askInternet("getPenByUserId", map, callback));
    }

    /**
     * 绑定pad与pen
     */
    public void bindPadAndPen(String padId, String penMac, Callback<ResponseBody> callback) {
        map.clear();
        // Colons are removed, so "AA:BB:CC" becomes "AABBCC"; a null or empty MAC is sent as
        // given.
        if (!TextUtils.isEmpty(penMac)) {
            penMac = penMac.replaceAll(":", "");
        }
        map.put("userId", padId);
        map.put("mac", penMac);
        map.put("penSource", Constant.penType);
        putCall("bindPadAndPen", RequestUtil.askInternet("bindPadAndPen", map, callback));
    }

    /**
     * 获取网页信息
     */
    public void getPaveMainById(String stuId, String bookPage, Callback<ResponseBody> callback) {
        map.clear();
        map.put("stuId", stuId);
        map.put("bookPage", bookPage);
        map.put("penSource", Constant.penType);
        putCall("getPaveMainById", RequestUtil.askInternet("getPaveMainById", map, callback));
    }

    /**
     * 提交学生作业答案
     */
    public void commitStuWorkAnswer(String params, Callback<ResponseBody> callback) {
        map.clear();
        // The map is cleared but not used here: the prepared params string goes to the String
        // overload of askInternet.
        putCall("commitStuWorkAnswer", RequestUtil.askInternet("commitStuWorkAnswer", params, callback));
    }

    /**
     * 提交笔迹数据
     */
    public void uploadPenWork(String trailAddress, String stuId, String bookPage, int penType, String bookId, Callback<ResponseBody> callback) {
        // Unlike the other requests, penSource comes from the argument rather than from
        // Constant.penType, and the book id is sent under the workId key.
        map.clear();
        map.put("trailAddress", trailAddress);
        map.put("stuId", stuId);
        map.put("bookPage", bookPage);
        map.put("penSource", penType);
        map.put("workId", bookId);
        for (String key : map.keySet()) {
            Log.e("uploadPenWork", "uploadPenWork:" + key + "--->" + map.get(key));
        }
        putCall("uploadPenWork", RequestUtil.askInternet("uploadPenWork", map, callback));
    }

    /**
     * 上传图片
     */
    public void commitPicture(File file, Callback<ResponseBody> callback) {
        map.clear();
        putCall("commitPicture", RequestUtil.commitPicture(file, callback));
    }

    /**
     * 上传txt文件
     */
    public void commitTxtFile(File file, Callback<ResponseBody> callback) {
        map.clear();
        putCall("commitTxtFile", RequestUtil.commitTxt(file, callback));
    }

    /**
     * 获取URL
     */
    public void getWebPath(Callback<ResponseBody> callback) {
        map.clear();
        // The cast to String selects the String overload of askInternet instead of the Map one,
        // passing null as the parameter string.
        putCall("getWebPath", RequestUtil.askInternet("getWebPath", (String) null, callback));
    }

    /**
     * 取消全部请求
     */
    public void cancelAllRequest() {
        // Calls that were already cancelled are skipped. The table is emptied afterwards, so later
        // cancelRequest calls find nothing.
        for (Call<ResponseBody> call : callMap.values()) {
            if (call != null) {
                if (!call.isCanceled()) {
                    call.cancel();
                }
            }
        }
        callMap.clear();
    }

    /**
     * 取消指定请求
     */
    public void cancelRequest(String tag) {
        // An unknown tag does nothing. A known tag is removed even if its Call was null or already
        // cancelled.
        if (callMap.containsKey(tag)) {
            Call<ResponseBody> call = callMap.get(tag);
            if (call != null) {
                if (!call.isCanceled()) {
                    call.cancel();
                }
            }
            callMap.remove(tag);
        }
    }

    private void putCall(String tag, Call<ResponseBody> call) {
        callMap.put(tag, call);
    }
}
