/*
 * Bound Android service that exposes native download functions through the IDownloadService
 * binder, forwarding each binder call to a native method. Progress flows back through
 * onTaskChanged, which reports a Task's state to the one static ICallBack stored by
 * registerCallBack, so nothing is reported before a client registers. The service stays in the
 * foreground from onCreate to onDestroy.
 */
package com.neusoft.bs.newmedia.downloadservice;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;

import com.neusoft.bs.newmedia.booktest.R;

import java.io.File;

public class DownloadService extends Service {

	

	
	
 	/**
 	 * Bodies come from the native library loaded in the static block; the binder stub below
 	 * forwards to them one for one.
 	 */
 	public native int download(String id,String url, String root,String uuid);
	public native int pause(String uuid);
	public native int remove(String uuid);
	public native Task query(String uuid);
	public native int setBookPriority(String uuid,int priority);
	public native boolean isBookFailed(String uuid);
	public native int setFilePriority(String uuid,String fileName,int priority);
	public native boolean isFileReady(String uuid,String fileName);
	

	public native int registerCallback();
	public native int unregisterCallback();
	
	protected  static final String TAG = "DownloadService";
	
	/**
	 * Runs once when the class is initialized: it creates the directory if absent and then loads
	 * the native library, so both happen before any native method can be called.
	 */
	static 
	{
		 File file = new File("/data/data/com.neusoft.neuchild/databases/");
		 if ( !file.exists() )
		 {
			 file.mkdirs();
		 }
		System.loadLibrary("game");
	}
	
	
	/**
	 * Static, so it is shared by every instance; each registration replaces the previous callback.
	 */
	private static ICallBack mCallBack;
	private IDownloadService.Stub mBinder = new IDownloadService.Stub()
	{
		public void startDownloadTask(String id,String url, String root,String uuid) throws RemoteException
		{
			DownloadService.this.download(id,url,root,uuid);
		}
	
		public void pauseDownloadTask(String uuid) throws RemoteException 
		{
			DownloadService.this.pause(uuid);
		}
	
		public void removeDownloadTask(String uuid) throws RemoteException 
		{
			DownloadService.this.remove(uuid);
		}
	
		public int getTaskState(String uuid) throws RemoteException 
		{
			// A null Task from the native query is reported as state -1.
			Task t = DownloadService.this.query(uuid);
			if (t == null)
			{
				return -1;
			}
			return t.m_state;
		}
	
		@Override
		public void registerCallBack(ICallBack callback) throws RemoteException 
		{
			// Stored before native callbacks are switched on, so onTaskChanged already finds it
			// when reports start.
			DownloadService.mCallBack = callback;
			DownloadService.this.registerCallback();
		}

	
		@Override
		public int setBookPriority(String uuid,int priority) throws RemoteException 
		{
			return DownloadService.this.setBookPriority(uuid,priority);
		}
	
		@Override
		
		public boolean isBookFailed(String uuid) throws RemoteException 
		{
			return DownloadService.this.isBookFailed(uuid);
		}

		@Override
		public int setFilePriority(String uuid, String fileName, int priority)
				throws RemoteException {
			
			return DownloadService.this.setFilePriority(uuid, fileName, priority);
		}

		@Override
		public boolean isFileReady(String uuid, String fileName)
				throws RemoteException {
			return DownloadService.this.isFileReady(uuid, fileName);
		}

		@Override
		public Task query(String uuid) throws RemoteException {
			return DownloadService.this.query(uuid);
		}

	};
	

	
	
	@Override
	public IBinder onBind(Intent arg0) 
	{
		return mBinder;
	}

	public static void onTaskChanged(Task t)
	{ 
		if(mCallBack != null)
		{
			try 
			{
				// task states: 5 = downloading, 3 = finished, 2 = failed
				if(t.m_state==5)
				{
					// Percentage done, e.g. 250 of 1000 bytes gives 25000 / 1000 = 25; the 100L
					// makes the multiplication long arithmetic.
					int speed = (int) ((t.m_downloaded_size*100L) / t.m_size);
					mCallBack.onProcessChanged(t.m_book_id,speed);
				}
				if(t.m_state==3)
				{
					mCallBack.onDownlodComplete(t.m_book_id);
				}					
				else if(t.m_state==2)
				{
					mCallBack.onDownlodError(t.m_book_id,t.m_return_code);
				}
			}
			catch (RemoteException e) 
			{
				e.printStackTrace();
			}
		}
	}

	
	@SuppressWarnings("deprecation")
	public void onCreate() 
	{
		super.onCreate();
		Notification notifacation = new Notification(R.drawable.lancherload,"",System.currentTimeMillis());
		// Notification id 1 with an empty ticker keeps the service in the foreground while it
		// runs.
		this.startForeground(1, notifacation);
	}
	
	
	/**
	 * Gives holders of a LocalBinder direct access to the enclosing service object.
	 */
	public class LocalBinder extends Binder
	{
		public DownloadService geServices() 
		{
			return DownloadService.this;
		}
	}
	
	
	@Override
	public void onDestroy() 
	{
		super.onDestroy();
		// Passing false leaves the foreground state without removing the notification.
		this.stopForeground(false);
	}
	
}
