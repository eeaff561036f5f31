/*
 * Publishes a class-circle post on a background thread. Each picture is read from disk,
 * Base64-encoded and posted to the picture upload address. The returned URLs are joined with "|"
 * and sent with the text to the publish address, and the new post's id comes back through the
 * callback. publish registers an UploadTask in the static tasks map under a rising id and starts
 * its thread; cancel looks the task up there, and deliver removes it just before the final
 * callback. Cancellation only counts until the task first calls finish(). Progress, upload URLs
 * and the result are posted to the main looper in the order they happen.
 */
package com.neusoft.neuchild.xuetang.response;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.neusoft.neuchild.net.RankRequest;
import com.neusoft.neuchild.utils.LogUtil;
import com.neusoft.neuchild.xuetang.common.RoleType;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 发表班级圈动态：先逐张上传图片，再提交正文和图片地址，返回新动态的 id。
 * 上传进度按每一部分（每张图片、正文）报告；请求可按 id 取消。
 */
public class MomentService {
    private static final String TAG = MomentService.class.getSimpleName();
    /**
     * Static, so ids are unique across every MomentService instance: the first publish gets 1, the
     * next 2, and so on.
     */
    private static final AtomicInteger nextId = new AtomicInteger(1);
    /**
     * Tasks still in flight, keyed by request id; every access locks on the map itself, because
     * the worker threads and the caller of cancel touch it.
     */
    private static final Map<Integer, UploadTask> tasks = new HashMap<Integer, UploadTask>();

    private final Context context;
    /**
     * Every callback except onStart runs on the main thread through this handler, and posts
     * without delay keep their order, so progress events always arrive before the final result.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Sent as the "type" form value through toString, so the constant's name is what the server
     * receives.
     */
    public enum PublishContentType {
        NONE, TEXT_ONLY, PIC
    }

    public interface UploadCallback {
        void onStart();

        /**
         * Receives the boxed int taken from "informations_id".
         */
        void onSuccess(Object momentId);

        void onCancel();

        void onFailure(int code, String msg);

        /**
         * Counts bytes of one request body, so the count restarts at zero for each picture and
         * again for the text post.
         */
        void onProgress(long transfered, long total);

        /**
         * Called once per uploaded picture with the URL the server returned.
         */
        void onUploadKey(String key);
    }

    /** 发表作文动态的回调（MomentApi 的名字） */
    public interface PublishCallback {
        void onStart();

        void onSuccess(Object result);

        void onFinish();

        void onError(int errorCode, String errorMsg);

        void onProgress(long completed, long total);

        void onMessage(String message);
    }

    public MomentService(Context context) {
        this.context = context;
    }

    /**
     * @return 请求 id（用于取消）
     */
    public int publish(RoleType role, int userId, PublishContentType type, String compositionId, String text,
                       String[] pics, UploadCallback callback) {
        // The task keeps every argument; pics may be null, and then only the text post is sent.
        final UploadTask task = new UploadTask(nextId.getAndIncrement(), role, userId, type, compositionId, text, pics,
                callback);
        // Registered before the thread starts, so a cancel issued right after publish returns can
        // still find the task.
        synchronized (tasks) {
            tasks.put(task.id, task);
        }
        // Runs synchronously on the calling thread, before the worker exists.
        callback.onStart();
        new Thread(task, "moment-upload-" + task.id).start();
        return task.id;
    }

    /** 取消未完成的发表：成功 0，请求已结束或不存在 1 */
    public void cancel(int requestId, RankRequest.RankCallback callback) {
        UploadTask task;
        synchronized (tasks) {
            task = tasks.get(requestId);
        }
        // task.cancel() is false once the worker has called finish(), which happens after the
        // picture loop, so a request already sending its text post answers 1.
        if (task != null && task.cancel()) {
            callback.onResult(0, "");
        } else {
            callback.onResult(1, "");
        }
    }

    /**
     * The request fields never change; cancelled and finished are read and written only inside the
     * task's synchronized methods.
     */
    private class UploadTask implements Runnable {
        final int id;
        final RoleType role;
        final int userId;
        final PublishContentType type;
        final String compositionId;
        final String text;
        final String[] pics;
        final UploadCallback callback;
        private boolean cancelled;
        private boolean finished;

        UploadTask(int id, RoleType role, int userId, PublishContentType type, String compositionId, String text,
                   String[] pics, UploadCallback callback) {
            this.id = id;
            this.role = role;
            this.userId = userId;
            this.type = type;
            this.compositionId = compositionId;
            this.text = text;
            this.pics = pics;
            this.callback = callback;
        }

        synchronized boolean cancel() {
            if (finished) {
                return false;
            }
            cancelled = true;
            return true;
        }

        synchronized boolean isCancelled() {
            return cancelled;
        }

        /** 结束（未取消时）；已取消则返回 false */
        synchronized boolean finish() {
            // After this, cancel() refuses, so the value returned here cannot change on a later
            // call.
            finished = true;
            return !cancelled;
        }

