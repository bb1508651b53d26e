// Stand-in for the AndBase library's AbHttpUtil: real HTTP over java.net.HttpURLConnection on a
// background thread; the listener's onStart, onSuccess/onFailure and onFinish run on the main
// thread. GET appends the URL-encoded params to the url, POST sends them as a form body.
package com.ab.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class AbHttpUtil {

    private static AbHttpUtil instance;

    private static final Executor EXECUTOR = Executors.newFixedThreadPool(4, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "AbHttpUtil");
            t.setDaemon(true);
            return t;
        }
    });

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private int timeout = 10000;

    private AbHttpUtil() {
    }

    public static synchronized AbHttpUtil getInstance(Context context) {
        if (instance == null) {
            instance = new AbHttpUtil();
        }
        return instance;
    }

    /** Connect and read timeout in milliseconds. */
    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public void get(String url, AbStringHttpResponseListener listener) {
        request("GET", url, null, listener);
    }

    public void get(String url, AbRequestParams params, AbStringHttpResponseListener listener) {
        String query = params == null ? "" : params.getParamString();
        if (query.length() > 0) {
            if (url.endsWith("?") || url.endsWith("&")) {
                url = url + query;
            } else if (url.indexOf('?') >= 0) {
                url = url + "&" + query;
            } else {
                url = url + "?" + query;
            }
        }
        request("GET", url, null, listener);
    }

    public void post(String url, AbRequestParams params, AbStringHttpResponseListener listener) {
        request("POST", url, params == null ? "" : params.getParamString(), listener);
    }

    private void request(final String method, final String url, final String body,
            final AbStringHttpResponseListener listener) {
        final int requestTimeout = timeout;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onStart();
            }
        });
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                int status = 0;
                String content = null;
                Throwable error = null;
                HttpURLConnection conn = null;
                try {
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(requestTimeout);
                    conn.setReadTimeout(requestTimeout);
                    conn.setRequestMethod(method);
                    if (body != null) {
                        byte[] bytes = body.getBytes("UTF-8");
                        conn.setDoOutput(true);
                        conn.setRequestProperty("Content-Type",
                                "application/x-www-form-urlencoded; charset=UTF-8");
                        conn.setFixedLengthStreamingMode(bytes.length);
                        OutputStream out = conn.getOutputStream();
                        out.write(bytes);
                        out.close();
                    }
                    status = conn.getResponseCode();
                    InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
                    content = in == null ? "" : readAll(in);
                    if (status < 200 || status >= 300) {
                        error = new IOException("HTTP " + status + " " + conn.getResponseMessage());
                    }
                } catch (IOException e) {
                    error = e.getMessage() != null ? e : new IOException(e.toString(), e);
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
                final int fStatus = status;
                final String fContent = content;
                final Throwable fError = error;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (fError == null) {
                            listener.onSuccess(fStatus, fContent);
                        } else {
                            listener.onFailure(fStatus, fContent, fError);
                        }
                        listener.onFinish();
                    }
                });
            }
        });
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        try {
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
        } finally {
            in.close();
        }
        return out.toString("UTF-8");
    }
}
