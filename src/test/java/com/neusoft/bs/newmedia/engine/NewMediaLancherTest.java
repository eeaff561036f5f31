package com.neusoft.bs.newmedia.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Scanner;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class NewMediaLancherTest {

    @Test
    public void unzipsTheBookAndOpensTheEngine() throws Exception {
        File ygb = new File(RuntimeEnvironment.getApplication().getCacheDir(), "story.ygb");
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(ygb));
        zip.putNextEntry(new ZipEntry("pages/page1.txt"));
        zip.write("第一页".getBytes("UTF-8"));
        zip.close();

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.fromFile(ygb));
        NewMediaLancher lancher = Robolectric.buildActivity(NewMediaLancher.class, intent).setup().get();
        // 解压在AsyncTask的工作线程中进行，结果送回主线程
        for (int i = 0; i < 300 && !lancher.isFinishing(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }

        String bookRoot = Environment.getExternalStorageDirectory() + "/booktest/";
        assertTrue(lancher.isFinishing());
        assertEquals("第一页", new Scanner(new File(bookRoot, "pages/page1.txt"), "UTF-8").nextLine());
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(NewMediaEngine.class.getName(), next.getComponent().getClassName());
        assertEquals(bookRoot, next.getStringExtra("bookRootPath"));
    }
}
