/*
 * Hosts a Cocos2d-x native book reader as an Android activity and acts as the Java side of its
 * bridge. onCreate copies launch extras into fields and passes them to native code through
 * setBookRootPath and setPageInfo. It then queries native getOrientation to choose the screen
 * orientation. Native code calls back through the static cocosCallback with pipe-separated
 * commands. These reach the current instance through sEngineActivity to save bookmarks, send
 * statistics events, open video or web pages, or return a purchase result. recordAudio,
 * isRecordingAudio and stopRecordAudio share one static MP3Recorder slot.
 */
package com.neusoft.bookengine.engine;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import com.neusoft.bs.newmedia.data.Bookmark;
import com.neusoft.bs.newmedia.orm.Session;

import java.io.File;
import java.util.ArrayList;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * Static fields let callbacks from native code, which arrive without an instance, reach the live
 * activity and its launch data.
 */
public class BookEngine extends Cocos2dxActivity {
    private static final String TAG = "cocos-bookengine";

    /**
     * Codes compared with the value returned by native getOrientation in onCreate;
     * SCREEN_UNDEFINED falls back to the intent's orientation extra.
     */
    public static final int SCREEN_UNDEFINED = 0;
    public static final int SCREEN_AUTO = 1;
    public static final int SCREEN_LANDSCAPE = 2;
    public static final int SCREEN_PORTRAIT = 3;

    private static native void setBookRootPath(String bookRootPath);
    /**
     * Passes the start position and session data to native code; isReset is true only on the
     * default call made when there is no launch intent, and the last two flags come from 0/1 int
     * extras.
     */
    private static native void setPageInfo(int chapterIndex, int pageIndex, boolean isReset, String bookID,
        String key, boolean probation, String probationURL, String userID, String userName, boolean isejiPath, String ejiPath, boolean is_autoturn, boolean is_record);
    private static native int quitBook();
    private static native int getOrientation();


    static { System.loadLibrary("game"); }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stored first so cocosCallback can route native commands to this activity; each new
        // onCreate replaces it.
        sEngineActivity = this;

