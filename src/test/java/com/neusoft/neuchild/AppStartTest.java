/*
 * Starts the app through the manifest's application and launcher activity and checks what the home
 * screen shows. The stub server starts first so the server property is set before app classes read
 * it. The test then checks that the application's own startup already set up the image loader,
 * builds MainActivity, and lets its posted work run. A depth-first walk over the visible views
 * gathers their texts for the two tab labels, and the laid-out window is drawn into a bitmap saved
 * as a PNG.
 */
package com.neusoft.neuchild;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.neusoft.neuchild.activity.MainActivity;
import com.neusoft.neuchild.activity.MainApplication;
import com.neusoft.neuchild.storage.BookDao;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start, as Android does it: the manifest's Application, then the launcher MainActivity,
 * with the server stand-in running. Prints the texts on screen and writes target/screenshots/home.png.
 * README's start command runs this class alone.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

    @Test
    public void appStartsOnTheHomeScreen() throws Exception {
        TestServer.start();
        // Code that checks external storage state sees it as mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        // These hold only if the application's startup ran before the activity was built.
        assertTrue(ImageLoader.getInstance().isInited());
        assertNotNull(MainApplication.getBookCoverOptions());

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs work posted during startup so the walk below sees the loaded screen.
        shadowOf(Looper.getMainLooper()).idle();

        View root = activity.getWindow().getDecorView();
        StringBuilder texts = new StringBuilder();
        collectTexts(root, texts);
        System.out.println("Screen texts: " + texts);
        assertTrue(texts.toString().contains("书城"));
        assertTrue(texts.toString().contains("书架"));
        // 首次启动写入默认读物
        assertEquals(1, new BookDao(app).queryAll().size());

        // The bitmap takes the decor view's laid-out size; native graphics mode makes draw produce
        // real pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // A relative path, so it resolves against the directory the tests run from.
        File png = new File("target/screenshots/home.png");
        png.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(png);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }

    /**
     * Skips an invisible or gone view together with its whole subtree, and appends each non-empty
     * TextView text in bracketed form, e.g. "[书城] [书架] ".
     */
    private static void collectTexts(View view, StringBuilder texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append('[').append(((TextView) view).getText()).append("] ");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
