/*
 * Exercises the role picker on DiscoveryActivity for users who are already signed in. Each test
 * signs a user in, builds the home activity, taps a role image, and checks which activity the tap
 * starts and with which extras. The server started in `@Before` supplies each user's teacher and
 * student records.
 */
package com.neusoft.neuchild.xuetang;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.neusoft.neuchild.R;
import com.neusoft.neuchild.TestServer;
import com.neusoft.neuchild.activity.DiscoveryActivity;
import com.neusoft.neuchild.xuetang.activity.StudentCreateInfoa;
import com.neusoft.neuchild.xuetang.activity.SwitchSchool;
import com.neusoft.neuchild.xuetang.activity.TeacherMainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The xuetang home (DiscoveryActivity with RoleSelectFragment): each role goes where the code sends it. */
@RunWith(RobolectricTestRunner.class)
public class RoleSelectTest {

    @Before
    public void startServer() {
        TestServer.start();
    }

    @Test
    public void registeredTeacherOpensTeacherPageAndNewStudentSignsUp() throws Exception {
        // 901 is a registered teacher of school 1 on the server, and has no student
        XtTestSupport.signIn(901, "13800000901");
        // `setup()` takes the activity through create, start and resume, so the role images exist
        // and respond to clicks.
        DiscoveryActivity home = Robolectric.buildActivity(DiscoveryActivity.class).setup().get();

        home.findViewById(R.id.xtselectroleTeacherImageView).performClick();
        // The tap does not start the next activity at once, so the test waits for the started
        // intent instead of reading it straight away.
        Intent next = XtTestSupport.waitForStarted(home);
        assertEquals(TeacherMainActivity.class.getName(), next.getComponent().getClassName());

        // The same home activity is reused: after the teacher tap, the student tap on it is
        // checked against a new started intent.
        home.findViewById(R.id.xtselectroleStudentImageView).performClick();
        next = XtTestSupport.waitForStarted(home);
        assertEquals(StudentCreateInfoa.class.getName(), next.getComponent().getClassName());
        // The signed-in user's id, 901, must be carried to the sign-up page as the "userId" extra.
        assertEquals(901, next.getIntExtra("userId", -1));
    }

    @Test
    public void newTeacherPicksSchoolInLocatedCity() throws Exception {
        XtTestSupport.signIn(903, "13800000903");
        // The city set here is the one the test expects SwitchSchool to receive in the
        // `xt_intent_locol_city` extra.
        com.amap.api.location.AMapLocationClient.setTestCity("沈阳");
        DiscoveryActivity home = Robolectric.buildActivity(DiscoveryActivity.class).setup().get();

        home.findViewById(R.id.xtselectroleTeacherImageView).performClick();
        Intent next = XtTestSupport.waitForStarted(home);
        assertEquals(SwitchSchool.class.getName(), next.getComponent().getClassName());
        assertEquals("沈阳", next.getStringExtra("xt_intent_locol_city"));
        // Runs any tasks still queued on the main looper before the test ends.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
