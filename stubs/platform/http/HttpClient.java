// Stand-in for the maker's HTTP library (platform.http): sends requests with okhttp3 and delivers envelopes to callbacks.
package platform.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import platform.http.callback.BaseCallback;
import platform.http.callback.ErrorHandler;
import platform.http.response.HttpResponse;

/**
 * Static entry points of the HTTP library. GET sends params as the query string, POST as a form
 * body, upload as multipart with each file under its map key. Every answer is a JSON envelope
 * {"code":0,"msg":"","data":...}; callbacks run on the main thread. A failure is offered to the
 * registered ErrorHandlers first; if none takes it, a non-empty msg is toasted.
 */
public final class HttpClient {

    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .build();

    private static final List<ErrorHandler> ERROR_HANDLERS = new CopyOnWriteArrayList<>();

    private static volatile Context appContext;

    private HttpClient() {
    }

    /** Keeps the application context, used for failure toasts. */
    public static void init(Context context) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * Adds a handler, asked in the order added. A handler of a class already registered takes
     * the place of the earlier one, so an app that starts again does not stack copies.
     */
    public static void addErrorHandler(ErrorHandler handler) {
        if (handler == null) {
            return;
        }
        for (ErrorHandler old : ERROR_HANDLERS) {
            if (old.getClass() == handler.getClass()) {
                ERROR_HANDLERS.remove(old);
            }
        }
        ERROR_HANDLERS.add(handler);
    }

    public static void get(String url, Map<String, String> headers, Map<String, String> params, BaseCallback cb) {
        HttpUrl parsed = HttpUrl.parse(url);
        if (parsed == null) {
            fail(cb, "Invalid url: " + url);
            return;
        }
        HttpUrl.Builder urlBuilder = parsed.newBuilder();
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                urlBuilder.addQueryParameter(e.getKey(), e.getValue());
            }
        }
        send(newRequest(urlBuilder.build().toString(), headers).get().build(), cb);
    }

    public static void post(String url, Map<String, String> headers, Map<String, String> params, BaseCallback cb) {
        if (HttpUrl.parse(url) == null) {
            fail(cb, "Invalid url: " + url);
            return;
        }
        FormBody.Builder body = new FormBody.Builder();
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                body.add(e.getKey(), e.getValue() == null ? "" : e.getValue());
            }
        }
        send(newRequest(url, headers).post(body.build()).build(), cb);
    }

    public static void upload(String url, Map<String, String> headers, Map<String, String> params,
                              Map<String, File> files, BaseCallback cb) {
        if (HttpUrl.parse(url) == null) {
            fail(cb, "Invalid url: " + url);
            return;
        }
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                body.addFormDataPart(e.getKey(), e.getValue() == null ? "" : e.getValue());
            }
        }
        int parts = params == null ? 0 : params.size();
        if (files != null) {
            for (Map.Entry<String, File> e : files.entrySet()) {
                File file = e.getValue();
                String type = URLConnection.guessContentTypeFromName(file.getName());
                MediaType mediaType = MediaType.parse(type != null ? type : "application/octet-stream");
                body.addFormDataPart(e.getKey(), file.getName(), RequestBody.create(mediaType, file));
                parts++;
            }
        }
        if (parts == 0) {
            // A multipart body needs at least one part.
            body.addFormDataPart("_", "");
        }
        send(newRequest(url, headers).post(body.build()).build(), cb);
    }

    private static Request.Builder newRequest(String url, Map<String, String> headers) {
        Request.Builder builder = new Request.Builder().url(url);
        if (headers != null) {
            for (Map.Entry<String, String> e : headers.entrySet()) {
                if (e.getKey() != null && e.getValue() != null) {
                    builder.header(e.getKey(), e.getValue());
                }
            }
        }
        return builder;
    }

    private static void send(Request request, final BaseCallback cb) {
        CLIENT.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                fail(cb, String.valueOf(e.getMessage() != null ? e.getMessage() : e));
            }

            @Override
            public void onResponse(Call call, Response response) {
                String body;
                try {
                    body = response.body() != null ? response.body().string() : "";
                } catch (IOException e) {
                    fail(cb, String.valueOf(e.getMessage() != null ? e.getMessage() : e));
                    return;
                } finally {
                    response.close();
                }
                handleBody(response.code(), body, cb);
            }
        });
    }

    /** Network thread: reads the envelope and parses data before switching to the main thread. */
    private static void handleBody(int status, String body, final BaseCallback cb) {
        final HttpResponse envelope = new HttpResponse();
        try {
            JSONObject json = JSON.parseObject(body);
            if (json == null || !json.containsKey("code")) {
                throw new IllegalStateException("No envelope in answer");
            }
            envelope.code = json.getIntValue("code");
            envelope.msg = json.getString("msg");
            Object data = json.get("data");
            envelope.data = data == null ? null : JSON.toJSONString(data);
        } catch (Exception e) {
            fail(cb, status >= 200 && status < 300 ? "Unreadable answer: " + e.getMessage() : "HTTP " + status);
            return;
        }
        if (envelope.code != 0) {
            deliverFailure(envelope, cb);
            return;
        }
        final Object parsed;
        try {
            parsed = cb == null ? null : cb.parseData(envelope.data);
        } catch (Exception e) {
            fail(cb, "Unreadable data: " + e.getMessage());
            return;
        }
        runOnMain(new Runnable() {
            @Override
            public void run() {
                if (cb != null) {
                    cb.deliverSuccess(envelope, parsed);
                }
            }
        });
    }

    private static void fail(BaseCallback cb, String msg) {
        deliverFailure(new HttpResponse(-1, msg, null), cb);
    }

    private static void deliverFailure(final HttpResponse response, final BaseCallback cb) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                boolean handled = false;
                for (ErrorHandler handler : ERROR_HANDLERS) {
                    if (handler.handleError(response.code, response.msg, response.data)) {
                        handled = true;
                        break;
                    }
                }
                if (!handled && !TextUtils.isEmpty(response.msg) && appContext != null) {
                    Toast.makeText(appContext, response.msg, Toast.LENGTH_SHORT).show();
                }
                if (cb != null) {
                    cb.deliverFailure(response);
                }
            }
        });
    }

    private static void runOnMain(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
