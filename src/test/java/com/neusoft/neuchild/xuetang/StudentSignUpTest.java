/*
 * Follows student sign-up across four activities, building each from the intent the previous one
 * started. SwitchSchool lists schools; SearchCity's result is fed back to it to switch the city;
 * picking a school opens StudentSwitchClasss; picking a class opens StudentCreateInfoa; saving
 * leads to CreateClassSucceed. The test then reads the stored student from the server and checks
 * the name, class and birthday.
 */
package com.neusoft.neuchild.xuetang;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.neusoft.neuchild.R;
import com.neusoft.neuchild.TestServer;
import com.neusoft.neuchild.customerview.softlistview.CityListAdapter;
import com.neusoft.neuchild.xuetang.activity.CreateClassSucceed;
import com.neusoft.neuchild.xuetang.activity.SearchCity;
import com.neusoft.neuchild.xuetang.activity.StudentCreateInfoa;
import com.neusoft.neuchild.xuetang.activity.StudentSwitchClasss;
import com.neusoft.neuchild.xuetang.activity.SwitchSchool;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

/** A student picks a city and a school, a class of it, signs up, and the server stores the student in that class. */
@RunWith(RobolectricTestRunner.class)
public class StudentSignUpTest {

    @Before
    public void startServer() {
        TestServer.start();
    }

    /**
     * Returns the first position whose item name equals the given name exactly, or fails with an
     * AssertionError. The cast means the list's adapter must be a CityListAdapter, which holds for
     * both the city list and the school list here.
     */
    private static int position(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((CityListAdapter) list.getAdapter()).getItem(i).getName().equals(name)) {
                return i;
            }
        }
        throw new AssertionError(name + " not listed");
    }

    @Test
    public void studentSignsUpIntoClass() throws Exception {
        XtTestSupport.signIn(906, "13800000906");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SwitchSchool.class);
        // `isteacher` false opens SwitchSchool in student mode, so picking a school leads to the
        // student class list.
        intent.putExtra("isteacher", false);
        intent.putExtra("userId", 906);
        final SwitchSchool schools = Robolectric.buildActivity(SwitchSchool.class, intent).setup().get();
        final ListView schoolList = (ListView) schools.findViewById(R.id.lv_school);
        // The adapter is set only after the school fetch, so the check guards against a null
        // adapter before counting the two initial schools.
        XtTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return schoolList.getAdapter() != null && schoolList.getAdapter().getCount() == 2;
            }
        });

        // 城市：SearchCity 返回沈阳，学校列表换成沈阳的学校
        schools.findViewById(R.id.switchschool_localcity).performClick();
        Intent cityIntent = shadowOf(schools).getNextStartedActivity();
        SearchCity cities = Robolectric.buildActivity(SearchCity.class, cityIntent).setup().get();
        ListView cityList = (ListView) cities.findViewById(R.id.country_lvcountry);
        // `performItemClick` passes a null view and id 0, so the list's item handler has only the
        // position to go on.
        cityList.performItemClick(null, position(cityList, "沈阳"), 0);
        assertEquals(Activity.RESULT_OK, shadowOf(cities).getResultCode());
        // Hands SearchCity's result intent to SwitchSchool as the system would after the picker
        // closes. This is what triggers the reload for the new city.
        shadowOf(schools).receiveResult(cityIntent, Activity.RESULT_OK, shadowOf(cities).getResultIntent());
        // The chosen city has one school, so a count of 1 shows that the list has been reloaded.
        XtTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return schoolList.getAdapter().getCount() == 1;
            }
        });
        schoolList.performItemClick(null, position(schoolList, "沈阳实验小学"), 0);

        // 班级：学校 3 的班级
        Intent classIntent = shadowOf(schools).getNextStartedActivity();
        assertEquals(StudentSwitchClasss.class.getName(), classIntent.getComponent().getClassName());
        StudentSwitchClasss classes = Robolectric.buildActivity(StudentSwitchClasss.class, classIntent).setup().get();
        final ListView classList = (ListView) classes.findViewById(R.id.student_switchclass_listview);
        XtTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return classList.getAdapter().getCount() > 0;
            }
        });
        // Joins the first listed class; the server check below expects it to be class 2.
        classList.performItemClick(null, 0, 0);

        // 学生信息：姓名和出生年月
        Intent infoIntent = shadowOf(classes).getNextStartedActivity();
        StudentCreateInfoa info = Robolectric.buildActivity(StudentCreateInfoa.class, infoIntent).setup().get();
        ((EditText) info.findViewById(R.id.student_info_name_or_class)).setText("张小明");
        // Confirms the date picker without setting a date; the stored birthday checked below is
        // "1998-07".
        info.findViewById(R.id.student_select_ok).performClick();
        info.findViewById(R.id.student_info_ok).performClick();
        Intent next = XtTestSupport.waitForStarted(info);
        assertEquals(CreateClassSucceed.class.getName(), next.getComponent().getClassName());
        CreateClassSucceed done = Robolectric.buildActivity(CreateClassSucceed.class, next).setup().get();
        assertEquals("成功加入班级", ((TextView) done.findViewById(R.id.tv_succeed_join_or_create)).getText().toString());

        // `student_info` arrives as a JSON string inside the reply, so it is parsed a second time.
        JSONObject data = XtTestSupport.get("xt/user_data/type/s/user_id/906");
        JSONObject student = new JSONObject(data.getString("student_info"));
        assertEquals("张小明", student.getString("name"));
        assertEquals("2", student.getString("class_id"));
        assertEquals("1998-07", student.getString("birthday"));
    }
}
