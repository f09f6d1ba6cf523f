/*
 * Static HTTP helper that runs every backend call off the main thread and delivers the result back
 * on it. request reads the session token, builds an OkHttp request with a Gson-serialized JSON
 * body, parses the whole response with the caller's Type into an ApiResp, and posts onSuccess or
 * onError through a main-looper Handler. get, post, put and delete only fix the method. upload
 * builds a multipart form separately and returns only the stored file's url. The Gson instance,
 * client, thread pool and Handler are shared by all calls, and BASE is a public static field that
 * every request prefixes.
 */
package com.talderex.poetry.app;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 轻量 HTTP 客户端：OkHttp + Gson，约定响应外层 {@code {code,msg,data}}。
 * 请求在子线程执行，回调自动切回主线程；登录 token 经 {@code X-Token} 头携带。
 */
public class Api {

    /** 后端 API 地址；系统属性 api.base 可改指其它后端（如本机的后端替身）。 */
    public static String BASE = System.getProperty("api.base", "http://203.0.113.10:8080");

    /**
     * Media type for every JSON body; upload uses multipart instead.
     */
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static final Gson GSON = new Gson();
    /**
     * Connecting gives up after 10 seconds and reading after 25. A timeout ends up in the catch
     * block as a connection failure.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(25, TimeUnit.SECONDS)
            .build();
    /**
     * A cached pool starts threads as concurrent calls need them and reuses idle ones, so requests
     * do not queue behind each other.
     */
    private static final ExecutorService POOL = Executors.newCachedThreadPool();
    /**
     * Callbacks are posted here so callers can touch views directly inside onSuccess and onError.
     */
    private static final Handler UI = new Handler(Looper.getMainLooper());

    public interface Callback<T> {
        void onSuccess(T data);

        void onError(String msg);
    }

    /** 登录响应 data 的实体。 */
    public static class LoginResult {
        public String token;
        public User user;
    }

    /** 文件上传响应 data 的实体。 */
    public static class UploadResult {
        public String url;
    }

    /** 便捷构造 Map 请求体：{@code Api.body("name","x","role","男")}。 */
    public static Map<String, Object> body(Object... kv) {
        Map<String, Object> m = new HashMap<>();
        // Arguments are read as key/value pairs and keys are turned into strings. A trailing key
        // with no value is dropped, so body("a",1,"b") gives {a=1}, and a repeated key keeps its
        // last value.
        for (int i = 0; i + 1 < kv.length; i += 2) {
            m.put(String.valueOf(kv[i]), kv[i + 1]);
        }
        return m;
    }

    /**
     * 通用请求。{@code body} 为 null 且方法非 GET/DELETE 时发送 {@code {}}。
     *
     * @param respType 整个响应的 Type（ApiResp 外壳，可用 TypeToken 表达泛型，如 {@code ApiResp<List<Work>>}）
     */
    public static <T> void request(String method, String path, Object body, Type respType,
                                   Callback<T> cb) {
        // The token is read on the calling thread, before dispatch, so the request uses the
        // session as it was at call time.
        String token = Session.token();
        POOL.execute(() -> {
            try {
                Request.Builder rb = new Request.Builder().url(BASE + path);
                if (token != null && !token.isEmpty()) {
                    rb.header("X-Token", token);
                }
                RequestBody rBody = null;
                // OkHttp rejects a body on GET and requires one on POST and PUT. So GET and DELETE
                // with no body send none, while other methods fall back to "{}".
                if (body != null) {
                    rBody = RequestBody.create(GSON.toJson(body), JSON);
                } else if (!"GET".equals(method) && !"DELETE".equals(method)) {
                    rBody = RequestBody.create("{}", JSON);
                }
                rb.method(method, rBody);

                try (Response resp = CLIENT.newCall(rb.build()).execute()) {
                    // A missing body becomes "", which Gson parses to null, so r may be null
                    // below.
                    String text = resp.body() != null ? resp.body().string() : "";
                    // The response is parsed before the status check so a server msg can be shown
                    // for HTTP errors too.
                    ApiResp<?> r = GSON.fromJson(text, respType);
                    // Example: a 404 with no JSON body reports "请求失败 HTTP 404"; otherwise the
                    // server's msg is used.
                    if (!resp.isSuccessful()) {
                        fail(cb, r != null && r.msg != null ? r.msg : "请求失败 HTTP " + resp.code());
                        return;
                    }
                    // Success depends only on the HTTP status; ApiResp.code is not checked. data
                    // may be null when r or r.data is null.
                    @SuppressWarnings("unchecked")
                    T data = r != null ? (T) r.data : null;
                    UI.post(() -> cb.onSuccess(data));
                }
            } catch (Exception e) {
                // Any exception lands here, including a JSON parse failure, and is reported with
                // the exception's message.
                fail(cb, "网络连接失败：" + e.getMessage());
            }
        });
    }

    /**
     * Posts the error to the main thread, matching the success path.
     */
    private static <T> void fail(Callback<T> cb, String msg) {
        UI.post(() -> cb.onError(msg));
    }

    public static <T> void get(String path, Type t, Callback<T> cb) {
        request("GET", path, null, t, cb);
    }

    public static <T> void post(String path, Object body, Type t, Callback<T> cb) {
        request("POST", path, body, t, cb);
    }

    public static <T> void put(String path, Object body, Type t, Callback<T> cb) {
        request("PUT", path, body, t, cb);
    }

    public static <T> void delete(String path, Type t, Callback<T> cb) {
        request("DELETE", path, null, t, cb);
    }

    /** multipart 上传文件，成功回调文件访问路径。 */
    public static void upload(File file, Callback<String> cb) {
        POOL.execute(() -> {
            try {
                RequestBody part = RequestBody.create(file, MediaType.parse("application/octet-stream"));
                MultipartBody mp = new MultipartBody.Builder()
                        .setType(MultipartBody.FORM)
                        .addFormDataPart("file", file.getName(), part)
                        .build();
                Request.Builder rb = new Request.Builder().url(BASE + "/api/files/upload");
                // Unlike request, upload reads the token on the worker thread.
                String token = Session.token();
                if (token != null && !token.isEmpty()) {
                    rb.header("X-Token", token);
                }
                rb.post(mp);
                try (Response resp = CLIENT.newCall(rb.build()).execute()) {
                    String text = resp.body() != null ? resp.body().string() : "";
                    ApiResp<UploadResult> r = GSON.fromJson(text,
                            new TypeToken<ApiResp<UploadResult>>() {}.getType());
                    // An upload succeeds only with a 2xx status and a non-null data object;
                    // anything else reports the server msg or "上传失败".
                    if (!resp.isSuccessful() || r == null || r.data == null) {
                        fail(cb, r != null && r.msg != null ? r.msg : "上传失败");
                        return;
                    }
                    UI.post(() -> cb.onSuccess(r.data.url));
                }
            } catch (Exception e) {
                fail(cb, "上传失败：" + e.getMessage());
            }
        });
    }
}
