/*
 * Hosts a native book-reading engine inside a Cocos2d-x activity. onCreate calls nativeInit,
 * passes the launch intent's book, page, root path, bar style and orientation into native code,
 * binds a remote download service for some bar styles, and then overlays a back button. Native
 * code calls back through the static methods: cocosCallback for bookmark, video, link and
 * reading-time actions, the audio methods that stream PCM through one shared AudioTrack,
 * download-service queries and MP3 recording. Those static entry points depend on static fields
 * (sEngineActivity, mDownloadService, mUserId, mAudioTrack) that this activity sets and clears
 * over its lifecycle. The back key and the home button both end the session through native
 * quitBook.
 */
package com.neusoft.bs.newmedia.engine;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.neusoft.bookengine.engine.MP3Recorder;
import com.neusoft.bs.newmedia.booktest.R;
import com.neusoft.bs.newmedia.data.Bookmark;
import com.neusoft.bs.newmedia.downloadservice.IDownloadService;
import com.neusoft.bs.newmedia.downloadservice.Task;
import com.neusoft.bs.newmedia.orm.Session;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxActivity;

@SuppressLint("NewApi")
public class NewMediaEngine extends Cocos2dxActivity{
	/**
	 * Orientation codes that match the values engineStart's switch expects from native
	 * getOrientation: 0 defers to the intent, 1 is automatic, 2 is landscape and 3 is portrait.
	 */
	public final static int SCREEN_UNDEFINED = 0;
	public final static int SCREEN_AUTO = 1;
	public final static int SCREEN_LANDSCAPE = 2;
	public final static int SCREEN_PORTRAIT = 3;
	
	/**
	 * Values of the "barStyle" intent extra, which is forwarded to native setBarStyle; onCreate
	 * binds the download service only for BOOKSTORE (2) and TITLE_ONLY (3).
	 */
	public final static int NAVIGATOR_BACK_ONLY = 0;
	public final static int NAVIGATOR_BOOK = 1;
	public final static int NAVIGATOR_BOOKSTORE = 2;
	public final static int NAVIGATOR_TITLE_ONLY = 3;
	
    protected static Thread mSDLThread;
    /**
     * Shared by every static audio method; it stays null until audioInit succeeds and is null
     * again after audioQuit.
     */
    protected static AudioTrack mAudioTrack;
    private Handler mHandler;
    
    private ImageView mHomeBt; 

    static {
        // Runs when the class loads, so the "game" library is present before onCreate calls any
        // native method.
        System.loadLibrary("game");
    }
    private static final String TAG = "NewMediaEngine";
    
    /**
     * Recorder started by recordAudio and cleared by stopRecordAudio; null means no recording is
     * held.
     */
    private static MP3Recorder mMp3Recorder = null;

    //所在书架的id
    private int mShopId = -1;
    //所在系列的id
    private int mSeriesId = -1;
    //当前播放书本的id
	private String mBookId = null;
    //当前播放书本的类型id
	private int mCatId = -1;
	//当前用户ID
	private static int mUserId;
	
	/**
	 * Key from the "key" extra; engineStart replaces a missing value with "" before it reaches
	 * native setPageInfo and startDownloadTask.
	 */
	private String mUUID = null;
	
	/**
	 * Download URL and book root path, kept from the intent so the service connection can restart
	 * a failed download.
	 */
	private String mUrl = null;
	private String mRootPath = null;
	
	private LayoutInflater mInflater = null;
    /**
     * Static so the static query methods can reach it; it is non-null only between
     * onServiceConnected and onServiceDisconnected, and every query falls back to false or 0 while
     * it is null.
     */
    private static IDownloadService mDownloadService;
    
    /**
     * Lets static callbacks from native code reach the live activity; it is set in onCreate and
     * cleared in onDestroy.
     */
    private static NewMediaEngine sEngineActivity;
	/**
	 * On connect, restarts this book's download if the service reports it as failed. The book id,
	 * URL, root path and key are already filled, because onCreate runs engineStart before
	 * bindService.
	 */
	private  ServiceConnection mConnection = new ServiceConnection() 
	{
	    @Override
	    public void onServiceConnected(ComponentName className, IBinder service) 
	    {
	    	Log.d(TAG,"NewMediaEngine bind service successful");
	    	mDownloadService = IDownloadService.Stub.asInterface(service);//将binder对象转换成aidl中的接口对象 
	    	try 
	    	{
				if(mDownloadService.isBookFailed(mBookId))
				{
					mDownloadService.startDownloadTask(mBookId, mUrl, mRootPath, mUUID);
				}
			} 
	    	catch (RemoteException e) 
			{
				e.printStackTrace();
			}
	    }

	    @Override
	    public void onServiceDisconnected(ComponentName className) 
	    {
	    	// Once this is null, the static download helpers stop making remote calls and return
	    	// their defaults.
	    	mDownloadService = null;
	    	Log.d(TAG,"onServiceDisconnected");
	    }
	};
	
