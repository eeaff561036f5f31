package com.neusoft.neuchild.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;

import com.neusoft.neuchild.R;
import com.neusoft.neuchild.TestServer;
import com.neusoft.neuchild.utils.AppUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Before
    public void startServer() {
        TestServer.start();
    }

    private LoginActivity login(String name, String password) throws InterruptedException {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.et_login_name)).setText(name);
        ((EditText) activity.findViewById(R.id.et_login_psw)).setText(password);
        activity.findViewById(R.id.btn_login).performClick();
        // 登录在工作线程中进行，结果由handler送回主线程
        for (int i = 0; i < 300 && !activity.isFinishing() && ShadowToast.shownToastCount() == 0; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return activity;
    }

    @Test
    public void loginWithRightPasswordReturnsTheUser() throws Exception {
        LoginActivity activity = login("xiaoming", "123456");
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("xiaoming", shadowOf(activity).getResultIntent().getStringExtra("name"));
        assertEquals(1, AppUtils.getUserId(activity));
    }

    @Test
    public void wrongPasswordShowsItsMessage() throws Exception {
        LoginActivity activity = login("xiaoming", "654321");
        assertFalse(activity.isFinishing());
        assertEquals(activity.getString(R.string.login_2), ShadowToast.getTextOfLatestToast());
        assertFalse(AppUtils.isLoggedIn(activity));
    }

    @Test
    public void emptyNameIsRefused() throws Exception {
        LoginActivity activity = login("", "123456");
        assertFalse(activity.isFinishing());
        assertEquals(activity.getString(R.string.please_input_name), ShadowToast.getTextOfLatestToast());
    }
}