        Intent intent = getIntent();
        if (intent == null) {

            // Without a launch intent, native code still gets a start position: chapter 0, page 1,
            // the reset flag set, book id "-1" and empty strings elsewhere.
            setPageInfo(0, 1, true, "-1", "", false, "", "", "", false, "", false, false);

        } else {

            String bookRootPath = intent.getStringExtra("bookRootPath");
            Log.d(TAG, "bookRootPath: " + bookRootPath);

            // setBookRootPath is called only when the extra is present.
            if (bookRootPath != null) {
                this.setBookRootPath(bookRootPath);
            }

            // Missing ids default to -1, and the user id goes to native code as text, so a missing
            // id is sent as "-1"; shopId alone defaults to 0.
            m_UserId = intent.getIntExtra("userId", -1);
            String userID = Integer.toString(m_UserId);
            m_ShopId = intent.getIntExtra("shopId", 0);
            m_SeriesId = intent.getIntExtra("seriesId", -1);
            m_CatId = intent.getIntExtra("catId", -1);
            m_BookId = Integer.toString(intent.getIntExtra("bookId", -1));
            m_probation = intent.getBooleanExtra("probation", false);
            m_probationURL = intent.getStringExtra("probation_url");
            // A null or empty probation_url turns trial mode off and leaves the URL empty, so
            // native code never gets trial mode without a URL.
            if (m_probationURL == null || m_probationURL.length() == 0) {
                m_probationURL = "";
                m_probation = false;
            }
            m_is_autoturn = intent.getIntExtra("is_automatic_page", 0);
            m_is_record = intent.getIntExtra("is_record", 0);
            // Recording is forced off in trial mode, whatever the is_record extra says.
            if (m_probation) {
                m_is_record = 0;
            }

            final String key = intent.getStringExtra("key");
            // Native code receives empty strings rather than null for the key and the user name.
            if (key == null) {
                m_UUID = "";
            } else {
                m_UUID = key;
            }
            String userName = intent.getStringExtra("userName");
            if (userName == null || userName.length() == 0) {
                userName = "";
            }

            Log.d(TAG, "devlog bookID: " + m_BookId + "m_probationURL:" + m_probationURL + " username: " + userName + " userID " + userID + "m_is_autoturn: " + m_is_autoturn + "m_is_record: " + m_is_record);

            int chapterIndex = intent.getIntExtra("chapterIndex", 0);
            // Missing position extras start at chapter 0, page 1, the same position as the
            // no-intent default.
            int pageIndex = intent.getIntExtra("pageIndex", 1);


            if (m_probation) {
                m_change_copyright = false;
                m_copyright_path = "";
            } else {
                m_change_copyright = true;
                m_copyright_path = "";
            }


            // The int extras become booleans by comparing with 1, so a value of 2 counts as false.
            setPageInfo(chapterIndex, pageIndex, false, m_BookId, m_UUID, m_probation, m_probationURL, userID, userName, m_change_copyright, m_copyright_path, (m_is_autoturn == 1), (m_is_record == 1));


            //screen orientation
            int bookOrientation = getOrientation();
            // The orientation is read from native code only after setPageInfo has run; the intent
            // extra logged here is used only when native code reports SCREEN_UNDEFINED.
            Log.d("devlog", "bookOrientaion: " + bookOrientation + "," + intent.getStringExtra("orientation"));
            // A value outside 0 to 3 matches no case, so no orientation is requested.
            switch (bookOrientation) {
                case SCREEN_AUTO:
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                    break;
                case SCREEN_LANDSCAPE:
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    break;
                case SCREEN_PORTRAIT:
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    break;
                case SCREEN_UNDEFINED:
                    String screenOrientation = intent.getStringExtra("orientation");

                    // Only the exact text "vertical" gives portrait; any other non-null value,
                    // such as "horizontal", gives landscape, and a missing extra leaves rotation
                    // free.
                    if (screenOrientation != null)
                    {
                        if (screenOrientation.equals("vertical")) {
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        } else
                        {
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        }
                    }else {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                    }
                    break;
            }
        }
    }

    private static BookEngine sEngineActivity;
    /**
     * Holds the recorder started by recordAudio; null means none was started or stopRecordAudio
     * has cleared it.
     */
    private static MP3Recorder mMp3Recorder = null;
    private static String m_BookId = null;
    private static int m_UserId = -1;
    private static int m_ShopId = -1;
    private static int m_SeriesId = -1;
    private static int m_CatId = -1;
    private static boolean m_probation = false;
    private static boolean m_change_copyright = false;
    private static int m_is_autoturn = 0;
    private static int m_is_record = 0;

    /**
     * Per-instance values, filled only when a launch intent is present.
     */
    private String m_UUID = null;
    private String m_probationURL = null;
    private String m_copyright_path = null;


    @Override
    protected void onResume() {
        super.onResume();
        // Transient focus is held only between onResume and onPause; the null listener means focus
        // changes are not reported back.
        AudioManager am = (AudioManager) getSystemService(AUDIO_SERVICE);
        am.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AudioManager am = (AudioManager) getSystemService(AUDIO_SERVICE);
        am.abandonAudioFocus(null);
    }

    /**
     * Saves the position as a bookmark, one row per user and book: the id of the first existing
     * row with the same userId and bookId is copied onto the new bookmark before saving. The
     * stored user comes from m_UserId, not from the userId argument.
     */
    public void showBookMarkDialog(String bookPath, String chapterIdx, String pageIdx, int userId) {
        Bookmark bookmark = new Bookmark();
        // An empty or null book id becomes -1, which is also used in the lookup below; chapter and
        // page must be decimal integers, or parseInt throws NumberFormatException.
        bookmark.bookId = TextUtils.isEmpty(m_BookId) ? -1:Integer.parseInt(m_BookId);
        bookmark.description = "";
        bookmark.bookPath = bookPath;
        bookmark.chapterIndex = Integer.parseInt(chapterIdx);
        bookmark.pageIndex = Integer.parseInt(pageIdx);
        bookmark.userId = m_UserId;
        Session session = new Session(this.getContext());
        String[] selectionArgs = {String.valueOf(m_UserId), String.valueOf(bookmark.bookId)};
        ArrayList<Bookmark> bookmarks = new ArrayList<Bookmark>();
        // If several rows match, only the first one's id is reused.
        bookmarks = session.prepareLoad(Bookmark.class).setSelection("userId =? and bookId =? ", selectionArgs).load();
        if (bookmarks.size() > 0) {
            bookmark.id = bookmarks.get(0).id;
        }
        session.prepareSave(bookmark).save();
        session.destroy();
    }


    /**
     * Sends a type 0 event with the shop, category, series and book ids and the position as longs.
     * The service class name is built from the package name, so the service must sit under
     * onlineupdate in the same package.
     */
    public void recordPageReadingTime(String chapterIdx, String pageIdx) {
        long chapterIdx_long = Long.parseLong(chapterIdx);
        long pageIdx_long = Long.parseLong(pageIdx);
        String packgeName = getPackageName();
        String className = packgeName + ".onlineupdate.BookStatisticPageReadTimeService";
        Intent intentService = new Intent();
        intentService.setClassName(packgeName, className);
        intentService.putExtra("type", 0);
        intentService.putExtra("shop_id", m_ShopId);
        intentService.putExtra("catId", m_CatId);
        intentService.putExtra("series_id", m_SeriesId);
        intentService.putExtra("book_id", m_BookId);
        intentService.putExtra("chapterIndex", chapterIdx_long);
        intentService.putExtra("pageIndex", pageIdx_long);

        startService(intentService);
        return ;
    }

    /**
     * Type 1 carries no other extras; cocosCallback sends it right after each bookmark save.
     */
    public void recordEngineQuit() {
        String packgeName = getPackageName();
        String className = packgeName + ".onlineupdate.BookStatisticPageReadTimeService";
        Intent intentService = new Intent();
        intentService.setClassName(packgeName, className);
        intentService.putExtra("type", 1);

        startService(intentService);

    }

    /**
     * Type 2 forwards a menu key from native code together with the book id.
     */
    public void recordData(String key) {

        String packgeName = getPackageName();
        String className = packgeName + ".onlineupdate.BookStatisticPageReadTimeService";
        Intent intentService = new Intent();
        intentService.setClassName(packgeName, className);
        intentService.putExtra("key", key);
        intentService.putExtra("type", 2);
        intentService.putExtra("book_id", m_BookId);
        startService(intentService);

    }


    /**
     * Hands the ids back to the launching activity with isBuy true and closes the reader. Result
     * code 0 is RESULT_CANCELED on Android, so the caller must check the extras. book_id is parsed
     * back from the stored text, so "-1" gives -1.
     */
    public void buyBook() {


        Log.d("devlog", "devlog buyBook");
        Intent newIntent = new Intent();
        newIntent.putExtra("shop_id", m_ShopId);
        newIntent.putExtra("series_id", m_SeriesId);
        newIntent.putExtra("book_id", Integer.parseInt(m_BookId));
        newIntent.putExtra("isBuy", true);
        setResult(0, newIntent);
        finish();
    }

    /**
     * Type 3 event; the status text from native code is sent under the orientation key.
     */
    public void shareBook(String status) {


        String packgeName = getPackageName();
        String className = packgeName + ".onlineupdate.BookStatisticPageReadTimeService";
        Intent intentService = new Intent();
        intentService.setClassName(packgeName, className);
        intentService.putExtra("type", 3);
        intentService.putExtra("book_id", m_BookId);
        intentService.putExtra("orientation", status);
        startService(intentService);

    }


    public void messagebox() {

        // The toast is posted to the UI thread, since native callbacks may run on another thread.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                Toast.makeText(getApplicationContext(), "再按一次退出阅读", Toast.LENGTH_SHORT).show();
            }
        });


        Log.d("devlog", "devlog messagebox");
    }

    public void screen(String status) {


        // Only the exact text "on" keeps the screen awake; anything else, including "off", clears
        // it.
        if (status.equals("on")) {
            setKeepScreenOn(true);
            Log.d("devlog", "devlog screen on");

        } else {
            setKeepScreenOn(false);
            Log.d("devlog", "devlog screen off");

        }


    }


    /**
     * Splits cmd on the pipe character; for example, "action|screen|on" gives the fields action,
     * screen and on. Only commands whose first field is action are handled. Each command reads its
     * fields by fixed position, so the string must carry at least that many fields. Returns 0 in
     * every case.
     */
    public static int cocosCallback(String cmd) {

        Log.d("devlog", "devlog cocosCallback uri:" + cmd);

        String[] fields = cmd.split("\\|");

        if ("action".equals(fields[0])) {
            if ("showBookMarkDialog".equals(fields[1])) {

                if (sEngineActivity != null) {

                    String bookPath = fields[2];
                    String chapterIdx = fields[3];
                    String pageIdx = fields[4];
                    String b_bookmark = fields[5];

                    // A flag of "1" saves the bookmark at chapter 0, page 1 instead of the
                    // reported position; in both cases a type 1 quit event follows.
                    if (b_bookmark.equals("1")) {
                        sEngineActivity.showBookMarkDialog(bookPath, "0", "1", m_UserId);
                    } else {
                        sEngineActivity.showBookMarkDialog(bookPath, chapterIdx, pageIdx, m_UserId);
                    }

                    sEngineActivity.recordEngineQuit();
                }
            } else if ("openMedia".equals(fields[1])) {

                if (sEngineActivity != null) {

                    String path = fields[2];

                    // The current window shape decides the player's orientation, so the video
                    // opens in the same orientation the reader is in.
                    DisplayMetrics dm = new DisplayMetrics();
                    sEngineActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
                    String orientation = (dm.widthPixels > dm.heightPixels) ? "landscape" : "portrait";

                    Intent intent = new Intent(sEngineActivity, VideoActivity.class);
                    intent.putExtra("path", path);
                    intent.putExtra("screenOrientation", orientation);

                    sEngineActivity.startActivity(intent);
                    // Zero animation resources make the switch to the video immediate.
                    sEngineActivity.overridePendingTransition(0, 0);
                }

            } else if ("huperlink".equals(fields[1])) {

                String path = fields[2];

                Uri uri = Uri.parse(path);
                if (!path.contains("http")) {
                    uri = Uri.fromFile(new File(path));
                }

                Intent intent = new Intent(sEngineActivity, EngineWebViewActivity.class);
                intent.setData(uri);

                DisplayMetrics dm = new DisplayMetrics();
                sEngineActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
                String orientation = (dm.widthPixels > dm.heightPixels) ? "landscape" : "portrait";
                intent.putExtra("screenOrientation", orientation);

                sEngineActivity.startActivity(intent);
            } else if ("recordPageReadingTime".equals(fields[1])) {
                // fields[2] is skipped; chapter and page come from fields 3 and 4.
                String chapterIdx = fields[3];
                String pageIdx = fields[4];
                sEngineActivity.recordPageReadingTime(chapterIdx, pageIdx);
            } else if ("web_view_command_buybook".equals(fields[1])) {

                sEngineActivity.buyBook();
            } else if ("message".equals(fields[1])) {


                sEngineActivity.messagebox();

            } else if ("screen".equals(fields[1])) {

                String status = fields[2];
                sEngineActivity.screen(status);

            } else if ("menu".equals(fields[1])) {

                // Every menu key is recorded; share_book also sends a share event carrying
                // fields[3].
                sEngineActivity.recordData(fields[2]);

                if (fields[2].equals("share_book")) {
                    sEngineActivity.shareBook(fields[3]);

                }

            }
        }


        return 0;
    }

    /**
     * Creates a recorder from pngName and 8000, starts it and stores it in the static slot; always
     * returns true.
     */
    public static boolean recordAudio(String pngName) {
        Log.d(TAG, "recordAudio - start");
        Log.d(TAG, pngName);

        mMp3Recorder = new MP3Recorder(pngName, 8000);
        mMp3Recorder.start();
        Log.d(TAG, "recordAudio - end");
        return true;
    }


    /**
     * False when no recorder is held; otherwise the recorder's own state.
     */
    public static boolean isRecordingAudio() {
        if (mMp3Recorder == null) {
            return false;
        }

        boolean result = mMp3Recorder.isRecording();
        return result;
    }

    public static boolean stopRecordAudio() {
        Log.d(TAG, "stopRecordAudio - start");

        // With no recorder held this only logs; clearing the slot afterwards makes
        // isRecordingAudio return false.
        if (mMp3Recorder != null) {
            mMp3Recorder.stop();
            mMp3Recorder = null;
        }

        Log.d(TAG, "stopRecordAudio - end");
        return true;
    }


    public static native void setAppDBPath(String path);

    private static long exitTime = 0;

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return super.dispatchKeyEvent(event);
    }

}