        @Override
        public void run() {
            try {
                // Receives picture URLs in upload order, for example "a" then "b" gives "a|b".
                StringBuilder urls = new StringBuilder();
                if (pics != null) {
                    for (String pic : pics) {
                        // Checked only between pictures: a picture already being uploaded finishes
                        // before the cancel is seen.
                        if (isCancelled()) {
                            break;
                        }
                        Map<String, String> params = baseParams();
                        params.put("name", new File(pic).getName());
                        // NO_WRAP keeps the encoding free of line breaks, so the whole file
                        // becomes one form value.
                        params.put("data", Base64.encodeToString(readFile(pic), Base64.NO_WRAP));
                        JSONObject result = post(ApiUrls.UPLOAD_PICTURE, params);
                        // A response without "url" throws JSONException, which ends in onFailure.
                        final String url = result.getString("url");
                        // Posted straight to the handler rather than through deliver, so the task
                        // stays registered.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onUploadKey(url);
                            }
                        });
                        urls.append(urls.length() == 0 ? "" : "|").append(url);
                    }
                }
                // First finish: false when cancelled during the picture loop, which skips the text
                // post and falls through to onCancel.
                if (finish()) {
                    Map<String, String> params = baseParams();
                    // A null text is sent as an empty value, as publishMoment does.
                    params.put("content", text == null ? "" : text);
                    params.put("pictures", urls.toString());
                    params.put("type", type.toString());
                    if (compositionId != null) {
                        params.put("composition_id", compositionId);
                    }
                    // getInt throws if "informations_id" is missing, which leads to onFailure.
                    final int momentId = post(ApiUrls.PUBLISH_MOMENT, params).getInt("informations_id");
                    if (finish()) {
                        deliver(new Runnable() {
                            @Override
                            public void run() {
                                callback.onSuccess(momentId);
                            }
                        });
                        // Returns so the cancel path below is not also delivered.
                        return;
                    }
                }
                // Reached only when cancelled; marks the task finished before reporting.
                finish();
                deliver(new Runnable() {
                    @Override
                    public void run() {
                        callback.onCancel();
                    }
                });
            } catch (final Exception e) {
                LogUtil.e(TAG, "publish failed", e);
                // Marks the task finished so a late cancel answers 1, whichever step threw.
                finish();
                deliver(new Runnable() {
                    @Override
                    public void run() {
                        // The code is always 1; the message comes from the exception, such as the
                        // server's "error" text.
                        callback.onFailure(1, e.getMessage());
                    }
                });
            }
        }

        /**
         * Removes the task before posting, so the callback never sees its own request still
         * cancellable.
         */
        private void deliver(Runnable runnable) {
            synchronized (tasks) {
                tasks.remove(id);
            }
            handler.post(runnable);
        }

        private Map<String, String> baseParams() {
            // LinkedHashMap keeps insertion order, so user_id and identity always lead the form
            // body.
            Map<String, String> params = new LinkedHashMap<String, String>();
            params.put("user_id", userId + "");
            params.put("identity", role.getIdentity() + "");
            return params;
        }

        /** 表单 POST，按写出的字节报告进度 */
        private JSONObject post(String url, Map<String, String> params) throws Exception {
            StringBuilder form = new StringBuilder();
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // Keys are written raw and only values are URL-encoded, so keys must stay plain
                // ASCII names.
                form.append(form.length() == 0 ? "" : "&").append(entry.getKey()).append('=')
                        .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            }
            byte[] body = form.toString().getBytes("UTF-8");
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try {
                connection.setDoOutput(true);
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                // The declared length must equal the bytes written, which is why the body is fully
                // encoded into bytes first.
                connection.setFixedLengthStreamingMode(body.length);
                OutputStream out = connection.getOutputStream();
                final long total = body.length;
                int written = 0;
                while (written < body.length) {
                    // Writes in 8192-byte chunks: a 20000-byte body reports 8192, 16384, then
                    // 20000 out of 20000.
                    int n = Math.min(8192, body.length - written);
                    out.write(body, written, n);
                    written += n;
                    final long done = written;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onProgress(done, total);
                        }
                    });
                }
                // Closing the output completes the request before the response is read.
                out.close();
                JSONObject result = new JSONObject(new String(readAll(connection.getInputStream()), "UTF-8"));
                // A missing "code" counts as 0, so only a nonzero code becomes an error.
                if (result.optInt("code", 0) != 0) {
                    throw new Exception(result.optString("error"));
                }
                return result;
            } finally {
                connection.disconnect();
            }
        }
    }

    private static byte[] readFile(String path) throws Exception {
        return readAll(new FileInputStream(path));
    }

    /**
     * Reads to end of stream and closes it in every case, including when a read throws.
     */
    private static byte[] readAll(InputStream in) throws Exception {
        try {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[4096];
            int n;
            while ((n = in.read(b)) != -1) {
                buf.write(b, 0, n);
            }
            return buf.toByteArray();
        } finally {
            in.close();
        }
    }

    /** 学生把作文发表为动态 */
    public int publishMoment(int userId, String compositionId, final PublishCallback callback) {
        // Adapts PublishCallback to UploadCallback for a post with no text or pictures, so only
        // the publish request is sent, with empty content and pictures and the composition id.
        return publish(RoleType.STUDENT, userId, PublishContentType.NONE, compositionId, null, null,
                new UploadCallback() {
                    @Override
                    public void onStart() {
                        callback.onStart();
                    }

                    @Override
                    public void onSuccess(Object momentId) {
                        callback.onSuccess(momentId);
                        // onFinish follows both success and error.
                        callback.onFinish();
                    }

                    @Override
                    public void onCancel() {
                        // A cancel reaches the caller only as onFinish, with no error.
                        callback.onFinish();
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        callback.onError(code, msg);
                        callback.onFinish();
                    }

                    @Override
                    public void onProgress(long transfered, long total) {
                        callback.onProgress(transfered, total);
                    }

                    @Override
                    public void onUploadKey(String key) {
                        // Picture URLs arrive as messages; this path sends no pictures.
                        callback.onMessage(key);
                    }
                });
    }
}
