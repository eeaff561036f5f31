/*
 * Robolectric test of NetworkImageView loading images through Volley from the local TestServer's
 * "files/" path. Each test gets a real RequestQueue with no disk cache and HurlStack, plus a
 * map-backed in-memory image cache. Network work runs on Volley's own threads while the result is
 * delivered on the main looper, so the checks poll: idle the looper, sleep, then look at the
 * drawable again.
 */
package com.android.volley.toolbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.ViewGroup;

import com.android.volley.RequestQueue;
import com.neusoft.neuchild.R;
import com.neusoft.neuchild.TestServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

/** NetworkImageView over Volley and the server stand-in's files/. */
@RunWith(RobolectricTestRunner.class)
public class NetworkImageViewTest {
    private String files;
    private ImageLoader loader;

    @Before
    public void setUp() {
        // The base URL uses the port TestServer picked, so image paths are appended to it.
        files = "http://127.0.0.1:" + TestServer.start().getPort() + "/files/";
        // NoCache makes every new URL go to the server; only the in-memory ImageCache below holds
        // results.
        RequestQueue queue = new RequestQueue(new NoCache(), new BasicNetwork(new HurlStack()));
        queue.start();
        loader = new ImageLoader(queue, new ImageLoader.ImageCache() {
            private final Map<String, Bitmap> cache = new HashMap<String, Bitmap>();

            @Override
            public Bitmap getBitmap(String url) {
                return cache.get(url);
            }

            @Override
            public void putBitmap(String url, Bitmap bitmap) {
                cache.put(url, bitmap);
            }
        });
    }

    @Test
    public void loadsServedImageAndShowsDefaultWhenEmptyOrFailing() throws Exception {
        NetworkImageView view = newView();
        // 没有地址：显示默认图
        view.setImageUrl(null, loader);
        // With no URL, the view shows the default resource straight away, with no request.
        assertEquals(R.drawable.btn_clear, shadowOf(view.getDrawable()).getCreatedFromResId());

        view.setImageUrl(files + "covers/12.png", loader);
        waitForDrawable(view, BitmapDrawable.class);
        assertNotNull(((BitmapDrawable) view.getDrawable()).getBitmap());
        // The served covers/12.png must decode to a bitmap 72 pixels wide.
        assertEquals(72, ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth());

        // 服务器上没有的图：这份代码出错时显示默认图（设置的错误图不用）
        NetworkImageView missing = newView();
        missing.setImageUrl(files + "covers/none.png", loader);
        // Polls up to 200 times, each time advancing the main looper 100 ms and sleeping 20 ms,
        // until the error response has set a drawable.
        for (int i = 0; i < 200 && missing.getDrawable() == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertEquals(R.drawable.btn_clear, shadowOf(missing.getDrawable()).getCreatedFromResId());
    }

    private NetworkImageView newView() {
        NetworkImageView view = new NetworkImageView(RuntimeEnvironment.getApplication());
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        view.setDefaultImageResId(R.drawable.btn_clear);
        view.setErrorImageResId(R.drawable.selector_1);
        // A new view has no drawable until setImageUrl is called, which the checks above rely on.
        assertNull(view.getDrawable());
        return view;
    }

    private static void waitForDrawable(NetworkImageView view, Class<?> type) throws Exception {
        // Same polling as above, ending when the drawable is of the expected type.
        for (int i = 0; i < 200 && !type.isInstance(view.getDrawable()); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        // Compares the exact class, so a subclass or the default image would fail.
        assertEquals(type, view.getDrawable() == null ? null : view.getDrawable().getClass());
    }
}
