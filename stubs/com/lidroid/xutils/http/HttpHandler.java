// Stand-in for xUtils 2 (com.lidroid.xutils.http.HttpHandler), which no registry serves:
// a download running on its own thread; callbacks are posted to the main looper.
package com.lidroid.xutils.http;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpHandler<T> {
    private volatile boolean cancelled;
    private final Handler main = new Handler(Looper.getMainLooper());

    private HttpHandler() {
    }

    public void cancel() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    @SuppressWarnings("unchecked")
    public static HttpHandler<File> start(final String url, final String target, final boolean autoResume,
                                      final RequestCallBack<File> callBack) {
        final HttpHandler<File> handler = new HttpHandler<File>();
        // Each download runs on a plain new thread and never calls onStart, unlike xUtils.
        new Thread() {
            @Override
            public void run() {
                final File file = new File(target);
                try {
                    long done = autoResume && file.exists() ? file.length() : 0;
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    if (done > 0) {
                        conn.setRequestProperty("Range", "bytes=" + done + "-");
                    }
                    int code = conn.getResponseCode();
                    if (code != 200 && code != 206) {
                        throw new HttpException("HTTP " + code);
                    }
                    if (code == 200) {
                        done = 0;
                    }
                    final long total = done + conn.getContentLength();
                    if (file.getParentFile() != null) {
                        file.getParentFile().mkdirs();
                    }
                    RandomAccessFile out = new RandomAccessFile(file, "rw");
                    out.setLength(done);
                    out.seek(done);
                    InputStream in = conn.getInputStream();
                    byte[] b = new byte[8192];
                    int n;
                    // onLoading is posted for every chunk read, while xUtils limits these updates
                    // to the callback's rate.
                    while (!handler.cancelled && (n = in.read(b)) != -1) {
                        out.write(b, 0, n);
                        done += n;
                        final long current = done;
                        handler.main.post(new Runnable() {
                            public void run() {
                                callBack.onLoading(total, current, false);
                            }
                        });
                    }
                    in.close();
                    out.close();
                    // A cancelled download ends with no callback at all, whereas xUtils calls
                    // onCancelled.
                    if (handler.cancelled) {
                        return;
                    }
                    handler.main.post(new Runnable() {
                        public void run() {
                            callBack.onSuccess(new ResponseInfo<File>(file));
                        }
                    });
                } catch (final Exception e) {
                    handler.main.post(new Runnable() {
                        public void run() {
                            callBack.onFailure(e instanceof HttpException ? (HttpException) e
                                    : new HttpException(String.valueOf(e.getMessage())), String.valueOf(e.getMessage()));
                        }
                    });
                }
            }
        }.start();
        return handler;
    }
}
