// Stand-in for xUtils 2's HttpUtils: send(POST, url, params, callback) uploads the params as a
// real multipart/form-data body over java.net.HttpURLConnection on a background thread,
// reporting onStart, onLoading(total, current, true) while the body goes out, then onSuccess
// with the answer's text (2xx) or onFailure, all on the main thread.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class HttpUtils {

    private static final Executor EXECUTOR = Executors.newFixedThreadPool(3, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "HttpUtils");
            t.setDaemon(true);
            return t;
        }
    });

    private static final int TIMEOUT = 15000;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public void send(final HttpRequest.HttpMethod method, final String url,
            final RequestParams params, final RequestCallBack<String> callBack) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onStart();
            }
        });
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                String content = null;
                HttpException error = null;
                HttpURLConnection conn = null;
                try {
                    String boundary = "----xutils" + Long.toHexString(System.nanoTime());
                    List<RequestParams.FilePart> parts = params == null
                            ? new ArrayList<RequestParams.FilePart>() : params.getFileParts();
                    List<byte[]> heads = new ArrayList<byte[]>();
                    long total = 0;
                    for (RequestParams.FilePart part : parts) {
                        byte[] head = ("--" + boundary + "\r\n"
                                + "Content-Disposition: form-data; name=\"" + part.name
                                + "\"; filename=\"" + part.file.getName() + "\"\r\n"
                                + "Content-Type: " + part.mimeType + "\r\n\r\n").getBytes("UTF-8");
                        heads.add(head);
                        total += head.length + part.file.length() + 2;
                    }
                    byte[] tail = ("--" + boundary + "--\r\n").getBytes("UTF-8");
                    total += tail.length;

                    conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(TIMEOUT);
                    conn.setReadTimeout(TIMEOUT);
                    conn.setRequestMethod(method.name());
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
                    conn.setFixedLengthStreamingMode(total);
                    OutputStream out = conn.getOutputStream();
                    long current = 0;
                    byte[] buf = new byte[32 * 1024];
                    for (int i = 0; i < parts.size(); i++) {
                        out.write(heads.get(i));
                        current += heads.get(i).length;
                        InputStream in = new FileInputStream(parts.get(i).file);
                        try {
                            int n;
                            while ((n = in.read(buf)) != -1) {
                                out.write(buf, 0, n);
                                current += n;
                                postLoading(callBack, total, current);
                            }
                        } finally {
                            in.close();
                        }
                        out.write("\r\n".getBytes("UTF-8"));
                        current += 2;
                    }
                    out.write(tail);
                    current += tail.length;
                    out.close();
                    postLoading(callBack, total, current);

                    int status = conn.getResponseCode();
                    InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
                    content = in == null ? "" : readAll(in);
                    if (status < 200 || status >= 300) {
                        error = new HttpException("HTTP " + status, null);
                    }
                } catch (IOException e) {
                    error = new HttpException(String.valueOf(e.getMessage()), e);
                    content = e.toString();
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
                final String fContent = content;
                final HttpException fError = error;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (fError == null) {
                            callBack.onSuccess(new ResponseInfo<String>(fContent));
                        } else {
                            callBack.onFailure(fError, fContent);
                        }
                    }
                });
            }
        });
    }

    private void postLoading(final RequestCallBack<String> callBack, final long total, final long current) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onLoading(total, current, true);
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
