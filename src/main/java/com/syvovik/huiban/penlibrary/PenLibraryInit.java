/*
 * Holds the pen library's shared state behind one lazily created instance: the application, an
 * optional activity, a Gson parser, a DbManager and a PenInitUtils built from the listener passed
 * to the first getInstance call. The two-argument getInstance must run before the no-argument one,
 * which otherwise returns null. initLoginBean either copies a JSON login record into the static
 * Constant fields and starts the pen SDK, or, for an empty string, clears drawings, updates commit
 * status in the database and resets those fields. Pen notices go out through an optional listener.
 */
package com.syvovik.huiban.penlibrary;

import android.app.Activity;
import android.app.Application;
import android.text.TextUtils;
import android.util.Log;

import com.syvovik.huiban.penlibrary.data.Constant;
import com.syvovik.huiban.penlibrary.data.PenNotice;
import com.syvovik.huiban.penlibrary.db.DbManager;
import com.syvovik.huiban.penlibrary.util.DrawUtil;
import com.syvovik.huiban.penlibrary.util.OnNoticeListener;
import com.syvovik.huiban.penlibrary.util.OnPenListener;
import com.syvovik.huiban.penlibrary.util.PenInitUtils;
import com.syvovik.retrofitlibrary.UrlManage;
import com.google.gson.Gson;

public class PenLibraryInit {
    /**
     * Static so that getmApplication works without holding the instance; only the constructor
     * assigns it.
     */
    private static Application mApplication;
    private static Activity mActivity;
    private static Gson gson;
    private static PenLibraryInit penLibraryInit;

    private DbManager dbManager;

    private PenInitUtils penInitUtils;

    /**
     * 笔回调
     */
    private OnPenListener onMPenListener;

    /**
     * Runs once, from the two-argument getInstance. The order matters because setPenInitUtils
     * reads mApplication and onMPenListener, which are both assigned above it.
     */
    private PenLibraryInit(Application application, OnPenListener onPenListener) {
        mApplication = application;
        this.onMPenListener = onPenListener;

        this.dbManager = DbManager.getInstance(mApplication);
        gson = new Gson();
        setPenInitUtils();//初始化笔工具类
    }

    /**
     * Static and independent of the singleton, so it can be called before getInstance.
     */
    public static void updateUrl(String baseUrl) {
        UrlManage.setBASE_URL(baseUrl, "1.0", 2);
        Log.e("PenLibraryInit", "setBASE_URL:" + baseUrl);
    }

    /**
     * 初始化
     */
    public static PenLibraryInit getInstance(Application application, OnPenListener onPenListener) {
        // Once the instance exists, the arguments of later calls are ignored, so a second listener
        // passed here never replaces the first.
        if (penLibraryInit == null) {
            penLibraryInit = new PenLibraryInit(application, onPenListener);
        }
        return penLibraryInit;
    }

    /**
     * 获取该对象，项目中使用
     */
    public static PenLibraryInit getInstance() {
        // Returns null until the two-argument getInstance has run.
        return penLibraryInit;
    }


    /**
     * 获取gson
     */
    public static Gson getGson() {
        // Creates a parser on demand when called before the constructor has set one.
        if (gson == null) {
            gson = new Gson();
        }
        return gson;
    }

    /**
     * 获取dbManager
     */
    public DbManager getDbManager() {
        return dbManager;
    }

    /**
     * 获取该sdk应用application
     */
    public static Application getmApplication() {
        return mApplication;
    }

    /**
     * 获取传入的Activity
     */
    public static Activity getmActivity() {
        return mActivity;
    }

    /**
     * 设置传入activity
     */
    public void setmActivity(Activity mActivity) {
        PenLibraryInit.mActivity = mActivity;
    }

    /**
     * 获取pen初始化工具类，用于初始化sdk及笔机链接,笔的控制
     */
    public PenInitUtils getPenInitUtils() {
        // Rebuilds the helper from the stored application and listener if it is missing.
        if (penInitUtils == null) {
            setPenInitUtils();
        }
        return penInitUtils;
    }

    /**
     * 设置sdk初始化对象
     */
    public void setPenInitUtils() {
        penInitUtils = PenInitUtils.getInstance(mApplication, onMPenListener);
    }

    /**
     * 获取绘制对象，项目中使用
     */
    public DrawUtil getDrawUtil() {
        // Goes through getPenInitUtils, so the helper is created on demand.
        return getPenInitUtils().getDrawUtil();
    }

    /**
     * SDK初始化
     */
    private void initSDK(int penFlag, byte[] appID) {
        getPenInitUtils().initSDK(penFlag, appID);
    }

    /**
     * 完成登陆信息的保存
     */
    public void initLoginBean(String loginBeanStr, byte[] appID) {
        // TextUtils.isEmpty treats null and "" alike, so both take the logout branch below.
        if (!TextUtils.isEmpty(loginBeanStr)) {
            // The parsed record is copied field by field into static Constant values that
            // PenRequest also reads; for example, the pen source becomes Constant.penType and then
            // selects the SDK in initSDK.
            LoginBean loginBean = gson.fromJson(loginBeanStr, LoginBean.class);
            Constant.stuId = loginBean.getStuId();
            Constant.stuName = loginBean.getStuName();
            Constant.stuClassId = loginBean.getClassId();
            Constant.yearId = loginBean.getYearId();
            Constant.penMac = loginBean.getPenMac();
            Constant.penType = loginBean.getPenSource();
            Constant.penSourceName = loginBean.getPenSourceName();
            //初始化笔
            initSDK(Constant.penType, appID);
        } else {
            //切换账号操作清除绘制信息并提交
            DrawUtil drawUtil = getInstance().getDrawUtil();
            if (drawUtil != null) {
                drawUtil.clearAll();
            }
            DbManager dbManager = getInstance().getDbManager();
            if (dbManager != null) {
                dbManager.updateBookCommitStatus();
            }
            Constant.stuId = "";
            Constant.stuName = "";
            Constant.stuClassId = "";
            Constant.yearId = "";
            Constant.penMac = "";
            // -1 marks that no pen type is set. PenRequest sends Constant.penType as penSource, so
            // requests made after logout carry -1.
            Constant.penType = -1;
            Constant.penSourceName = "";
        }
    }

    public OnPenListener getOnMPenListener() {
        return onMPenListener;
    }


    /**
     * Optional; sendPenNotice drops notices while this is null.
     */
    private OnNoticeListener onNoticeListener;

    /**
     * 设置通知回调
     */
    public void setOnNoticeListener(OnNoticeListener onNoticeListener) {
        this.onNoticeListener = onNoticeListener;
    }

    /**
     * 获取通知回调
     */
    public OnNoticeListener getOnNoticeListener() {
        return onNoticeListener;
    }

    public void sendPenNotice(PenNotice penNotice) {
        if (onNoticeListener != null) {
            onNoticeListener.onPenNotice(penNotice);
        }
    }
}
