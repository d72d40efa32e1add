/*
 * Posts form-encoded requests to the course server and answers on the main thread. request adds
 * the common field and calls post; post encodes the fields and calls send; send runs the
 * connection on TaskExecutor; deliver turns the body into an SResponse and picks onSuccess or
 * onFailure. An encoding failure, a null body, a status other than 200 and an I/O error all go to
 * deliver with no content, so each ends as the disconnect message.
 */
package com.lansalix.support.http;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.lansalix.R;
import com.lansalix.SpeechApp;
import com.lansalix.model.CommonArgumentModel;
import com.lansalix.model.SResponse;
import com.lansalix.modules.account.manager.UserManager;
import com.lansalix.support.log.Logger;
import com.lansalix.support.task.TaskExecutor;
import com.lansalix.support.util.JsonHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Form requests to the course server; answers are SResponse envelopes.
 */
public class HttpClient {

    private static final HttpClient INSTANCE = new HttpClient();

    public static HttpClient getInstance() {
        return INSTANCE;
    }

    /**
     * The "common" field: who is asking (the login token) and from what.
     */
    public String getCommonParams() {
        // Built anew on each call, so the current login token goes with each request.
        CommonArgumentModel common = new CommonArgumentModel();
        common.token = UserManager.getToken();
        common.device = Build.MODEL;
        common.sysver = Build.VERSION.RELEASE;
        common.platform = "android";
        // A failed version lookup is only logged; appver stays as the model had it, and the other
        // fields still go out.
        try {
            SpeechApp app = SpeechApp.getInstance();
            common.appver = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
        } catch (Exception e) {
            Logger.log(e);
        }
        return JsonHelper.getInstance().toJson(common);
    }

    /**
     * A POST of the fields plus "common", for calls made on behalf of the user.
     */
    public static void request(String url, Map<String, String> params, HttpCallback callback) {
        // The caller's map is copied, so adding common leaves it unchanged; a common key of the
        // caller's own is replaced.
        Map<String, String> all = new HashMap<String, String>(params);
        all.put("common", getInstance().getCommonParams());
        post(url, all, callback);
    }

    /**
     * A POST of the fields as they are.
     */
    public static void post(String url, Map<String, String> params, HttpCallback callback) {
        try {
            send(url, "application/x-www-form-urlencoded; charset=UTF-8", formBody(params), callback);
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a standard charset, but this failure still reaches the callback, as a
            // network failure.
            deliver(null, callback);
        }
    }

    private static byte[] formBody(Map<String, String> params) throws UnsupportedEncodingException {
        StringBuilder body = new StringBuilder();
        // For example {a=1, b=x y} becomes a=1&b=x+y; a HashMap does not fix the order of the
        // fields, and a null value is sent as empty.
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (body.length() > 0) {
                body.append('&');
            }
            body.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
        }
        return body.toString().getBytes("UTF-8");
    }

    /**
     * Sends the body in the background and answers the callback on the main thread. A null body
     * (one that could not be built) fails like an unreachable server.
     */
    public static void send(final String url, final String contentType, final byte[] body, final HttpCallback callback) {
        if (body == null) {
            deliver(null, callback);
            return;
        }
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                String content = null;
                HttpURLConnection conn = null;
                try {
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    // A timeout throws an IOException, which is caught below and leaves content
                    // null.
                    conn.setConnectTimeout(15000);
                    conn.setReadTimeout(30000);
                    conn.setDoOutput(true);
                    conn.setRequestMethod("POST");
                    conn.setRequestProperty("Content-Type", contentType);
                    // Fixed-length mode sends body.length as the length instead of chunks, so the
                    // whole body must be written.
                    conn.setFixedLengthStreamingMode(body.length);
                    OutputStream out = conn.getOutputStream();
                    out.write(body);
                    out.close();
                    // Only a successful answer carries an envelope; anything else fails like an
                    // unreachable server.
                    int status = conn.getResponseCode();
                    InputStream in = status == HttpURLConnection.HTTP_OK ? conn.getInputStream() : null;
                    if (in != null) {
                        ByteArrayOutputStream buf = new ByteArrayOutputStream();
                        byte[] b = new byte[8192];
                        int n;
                        while ((n = in.read(b)) > 0) {
                            buf.write(b, 0, n);
                        }
                        in.close();
                        // Decoded as UTF-8 whatever charset the server declares.
                        content = buf.toString("UTF-8");
                    } else {
                        conn.disconnect();
                    }
                } catch (IOException e) {
                    Logger.log(e);
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
                deliver(content, callback);
            }
        });
    }

    private static void deliver(String content, final HttpCallback callback) {
        // Built before posting, on whichever thread called deliver; null content means no answer
        // at all.
        final SResponse response = content == null ? null : new SResponse(content);
        // A Handler on the main looper is made for each answer, so callbacks run on the UI thread
        // and, even when deliver is called from that thread, after the current work instead of
        // inside the caller.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (response == null) {
                    callback.onFailure(SpeechApp.getInstance().getString(R.string.err_net_disconnect));
                } else if (response.code == 0) {
                    callback.onSuccess(response);
                } else {
                    // msg is used when it has text, error otherwise.
                    callback.onFailure(TextUtils.isEmpty(response.msg) ? response.error : response.msg);
                }
            }
        });
    }
}
