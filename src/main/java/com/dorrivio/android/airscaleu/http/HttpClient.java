/*
 * Sends form POSTs asynchronously through one shared OkHttp client, so each HttpCallback is
 * invoked on an OkHttp thread. post and postFile prefix a relative path with ApiUrl.BASE_URL, or
 * use BASE_URL alone for a null path, while postDirect takes a full URL. Each body is a multipart
 * form whose "req" part is the parameter map as JSON, after version, timestamp and signature
 * entries are added to it.
 */
package com.dorrivio.android.airscaleu.http;

import com.dorrivio.android.airscaleu.utils.Tools;

import java.io.File;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.ConnectionPool;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.logging.HttpLoggingInterceptor;

public class HttpClient {

    /**
     * One client for every request, so connections are pooled; 60-second timeouts, and BASIC
     * logging of request and response lines.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(60, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .writeTimeout(60, TimeUnit.SECONDS)
            .addInterceptor(new HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BASIC))
            .connectionPool(new ConnectionPool())
            .build();

    private static HttpClient HTTP_CLIENT = new HttpClient();

    /**
     * Already made at class load; the null check only recreates it if the field is cleared.
     */
    public static HttpClient getInstance() {
        if (HTTP_CLIENT == null) {
            HTTP_CLIENT = new HttpClient();
        }
        return HTTP_CLIENT;
    }

    public void post(String url, Map<String, Object> data, HttpCallback CALLBACK) {
        // data needs non-null "object" and "action" values, or toString throws before anything is
        // sent.
        CALLBACK.setDebugInfo(data.get("object").toString(), data.get("action").toString());
        if (url == null) {
            url = ApiUrl.BASE_URL;
        } else {
            // The path is appended as is, so it needs its own leading slash: "/x" gives BASE_URL +
            // "/x".
            url = ApiUrl.BASE_URL + url;
        }
        Request request = new Request.Builder()
                .url(url)
                .post(assembleRequestParams(data))
                .build();
        CLIENT.newCall(request).enqueue(CALLBACK);
    }

    public void postFile(String url, Map<String, Object> data, File file, HttpCallback CALLBACK) {
        CALLBACK.setDebugInfo(data.get("object").toString(), data.get("action").toString());
        if (url == null) {
            url = ApiUrl.BASE_URL;
        } else {
            url = ApiUrl.BASE_URL + url;
        }
        Request request = new Request.Builder()
                .url(url)
                .post(assembleRequestParamsFile(data, file))
                .build();
        CLIENT.newCall(request).enqueue(CALLBACK);
    }

    public void postDirect(String url, Map<String, Object> data, HttpCallback CALLBACK) {
        // A null url returns without touching the callback, so neither onSuccess nor onFail ever
        // runs.
        if (url == null) {
            return;
        } else {
            CALLBACK.setDebugInfo(data.get("object").toString(), data.get("action").toString());
        }
        Request request = new Request.Builder()
                .url(url)
                .post(assembleRequestParams(data))
                .build();
        CLIENT.newCall(request).enqueue(CALLBACK);
    }

    private static MultipartBody assembleRequestParams(Map<String, Object> params) {
        String strEntity = "";
        if (params != null) {
            // These entries go into the caller's map, changing it. Timestamp is whole seconds,
            // e.g. 12345678 ms gives "12345", and the signature is Tools.md5 of that same string.
            params.put("version", "1.0");
            Long timestamp = System.currentTimeMillis() / 1000;
            params.put("timestamp", timestamp.toString());
            params.put("signature", Tools.md5(timestamp.toString()));
            strEntity = Tools.gson.toJson(params);
        }
        MultipartBody.Builder builder = new MultipartBody.Builder();
        builder.setType(MultipartBody.FORM);
        builder.addFormDataPart("req", strEntity);
        return builder.build();
    }

    private static MultipartBody assembleRequestParamsFile(Map<String, Object> params, File file) {
        String strEntity = "";
        if (params != null) {
            params.put("version", "1.0");
            Long timestamp = System.currentTimeMillis() / 1000;
            params.put("timestamp", timestamp.toString());
            params.put("signature", Tools.md5(timestamp.toString()));
            strEntity = Tools.gson.toJson(params);
        }
        MultipartBody.Builder builder = new MultipartBody.Builder();
        builder.setType(MultipartBody.FORM);
        // The file part precedes "req"; file must be non-null, and OkHttp reads it later, when the
        // request is written.
        builder.addFormDataPart("file", file.getName(), RequestBody.create(MediaType.parse("multipart/form-data"), file));
        builder.addFormDataPart("req", strEntity);
        return builder.build();
    }
}
