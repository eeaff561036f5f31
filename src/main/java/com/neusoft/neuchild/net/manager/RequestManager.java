/*
 * Holds one lazily started Volley queue for the whole process, with no cache and HttpURLConnection
 * as transport. Requests are tagged on the way in so callers can later cancel them by tag.
 */
package com.neusoft.neuchild.net.manager;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;

/**
 * 全局的Volley请求队列：按tag加入和取消请求，结果在主线程返回
 */
public class RequestManager {
    private static RequestQueue queue;

    /**
     * Synchronized so that two threads arriving first at the same moment cannot create and start
     * two queues.
     */
    private static synchronized RequestQueue getQueue() {
        if (queue == null) {
            queue = new RequestQueue(new NoCache(), new BasicNetwork(new HurlStack()));
            queue.start();
        }
        return queue;
    }

    public static void addRequest(Request<?> request, Object tag) {
        if (tag != null) {
            // With a null tag the request stays untagged, and no tag-based cancel can reach it.
            request.setTag(tag);
        }
        // 队列没有缓存：请求直接交给网络，同一地址的请求不等前一个的结果
        request.setShouldCache(false);
        getQueue().add(request);
    }

    public static void cancelAll(Object tag) {
        getQueue().cancelAll(tag);
    }
}
