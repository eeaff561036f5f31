/*
 * Checks network connectivity and writes bytes into files: an HTTP download with optional
 * percentage progress that stops on thread interruption, and a stream-to-file copy. The two static
 * directory fields are shared paths that nothing in this class reads.
 */
package com.neusoft.neuchild.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 网络状态与文件下载
 */
public class FileUtils {
    /** 图片缓存目录，由CacheManager初始化 */
    public static String imageDirectory;
    /** 书城封面目录，由CacheManager初始化 */
    public static String coverDir;

    /**
     * Gives the same result as isNetworkConnected.
     */
    public static boolean isNetworkAvailable(Context context) {
        return isNetworkConnected(context);
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager and no active network both count as offline.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * 下载文件到指定路径
     */
    public static void downloadFile(String url, String path)
            throws FileNotFoundException, IOException, InterruptedException {
        downloadFile(url, path, null);
    }

    /**
     * 下载文件到指定路径，并回调完成百分比
     */
    public static void downloadFile(String url, String path, ProgressCallback callback)
            throws FileNotFoundException, IOException, InterruptedException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(10000);
        // Any status other than 200, including redirects, is reported as FileNotFoundException
        // carrying the url.
        if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
            throw new FileNotFoundException(url);
        }
        // getContentLength returns -1 when the server sends no length, and then progress is never
        // reported.
        long total = conn.getContentLength();
        long done = 0;
        File file = new File(path);
        // The path must include a parent directory, because getParentFile() returns null for a
        // bare file name.
        file.getParentFile().mkdirs();
        InputStream in = conn.getInputStream();
        OutputStream out = new FileOutputStream(file);
        try {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                // Checked once per chunk, so a cancelling thread stops the download between reads;
                // Thread.interrupted() also clears the flag, and the partly written file stays on
                // disk.
                if (Thread.interrupted()) {
                    throw new InterruptedException();
                }
                out.write(buf, 0, n);
                done += n;
                if (callback != null && total > 0) {
                    // Example: 4096 of 16384 bytes done gives 4096*100/16384 = 25. Using long
                    // keeps done*100 from overflowing int on files above about 21 MB.
                    callback.onProgress((int) (done * 100 / total));
                }
            }
        } finally {
            // Closes the file, then the response stream and the connection, even after an
            // exception or interrupt.
            out.close();
            in.close();
            conn.disconnect();
        }
    }

    /**
     * 路径末尾补上目录分隔符
     */
    public static String appendDirSeparator(String path) {
        // Example: "/sdcard/a" becomes "/sdcard/a/", while "/sdcard/a/" is returned unchanged.
        return path.endsWith(File.separator) ? path : path + File.separator;
    }

    /** 复制文件（目标目录不存在时创建） */
    public static void copyFile(String from, String to) throws java.io.IOException {
        // Opens the source and lets the stream overload copy and close it; a missing source throws
        // FileNotFoundException before the target is touched.
        copyFile(new java.io.FileInputStream(from), to);
    }

    /** 复制流的内容到文件（目标目录不存在时创建），复制后关闭流 */
    public static void copyFile(java.io.InputStream in, String to) throws java.io.IOException {
        java.io.File target = new java.io.File(to);
        // The parent is null for a bare relative name, which is then written relative to the
        // working directory.
        if (target.getParentFile() != null) {
            target.getParentFile().mkdirs();
        }
        java.io.OutputStream out = new java.io.FileOutputStream(target);
        try {
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
        } finally {
            // Both streams are closed here, including the input stream the caller passed in.
            in.close();
            out.close();
        }
    }
}
