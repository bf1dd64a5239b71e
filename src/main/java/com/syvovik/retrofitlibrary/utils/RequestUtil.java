/*
 * Sends POST requests through Retrofit and OkHttp and delivers results through caller-supplied
 * callbacks. api() rebuilds the cached Retrofit instance whenever UrlManage's base URL string has
 * changed, so each request follows the latest address. Every public method enqueues asynchronously
 * and returns the Call so the caller can cancel it. Each Retrofit instance posts its callbacks
 * through a main-looper Handler, so callbacks may update UI directly.
 */
package com.syvovik.retrofitlibrary.utils;

import android.os.Handler;
import android.os.Looper;

import com.syvovik.retrofitlibrary.UrlManage;

import java.io.File;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.http.Body;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Url;

/**
 * 网络请求工具：Retrofit + OkHttp，每个请求都发往 UrlManage 最新的地址，回调在主线程
 */
public class RequestUtil {
    /**
     * One OkHttpClient shared by every rebuilt Retrofit, so connection pools and threads are
     * reused across base URL changes.
     */
    private static final OkHttpClient client = new OkHttpClient();
    private static Retrofit retrofit;

    interface Api {
        @FormUrlEncoded
        @POST
        Call<ResponseBody> postForm(@Url String method, @FieldMap Map<String, Object> fields);

        @POST
        Call<ResponseBody> postBody(@Url String method, @Body RequestBody body);

        @Multipart
        @POST
        Call<ResponseBody> postFile(@Url String method, @Part MultipartBody.Part file);
    }

    private static synchronized Api api() {
        // String comparison with UrlManage: the first call builds Retrofit, and any later change
        // of address builds a new one on the next request.
        if (retrofit == null || !retrofit.baseUrl().toString().equals(UrlManage.getBASE_URL())) {
            Handler mainHandler = new Handler(Looper.getMainLooper());
            retrofit = new Retrofit.Builder().baseUrl(UrlManage.getBASE_URL()).client(client)
                    .callbackExecutor(mainHandler::post).build();
        }
        // A new proxy is created on every call; it is cheap and binds to whichever Retrofit
        // instance is current.
        return retrofit.create(Api.class);
    }

    private static Call<ResponseBody> enqueue(Call<ResponseBody> call, Callback<ResponseBody> callback) {
        call.enqueue(callback);
        return call;
    }

    /**
     * 表单请求
     */
    public static Call<ResponseBody> askInternet(String method, Map<String, Object> map, Callback<ResponseBody> callback) {
        return enqueue(api().postForm(method, map), callback);
    }

    /**
     * json 请求，json 为空时不带内容
     */
    public static Call<ResponseBody> askInternet(String method, String json, Callback<ResponseBody> callback) {
        // A null json still sends an empty body with no content type, because the postBody method
        // needs a body.
        RequestBody body = json == null ? RequestBody.create(null, new byte[0])
                : RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
        return enqueue(api().postBody(method, body), callback);
    }

    /**
     * 上传图片
     */
    public static Call<ResponseBody> commitPicture(File file, Callback<ResponseBody> callback) {
        // "commitPicture" and "commitTxt" are path names relative to the base URL.
        return upload("commitPicture", file, "image/*", callback);
    }

    /**
     * 上传txt文件
     */
    public static Call<ResponseBody> commitTxt(File file, Callback<ResponseBody> callback) {
        return upload("commitTxt", file, "text/plain", callback);
    }

    private static Call<ResponseBody> upload(String method, File file, String type, Callback<ResponseBody> callback) {
        // The multipart field is named "file", and it carries the file's own name and the given
        // media type.
        MultipartBody.Part part = MultipartBody.Part.createFormData("file", file.getName(),
                RequestBody.create(MediaType.parse(type), file));
        return enqueue(api().postFile(method, part), callback);
    }
}
