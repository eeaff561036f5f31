/*
 * Covers posting a moment. The posting test opens the add page from the feed's top-bar button and
 * adds two pictures by answering the page's photo-pick requests with file URIs. It then enters
 * text, sends, and records each distinct upload-progress text until the page finishes. Afterwards
 * it checks the stored moment on the server, passes the result back to the feed and waits for both
 * pictures to load into the new row. The second test checks when the send button becomes enabled.
 * Pictures are small solid-colour PNG files written to the cache directory.
 */
package com.neusoft.neuchild.xuetang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.neusoft.neuchild.R;
import com.neusoft.neuchild.TestServer;
import com.neusoft.neuchild.xuetang.activity.AddMomentActivity;
import com.neusoft.neuchild.xuetang.activity.ClassMomentActivity;
import com.neusoft.neuchild.xuetang.common.RoleType;
import com.neusoft.neuchild.xuetang.util.PhotoPicker;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** 王丽 posts a moment with text and two pictures from the class feed, where the pictures show; a post without text
 * or pictures is refused. Pictures are real PNGs (native graphics decode them). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MomentPostTest {

    @Before
    public void startServer() {
        TestServer.start();
    }

    @Test
    public void postTextAndTwoPictures() throws Exception {
        MomentTestSupport.login(901, "t");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ClassMomentActivity.class);
        intent.putExtra("xt_intent_role_type", RoleType.TEACHER);
        ClassMomentActivity feed = Robolectric.buildActivity(ClassMomentActivity.class, intent).setup().visible().get();
        final RecyclerView list = (RecyclerView) feed.findViewById(R.id.rv_moment);
        XtTestSupport.waitUntil(() -> list.getAdapter().getItemCount() > 2);

        // The top bar's extra button opens the add page for a result, which is handed back to the
        // feed later.
        feed.findViewById(R.id.xttopbarExtraImageButton).performClick();
        ShadowActivity.IntentForResult post = shadowOf(feed).getNextStartedActivityForResult();
        assertEquals(AddMomentActivity.class.getName(), post.intent.getComponent().getClassName());
        // Building the page leaves a photo-source dialog open. This step and the empty-post test
        // both use that dialog.
        final AddMomentActivity add = Robolectric.buildActivity(AddMomentActivity.class, post.intent).setup().get();

        // 第一张：从相册选
        ShadowDialog.getLatestDialog().findViewById(R.id.xtdialogselectphotoSelect).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(add).getNextStartedActivityForResult();
        assertEquals(PhotoPicker.REQUEST_PICK_PHOTO, pick.requestCode);
        // The gallery answer is simulated with a file URI to a PNG written just beforehand.
        shadowOf(add).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture("a.png"))));
        // Idling the main looper lets the page handle the result before the grid is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();

        // 第二张：点照片格子里的添加
        GridView grid = (GridView) add.findViewById(R.id.xtpostmomentPhotoGridView);
        // One chosen picture plus one add cell gives 2 grid entries. After the second pick there
        // are 3.
        assertEquals(2, grid.getAdapter().getCount());
        // getView(1) builds the add cell, and clicking its image reopens the photo-source dialog.
        grid.getAdapter().getView(1, null, grid).findViewById(R.id.xtcellphotogridviewPhotoImgView).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.xtdialogselectphotoSelect).performClick();
        pick = shadowOf(add).getNextStartedActivityForResult();
        shadowOf(add).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture("b.png"))));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(3, grid.getAdapter().getCount());

        ((EditText) add.findViewById(R.id.xtpostmomentEditTxt)).setText("植物园写生");
        View send = add.findViewById(R.id.xttopbarExtraImageButton);
        assertTrue(send.isEnabled());
        send.performClick();
        // Collects each distinct progress text seen while polling, in order, so the last one seen
        // before the page finished can be checked.
        final List<String> progress = new ArrayList<String>();
        // The wait condition records the dialog's progress text on every poll and succeeds once
        // the page is finishing.
        XtTestSupport.waitUntil(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            View text = dialog == null ? null : dialog.findViewById(R.id.xtdialoguploadingProgressTxtView);
            if (text != null && !progress.contains(((TextView) text).getText().toString())) {
                progress.add(((TextView) text).getText().toString());
            }
            return add.isFinishing();
        });
        assertTrue(add.isFinishing());
        assertEquals("正在上传 100%", progress.get(progress.size() - 1));
        int momentId = shadowOf(add).getResultIntent().getIntExtra("xt_intent_moment_id", 0);

        // A limit of 1 returns only the newest moment of user 1, which is the one just posted.
        JSONObject stored = MomentTestSupport.post("xt/moment_album", "{\"user_id\":1,\"identity\":1,\"offset\":0,\"limit\":1}")
                .getJSONObject("result").getJSONArray("informations").getJSONObject(0);
        assertEquals("植物园写生", stored.getString("info_content"));
        JSONArray pictures = stored.getJSONArray("info_pictures");
        assertEquals(2, pictures.length());

        // The add page's result is delivered to the feed by hand so the feed shows the new moment.
        shadowOf(feed).receiveResult(post.intent, Activity.RESULT_OK, shadowOf(add).getResultIntent());
        XtTestSupport.waitUntil(() -> "植物园写生".equals(ClassMomentFeedTest.content(list, 1)));
        assertEquals("植物园写生", ClassMomentFeedTest.content(list, 1));
        assertTrue(momentId > 0);
        // 两张图片从服务器载入，显示在这条动态里
        final GridView photos = (GridView) MomentTestSupport.item(list, 1).findViewById(R.id.xtitemmomentPhotoGridView);
        // Waits until both picture cells hold a decoded bitmap fetched from the server.
        XtTestSupport.waitUntil(() -> loaded(photos) == 2);
        assertEquals(2, loaded(photos));
    }

    @Test
    public void emptyPostIsRefused() throws Exception {
        MomentTestSupport.login(901, "t");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddMomentActivity.class);
        intent.putExtra("xt_intent_role_type", RoleType.TEACHER);
        AddMomentActivity add = Robolectric.buildActivity(AddMomentActivity.class, intent).setup().get();
        // 不选照片：只发文字
        ShadowDialog.getLatestDialog().cancel();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        EditText text = (EditText) add.findViewById(R.id.xtpostmomentEditTxt);
        View send = add.findViewById(R.id.xttopbarExtraImageButton);
        assertFalse(send.isEnabled());
        text.setText("   ");
        // Text of only spaces still keeps send disabled.
        assertFalse(send.isEnabled());
        text.setText("今天放学早");
        assertTrue(send.isEnabled());
    }

    private static File picture(String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Bitmap bitmap = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
        // The colour comes from the name's hash with the alpha byte forced to opaque, so a.png and
        // b.png differ.
        bitmap.eraseColor(name.hashCode() | 0xff000000);
        FileOutputStream out = new FileOutputStream(file);
        // Quality 100 is ignored for PNG because it is lossless.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }

    /**
     * Counts only the grid's attached child views whose image currently holds a BitmapDrawable.
     */
    private static int loaded(GridView photos) {
        int n = 0;
        for (int i = 0; i < photos.getChildCount(); i++) {
            n += ((ImageView) photos.getChildAt(i).findViewById(R.id.xtcellphotogridviewPhotoImgView)).getDrawable()
                    instanceof BitmapDrawable ? 1 : 0;
        }
        return n;
    }
}
