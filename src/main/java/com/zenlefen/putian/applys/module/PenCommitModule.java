/*
 * React Native bridge module over the pen library's local database. It lets JavaScript resend one
 * stored book record and read the list of sent records as JSON.
 */
package com.zenlefen.putian.applys.module;

import android.util.Log;

import com.syvovik.huiban.penlibrary.PenLibraryInit;
import com.syvovik.huiban.penlibrary.data.Constant;
import com.syvovik.huiban.penlibrary.db.bean.BookData;
import com.syvovik.huiban.penlibrary.db.bean.RecordBookData;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.google.gson.Gson;

import java.util.List;

public class PenCommitModule extends ReactContextBaseJavaModule {
    private static final String TAG = "PenCommitModule";

    public PenCommitModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        // JavaScript reaches this module as "PenCommitModule", its simple class name.
        return this.getClass().getSimpleName();
    }


    @ReactMethod
    public void reCommit(String stuid,String id,Callback callback) {
        Log.e(TAG,"reCommit:"+"stuId---"+stuid+"-----id--->"+id);

        // The record is looked up by the student id and record id pair.
        BookData bookData = PenLibraryInit.getInstance().getDbManager().findBookById(stuid, id);

        // The callback reports 1004 when no record exists and 2002 when one does. It fires before
        // the resend starts, so it reflects only the lookup and not the upload outcome.
        if (null == bookData) {
            callback.invoke(1004);
            Log.e(TAG,"reCommit:1004:1004");
            return;
        }else {
            callback.invoke(2002);
            Log.e(TAG,"reCommit:2002:2002");
        }
        //重传

        PenLibraryInit.getInstance().getPenInitUtils().recommit(bookData,true);
        Log.e(TAG,"reCommit:stuid:"+stuid+"---id:"+id+"-----bookData:"+bookData.toString());

    }

    //获取已传记录
    @ReactMethod
    public void getCommitRecord(Callback callback){
        List<RecordBookData> list = PenLibraryInit.getInstance().getDbManager().findRecordBook();
        // Gson serializes the list to a JSON array string, so an empty list reaches JavaScript as
        // "[]".
        String s = new Gson().toJson(list);
        callback.invoke(s);
        Log.e(TAG,"getCommitRecord:"+"stuid:"+Constant.stuId+"---callback:"+s);
    }

}