	//是否已绑定下载服务（边下边看）
	private boolean mServiceBound = false;
	
	public static Context STATIC_REF = null;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Gives code without an activity reference a Context; getContext returns this value.
        STATIC_REF = this;
        
        // Must run before engineStart, which calls native setters such as setBookRootPath and
        // setPageInfo.
        nativeInit();
        Intent intent = getIntent();
        engineStart(intent);
        sEngineActivity = this;
        mHandler = new Handler();
        if(intent!=null)
		{
        	int navigatorType = intent.getIntExtra("barStyle", NAVIGATOR_BOOK);
        	// Only the bookstore and title-only bar styles read while downloading, so only they
        	// bind the service.
        	if(navigatorType==NAVIGATOR_BOOKSTORE||navigatorType==NAVIGATOR_TITLE_ONLY)
        	{
        		Intent servieIntent = new Intent();
    	        // Targets the DownloadService by explicit class name in another application
    	        // package.
    	        servieIntent.setClassName("com.neusoft.neuchild", "com.neusoft.bs.newmedia.downloadservice.DownloadService");
    	        Log.d(TAG,"try bind downloadService");
    	        // Records whether binding started, so onDestroy unbinds only a connection that was
    	        // actually bound.
    	        mServiceBound = bindService(servieIntent, mConnection, BIND_AUTO_CREATE);
        	}
		}
        initView(intent);
    }
    
	/**
	 * Inflates the engine_view overlay and adds it on top of the Cocos2d-x content view. Its back
	 * image ends the session through native quitBook, the same as the back key.
	 */
	private void initView(Intent intent)
	{
		DisplayMetrics dm = new DisplayMetrics();  
        getWindowManager().getDefaultDisplay().getMetrics(dm);  
        mInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        RelativeLayout engine_view_layout  = (RelativeLayout)mInflater.inflate(R.layout.engine_view,null);
        addContentView(engine_view_layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        
        mHomeBt = (ImageView) findViewById(R.id.engine_fanhui_view);
        mHomeBt.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				int result = quitBook();
				Log.d(TAG,"quitBook: "+result);
			}
        });
	}
	
	/**
	 * 获取context
	 * 
	 * @return 当前引擎的context
	 */
	public  static Context getContext() {		
		return STATIC_REF ;
	}
	
    /**
     * Copies the launch extras into fields and native state. Defaults when an extra is missing:
     * bookId -1 (stored as the string "-1"), chapter 0, page 1, isDownloadSee true, shopId 0, and
     * seriesId, catId and userId -1.
     */
    private void engineStart(Intent intent) {
        if(intent != null){
        	String bookRootPath = intent.getStringExtra("bookRootPath");
        	boolean isDownloadSee = intent.getBooleanExtra("isDownloadSee", true);
        	Log.d(TAG,"bookRootPath: "+bookRootPath);
        	if (bookRootPath != null) {
				setBookRootPath(bookRootPath);
			}
        	mRootPath=bookRootPath;
        	mShopId = intent.getIntExtra("shopId", 0);
        	mSeriesId = intent.getIntExtra("seriesId", -1);
        	// The id arrives as an int extra but is kept as a string, because the download service
        	// and native code take string ids.
        	mBookId = Integer.toString(intent.getIntExtra("bookId", -1));
        	Log.d(TAG,"bookID: "+mBookId);
        	mCatId = intent.getIntExtra("catId", -1);
        	mUserId = intent.getIntExtra("userId", -1);
        	mUUID=intent.getStringExtra("key");
        	mUrl=intent.getStringExtra("url");
        	if(mUUID==null)
        	{
        		mUUID="";
        	}
        	int chapterIndex = intent.getIntExtra("chapterIndex", 0);
        	int pageIndex = intent.getIntExtra("pageIndex", 1);
        	setPageInfo(chapterIndex, pageIndex, isDownloadSee, mBookId,mUUID);//isDownloadSee对于此书是否边下边看
        	Log.d(TAG,"chapterIndex: "+chapterIndex+"pageIndex: "+pageIndex);
        	
        	//设置标题栏的样式
        	int navigationType = intent.getIntExtra("barStyle", NAVIGATOR_BOOK);
        	setBarStyle(navigationType);
        	
        	// The native engine supplies the book's orientation code; codes other than 0 to 3
        	// leave the requested orientation unchanged.
        	int bookOrientaion = getOrientation();
        	switch(bookOrientaion){
	        	case 0:{
	        		//从intent中取值
	        		String orientation = intent.getStringExtra("orientation");
	        		// Code 0 falls back to the "orientation" extra: "vertical" gives portrait, any
	        		// other non-null string gives landscape, and a missing extra leaves
	        		// orientation unspecified.
	        		if (orientation != null) {
						if (orientation.equals("vertical")) {
							setRequestedOrientation(
			                        ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
						} else {
							setRequestedOrientation(
			                        ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
						}
					} else {
						setRequestedOrientation(
		                        ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
					}
	        		
	        		break;
	        	}
	        	case 1:{
	        		//自适应
	            	setRequestedOrientation(
	                        ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
	        		break;
	        	    	}
	        	case 2:{
	        		//横屏 
	            	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	        		break;
	        	        	}
	        	case 3:{
	        		//竖屏
	        		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	        		break;
	        	       	}
	        }
        }else{
        	// With no intent, native code still gets a usable state: chapter 0, page 1,
        	// download-while-reading on, book "-1" and an empty key.
        	setPageInfo(0, 1, true, "-1",""); //默认页面信息，边下边看
        	setBarStyle(NAVIGATOR_BOOK);
        }
    }
    
    
    
    @Override 
    protected void onDestroy() {
    	super.onDestroy();
    	// unbindService is called only for a connection that bindService accepted.
    	if (mServiceBound) {
    		unbindService(mConnection);
    	}
    	// Native teardown runs first; clearing sEngineActivity afterwards makes the null-checked
    	// actions in cocosCallback do nothing.
    	nativeQuit();
		sEngineActivity = null;
    }
    
    /**
     * 书签接口
     * */
    public void showBookMarkDialog(String bookPath, String chapterIndex,String pageIndex,int userId){
    	// Saves one bookmark row per user and book. The code shows no dialog. It loads existing
    	// rows for mUserId and this book, reuses the first row's id so the save overwrites that
    	// row, and saves. The stored user comes from the static mUserId; the userId parameter is
    	// only logged. chapterIndex and pageIndex must be numeric strings, or Integer.parseInt
    	// throws NumberFormatException.
    	Bookmark bookmark=new Bookmark();
    	// An empty or null book id becomes -1 instead of failing in parseInt.
    	bookmark.bookId=TextUtils.isEmpty(mBookId) ? -1 : Integer.parseInt(mBookId);
    	bookmark.description="";
    	bookmark.bookPath=bookPath;
    	bookmark.chapterIndex=Integer.parseInt(chapterIndex);
    	bookmark.pageIndex=Integer.parseInt(pageIndex);
    	bookmark.userId=mUserId;
    	Session mSession = new Session(this.getContext());
    	String selection = "userId =? and bookId =? ";
    	String[] args = new String[] { String.valueOf(mUserId),
    			String.valueOf(bookmark.bookId) };  
        List<Bookmark> mBookMarks = new ArrayList<Bookmark>();
		mBookMarks = mSession.prepareLoad(Bookmark.class)
				.setSelection(selection, args).load();
		// Only the first match is reused, so at most one existing row per user and book is
		// updated.
		if (mBookMarks.size() > 0) {
			bookmark.id = mBookMarks.get(0).id;
		}
		mSession.prepareSave(bookmark).save();
        mSession.destroy();

    	Log.d("BookmarkTrace", "showBookMarkDialog----"+" bookID:"+bookmark.bookId+",bookPath:"+bookPath+", chapterIndex:"+chapterIndex+",pageIndex:"+pageIndex+",userId:"+userId+",");
    }
    
    /**
     * 埋点接口
     * */
    public void recordReadingTime(String startMillis, String duration){
    	// Both strings must parse as longs; they are sent as start time and duration.
    	long startTime = Long.parseLong(startMillis);
	    long duringTime = Long.parseLong(duration);
    	// Starts a statistics service in this app's own package and passes the current shop,
    	// series, book and category ids with the timing values.
    	final String packageName = getPackageName();
    	final String evtLogServicePath = packageName + ".onlineupdate.BookStatisticService";
    	Intent intent = new Intent();
    	intent.setClassName(packageName, evtLogServicePath);//启动埋点记录版service 
    	intent.putExtra("shop_id", mShopId);
    	intent.putExtra("series_id", mSeriesId);
    	intent.putExtra("book_id", mBookId);
    	intent.putExtra("catId", mCatId);
    	intent.putExtra("start_millis", startTime);
    	intent.putExtra("duration", duringTime);
    	startService(intent);
    }
    
    /**
     * cocos向java的回调接口
     * */
    public static int cocosCallback(final String uri){
    	// Parses a '|'-separated command from native code: token 0 must be "action", token 1 names
    	// the action and later tokens are its arguments. For example,
    	// "action|showBookMarkDialog|/books/a|2|5" saves a bookmark for path "/books/a", chapter
    	// "2", page "5". A command with too few tokens throws ArrayIndexOutOfBoundsException.
    	// Unknown actions are ignored, and the method always returns 0.
    	Log.d("CocosTrace", "cocosCallback uri:"+uri);
    	String[] strPath = uri.split("\\|");
    	String fromWho = strPath[0];
    	if ("action".equals(fromWho)) { 
			String strAction = strPath[1];
			if(TextUtils.equals("showBookMarkDialog",strAction)){
				if(sEngineActivity!=null){
					final String bookPath = strPath[2];
					final String chapterIndex = strPath[3];
					final String pageIndex = strPath[4];
					sEngineActivity.showBookMarkDialog(bookPath, chapterIndex, pageIndex, mUserId);
				}
			}else if(TextUtils.equals("openMedia",strAction)){
			        if(sEngineActivity!=null){
			                final String path = strPath[2];
			                // The video opens in the orientation the display has now: a 1280x800
			                // display gives "landscape" and 800x1280 gives "portrait".
			                DisplayMetrics dm = new DisplayMetrics();  
			                sEngineActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
			                String orientation = "portrait";
			                if(dm.widthPixels > dm.heightPixels)
			                	orientation = "landscape";
			                Intent intent = new Intent(sEngineActivity, VideoActivity.class);
			                intent.putExtra("path", path);
			                intent.putExtra("screenOrientation", orientation);
			                sEngineActivity.startActivity(intent);
			                // Zero animation ids make the switch to the video screen happen
			                // without a transition.
			                sEngineActivity.overridePendingTransition(0, 0);
			        }
			}else if(TextUtils.equals("shareCurrentPage", strAction)){   //暂不处理
				final String shareFilePath = strPath[2];
			}
			else if(TextUtils.equals("huperlink",strAction)){//链接打开
				final String url = strPath[2];
				Uri linkUri=Uri.parse(url);
				// Any URL without the substring "http" is treated as a local file path and turned
				// into a file: Uri.
				if(!url.contains("http"))//不含http时按本地文件打开
				{
					linkUri=Uri.fromFile(new File(url));
				}
				Intent intent = new Intent();        
		        intent.setAction("android.intent.action.VIEW"); 
		        intent.setData(linkUri);
		        sEngineActivity.startActivity(intent);
			}else if(TextUtils.equals("recordReadingTime",strAction)){//埋点时间记录
				final String startMillis = strPath[2];
				final String duration = strPath[3];
				sEngineActivity.recordReadingTime(startMillis, duration);
			}

		}
        
    	return 0;
    }
    
    /** 
     *    获取能在特定长度的空间里能完全显示的字符串 
     * @param allLength  空间的显示长度 
     * @param textMaxWidth 字符串总长度 
     * @param textString  字符串 
     * @return 可以完全显示的字符串 
     */ 
    public static  String getProperString(int allLength,int textMaxWidth,String textString){
		// Cuts a string to fit a width, assuming every character is equally wide. For example,
		// allLength 100, textMaxWidth 200 and a 10-character string give wordWidth 20 and
		// maxWordCount 5; since 10 > 5 the result is the first 3 characters plus "...". An empty
		// string returns "". textMaxWidth must be at least the string length, or wordWidth is 0
		// and the division throws ArithmeticException.
		String returnLocation="";
		if(textString.length()>0){
			//1.获得一个字符 占有的长度
			int wordWidth=textMaxWidth/textString.length();
			//2.空间的显示长度 /一个字符占有的长度  =可以完全显示文本的个数
			int maxWordCount=allLength/wordWidth;
			//3.若字符串长度大于可以完全显示文本的个数   则截取字符串
			if(textString.length()>maxWordCount){
				// The last two slots of the fit are given up for the ellipsis; with 2 or fewer
				// slots only "..." is returned.
				if(maxWordCount>2){
					returnLocation=textString.substring(0,maxWordCount-2)+"...";
				}else{
					returnLocation="...";}
				
			}else{
				returnLocation=textString;
			}
		}
		return returnLocation;
	}   
    
    // Audio
    public static int audioInit(int sampleRate, boolean is16Bit, boolean isStereo, int desiredFrames) {
        // Translates the native request into AudioTrack settings; frameSize is the bytes per
        // frame, from 1 for 8-bit mono up to 4 for 16-bit stereo.
        int channelConfig = isStereo ? AudioFormat.CHANNEL_CONFIGURATION_STEREO : AudioFormat.CHANNEL_CONFIGURATION_MONO;
        int audioFormat = is16Bit ? AudioFormat.ENCODING_PCM_16BIT : AudioFormat.ENCODING_PCM_8BIT;
        int frameSize = (isStereo ? 2 : 1) * (is16Bit ? 2 : 1);

        // Raises the buffer to at least the platform minimum, converted from bytes to frames with
        // rounding up: a 3528-byte minimum with 4-byte frames gives (3528+3)/4 = 882 frames.
        Log.v("SDL", "SDL audio: wanted " + (isStereo ? "stereo" : "mono") + " " + (is16Bit ? "16-bit" : "8-bit") + " " + (sampleRate / 1000f) + "kHz, " + desiredFrames + " frames buffer");

        // Let the user pick a larger buffer if they really want -- but ye
        // gods they probably shouldn't, the minimums are horrifyingly high
        // latency already
        desiredFrames = Math.max(desiredFrames, (AudioTrack.getMinBufferSize(sampleRate, channelConfig, audioFormat) + frameSize - 1) / frameSize);

        // The track is created only once, so a second call keeps the existing track and ignores
        // new rate or format arguments.
        if (mAudioTrack == null) {
            mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate,
                    channelConfig, audioFormat, desiredFrames * frameSize, AudioTrack.MODE_STREAM);

            // Instantiating AudioTrack can "succeed" without an exception and the track may still be invalid
            if (mAudioTrack.getState() != AudioTrack.STATE_INITIALIZED) {
                // Returning -1 with the field null tells native code audio is unavailable, and the
                // write methods must not be called.
                Log.e("SDL", "Failed during initialization of Audio Track");
                mAudioTrack = null;
                return -1;
            }

            mAudioTrack.play();
        }

        Log.v("SDL", "SDL audio: got " + ((mAudioTrack.getChannelCount() >= 2) ? "stereo" : "mono") + " " + ((mAudioTrack.getAudioFormat() == AudioFormat.ENCODING_PCM_16BIT) ? "16-bit" : "8-bit") + " " + (mAudioTrack.getSampleRate() / 1000f) + "kHz, " + desiredFrames + " frames buffer");

        return 0;
    }
    
    /**
     * Writes the whole buffer, since write may accept only part of it. Partial writes advance the
     * offset, a 0 result sleeps 1 ms and retries, and a negative result logs and drops the rest.
     * mAudioTrack must already exist, so audioInit must have returned 0.
     */
    public static void audioWriteShortBuffer(short[] buffer) {
        for (int i = 0; i < buffer.length; ) {
            int result = mAudioTrack.write(buffer, i, buffer.length - i);
            if (result > 0) {
                i += result;
            } else if (result == 0) {
                try {
                    Thread.sleep(1);
                } catch(InterruptedException e) {
                    // ignore and retry
                }
            } else {
                Log.w("SDL", "SDL audio: error return from write(short)");
                return;
            }
        }
    }


    /**
     * Byte twin of audioWriteShortBuffer for 8-bit PCM, with the same retry and error rules.
     */
    public static void audioWriteByteBuffer(byte[] buffer) {
        for (int i = 0; i < buffer.length; ) {
            int result = mAudioTrack.write(buffer, i, buffer.length - i);
            if (result > 0) {
                i += result;
            } else if (result == 0) {
                try {
                    Thread.sleep(1);
                } catch(InterruptedException e) {
                    // ignore and retry
                }
            } else {
                Log.w("SDL", "SDL audio: error return from write(byte)");
                return;
            }
        }
    }

    /**
     * Dropping the reference makes the next audioInit build a fresh track with new settings.
     */
    public static void audioQuit() {
        if (mAudioTrack != null) {
            mAudioTrack.stop();
            mAudioTrack = null;
        }
    }
    
    /**
     * Reports finished only when the service is connected and the queried task's m_state equals 3.
     * A missing service, a null task or a RemoteException all give false.
     */
    public static boolean isBookFinished(String bookID) {
    	boolean ret=false;
    	 if (mDownloadService != null) {
    		 try {
    			Task t=mDownloadService.query(bookID);
    			if(t != null && t.m_state==3)
    			{
    				ret=true;
    			}
    		} catch (RemoteException e) {
    			e.printStackTrace();
    		}
         }
    	return ret;
     }
    
    /**
     * Forwards to the service and returns its result, or 0 when the service is not connected or
     * the call throws.
     */
    public static int setBookPriority(String bookID,int priority) {
    	int ret=0;
    	 if (mDownloadService != null) {
    		 try {
    			ret=mDownloadService.setBookPriority(bookID, priority);
    			Log.d(TAG,"setBookPriority's result: "+ret);
    		} 
    		catch (RemoteException e) {
    			e.printStackTrace();
    		}
         }
    	return ret;
     }
    
    /**
     * Returns false both when the download has not failed and when the service is not available.
     */
    public static boolean isBookFailed(String bookID) {
    	boolean ret = false;
    	 if (mDownloadService != null) {
    		 try {
    			ret = mDownloadService.isBookFailed(bookID);
    		} 
    		catch (RemoteException e) {
    			e.printStackTrace();
    		}
         }
    	return ret;
     }
    
    /**
     * File-level twin of setBookPriority, returning 0 under the same conditions.
     */
    public static int setFilePriority(final String bookID,final String filename,int priority) {
    	int ret=0;
    	 if (mDownloadService != null) {
    		 try {
    			ret=mDownloadService.setFilePriority(bookID, filename, priority);
    		} 
    		catch (RemoteException e) {
    			e.printStackTrace();
    		}
         }
    	return ret;
     }
    
    /**
     * Native code can use this to check whether a file is downloaded; without a service it always
     * answers false.
     */
    public static boolean isFileReady(String bookID,String filename) {
    	boolean ret = false;
    	 if (mDownloadService != null) {
    		 try {
    			ret = mDownloadService.isFileReady(bookID, filename);
    		} 
    		catch (RemoteException e) {
    			e.printStackTrace();
    		}
         }
    	return ret;
     }
    
    public static boolean recordAudio(String filePath) {
    	Log.d(TAG,"recordAudio - start");
    	Log.d(TAG, filePath);
        // Each call builds a new recorder for the given path, replacing the stored reference, and
        // then starts it.
        mMp3Recorder = new MP3Recorder(filePath, 8000);
        
        mMp3Recorder.start();
    	Log.d(TAG,"recordAudio - end");
    	// Always returns true; the code does not report whether recording started.
    	return true;
    }
    
    public static boolean stopRecordAudio() {
    	Log.d(TAG,"stopRecordAudio - start");
        // Safe to call when nothing is recording; the reference is cleared so recordAudio can
        // start again.
        if (mMp3Recorder!=null) {
        	mMp3Recorder.stop();
        	mMp3Recorder = null;
        }
    	Log.d(TAG,"stopRecordAudio - end");
    	return true;
    }
    
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only the key-down of Back is consumed and routed to native quitBook, so the activity is
		// not finished by the default back handling; every other event goes to the superclass.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK&& event.getAction() == KeyEvent.ACTION_DOWN){
			Log.d(TAG,"quitbook");
			quitBook();
			return true;
		}
		return super.dispatchKeyEvent(event);
	}
    
    public native static void  nativeInit();
    public native static void  nativeQuit();
    private static native int quitBook();
    /**
     * The book id arrives as a string ("-1" when unknown), and isDownLoadSee tells native code
     * whether to read while the book is still downloading.
     */
    private static native void setPageInfo(int chapterIndex,int pageIndex,boolean isDownLoadSee,String bookid,String uuid);
    private static native void setBookRootPath(String rootPath);
    /**
     * Returns the book's orientation code, read by engineStart after the root path and page info
     * have been set.
     */
    private static native int getOrientation();
    private static native void setBarStyle(int barStyle);
}
