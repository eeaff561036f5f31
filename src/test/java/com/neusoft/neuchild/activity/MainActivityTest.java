package com.neusoft.neuchild.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ImageView;

import com.neusoft.neuchild.R;
import com.neusoft.neuchild.TestServer;
import com.neusoft.neuchild.utils.zxing.CaptureActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void startServer() {
        // Every test gets the stub server and mounted storage. The SD-card test overrides the
        // storage state afterwards.
        TestServer.start();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /**
     * A null intent gives a plain launch, and a VIEW intent gives a deep-link launch.
     */
    private MainActivity launch(Intent intent) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void backShowsExitDialogWhoseSureEndsAndCancelKeeps() {
        MainActivity activity = launch(null);
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Cancel must only dismiss the dialog. Sure must dismiss it and also finish the activity.
        dialog.findViewById(R.id.btn_cancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());

        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_sure).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void eachHomeButtonStartsItsScreen() {
        MainActivity activity = launch(null);
        ShadowActivity shadow = shadowOf(activity);
        // Buttons and expected screens are parallel arrays. Each click must start the screen at
        // the same index.
        int[] buttons = {R.id.btn_login, R.id.btn_coupon, R.id.btn_stroe, R.id.btn_shelf, R.id.btn_more};
        String[] screens = {LoginActivity.class.getName(), CaptureActivity.class.getName(),
                "com.neusoft.neuchild.activity.BookStoreActivity",
                "com.neusoft.neuchild.activity.BookShelfAndCloudActivity",
                "com.neusoft.neuchild.activity.DiscoverActivity"};
        for (int i = 0; i < buttons.length; i++) {
            activity.findViewById(buttons[i]).performClick();
            assertEquals(screens[i], shadow.getNextStartedActivity().getComponent().getClassName());
        }
        activity.findViewById(R.id.btn_login).performClick();
        // Login and coupon scanning are started for a result, with request codes 1 and 4.
        assertEquals(1, shadow.getNextStartedActivityForResult().requestCode);
        activity.findViewById(R.id.btn_coupon).performClick();
        assertEquals(4, shadow.getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void homePicturesAreStillThereAfterComingBackFromAnotherScreen() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Runs a full stop and restart so the home images must survive onRestart, not only the
        // first create.
        controller.pause().stop().restart().start().resume();
        MainActivity activity = controller.get();
        assertNotNull(((ImageView) activity.findViewById(R.id.imgv_leaf)).getDrawable());
        assertNotNull(activity.findViewById(R.id.relative_bg).getBackground());
    }

    @Test
    public void deepLinksOpenBookDetailOrCouponLogin() {
        // The fragment after # carries the data. For goods it is parsed as the book id, 12 here.
        Intent goods = new Intent(Intent.ACTION_VIEW, Uri.parse("neuchild://neuchild/goods#12"));
        Intent started = shadowOf(launch(goods)).getNextStartedActivity();
        assertEquals(BookDetailActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(12, started.getExtras().getInt("book_id"));

        // For coupon the fragment is passed to login unchanged as coupon_flag.
        Intent coupon = new Intent(Intent.ACTION_VIEW, Uri.parse("neuchild://neuchild/coupon#ABC"));
        started = shadowOf(launch(coupon)).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("ABC", started.getStringExtra("coupon_flag"));

        // A goods fragment that is not a number starts no screen.
        Intent notANumber = new Intent(Intent.ACTION_VIEW, Uri.parse("neuchild://neuchild/goods#x"));
        assertNull(shadowOf(launch(notANumber)).getNextStartedActivity());
    }

    @Test
    public void withoutSdCardTheHomeScreenCloses() {
        // With storage removed the home screen shows the no-SD-card toast and finishes.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        MainActivity activity = launch(null);
        assertTrue(activity.isFinishing());
        assertEquals(activity.getString(R.string.no_sdcard), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void scannedCouponOpensLoginAndOtherCodesAreRefused() {
        MainActivity activity = launch(null);
        ShadowActivity shadow = shadowOf(activity);
        activity.findViewById(R.id.btn_coupon).performClick();
        Intent scan = shadow.getNextStartedActivity();
        // Delivers the scanner's answer with the scanned text in CODE. For a coupon.html link the
        // text after ? becomes coupon_flag.
        shadow.receiveResult(scan, 4, new Intent().putExtra("CODE", "http://x.example/coupon.html?ABC"));
        Intent started = shadow.getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("ABC", started.getStringExtra("coupon_flag"));

        activity.findViewById(R.id.btn_coupon).performClick();
        shadow.receiveResult(shadow.getNextStartedActivity(), 4,
                new Intent().putExtra("CODE", "http://x.example/book.html"));
        assertNull(shadow.getNextStartedActivity());
        assertEquals("不是优惠劵格式！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void scannedCouponPageWithoutCodeOpensLoginWithEmptyCoupon() {
        MainActivity activity = launch(null);
        ShadowActivity shadow = shadowOf(activity);
        activity.findViewById(R.id.btn_coupon).performClick();
        shadow.receiveResult(shadow.getNextStartedActivity(), 4,
                new Intent().putExtra("CODE", "http://x.example/coupon.html"));
        Intent started = shadow.getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("", started.getStringExtra("coupon_flag"));
    }
}
