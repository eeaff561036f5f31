/*
 * Static helper that drives the book download lifecycle, opens downloaded books in the matching
 * reader, and runs an eye-rest reminder. The download entry points (startBookDownload,
 * beginBookDownload, checkAccountAndDownload) all end in queueBookDownload. queueBookDownload
 * checks the file extension, derives the local package path and writes DownloadQueue rows through
 * BookDao. It then either shows a confirm dialog or calls enqueueDownload, which starts
 * DownloadManager only when addDownloadQueue finds no other row in state 1. Shared static state
 * includes the last registered download callback, the auto-download switch, and the eye-rest Timer
 * and receivers. Removal and resume methods rewrite the same queue rows, and openBook picks a
 * reader by the extension of the queued type.
 */
package com.neusoft.neuchild.utils;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.neusoft.bookengine.engine.BookEngine;
import com.neusoft.bs.newmedia.data.Bookmark;
import com.neusoft.neuchild.R;
import com.neusoft.neuchild.activity.EyesightActivity;
import com.neusoft.neuchild.activity.UserSignInActivity;
import com.neusoft.neuchild.activity.UserBindingPhoneActivity;
import com.neusoft.neuchild.activity.WebViewActivity;
import com.neusoft.neuchild.app.AppConfig;
import com.neusoft.neuchild.activity.MainApplication;
import com.neusoft.neuchild.controller.ActionQueue;
import com.neusoft.neuchild.utils.PurchaseTask;
import com.neusoft.neuchild.storage.BookDao;
import com.neusoft.neuchild.db.UserDao;
import com.neusoft.neuchild.data.Book;
import com.neusoft.neuchild.data.DownloadQueue;
import com.neusoft.neuchild.data.EpubPageInfo;
import com.neusoft.neuchild.data.Goods;
import com.neusoft.neuchild.data.User;
import com.neusoft.neuchild.downloadmanager.DownloadManager;
import com.neusoft.neuchild.epubreader.EpubReaderActivity;
import com.neusoft.neuchild.fragment.bookstore.BookstoreAdapter;
import com.neusoft.neuchild.net.XApiStatements;
import com.neusoft.neuchild.neuapps.nems.widgetmanager.ConfigChecker;
import com.neusoft.neuchild.neuapps.nems.widgetmanager.entity.WidgetEntity;
import com.neusoft.neuchild.onlineupdate.OnlineBookUpdater;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Utility class for book download-related operations
 */
public class BookDownloadUtils {

	// 是否自动允许下载
	private static boolean autoDownloadEnabled = true;
	/**
	 * Set only by checkAccountAndDownload but read by addDownloadQueue on every enqueue, so the
	 * last callback registered is notified of queue rows added by any entry point until it is
	 * replaced.
	 */
	public static PurchaseTask.DownloadCallback downloadCallback;
	// 删除书籍的回调
	public interface DeleteCallback {
		/**
		 * Called by deleteLocalPathAsync once deletion is done: through DialogUtils.handler when a
		 * background thread deleted the file, or directly on the caller's thread when the path
		 * does not exist; never called for a null path.
		 */
		void onComplete();
	}

	/**
	 * 开启或关闭自动下载功能
	 * @param enable
	 */
	public static void setAutoDownloadEnabled(boolean enable) {
		// Read in queueBookDownload: when true (and storage is available) the user confirms
		// through a dialog before enqueueing; when false the book is enqueued at once.
		autoDownloadEnabled = enable;
	}

	/**
	 * 下载书
	 * @param book 下载的图书
	 * @param bookDao
	 * @param onlineBookUpdater
	 * @param context Activity Environment
	 * @param downloadManager2
	 */
	public static void startBookDownload(final Book book, BookDao bookDao, final OnlineBookUpdater onlineBookUpdater,
										 final Context context, final DownloadManager downloadManager2, int type, final int userId) {

		// A download starts when the book has no queue row or its row is in state 0. An existing
		// type-12 (probation) row requested again as another type is replaced: e.g. row type 12
		// plus request type 11 gives replaceDownloadProbation = true, while row type 11 plus
		// request 12 does nothing.
		DownloadQueue downloadQueue = bookDao.getDownloadQueue(book.getId());

		// 如果需要下载
		boolean startDownload = (downloadQueue == null || downloadQueue.getState() == 0);

		// 如果已经下载了，但是指定下载的为试读书
		// 需要替换，重复下载操作。
		boolean replaceDownloadProbation = false;
		if (downloadQueue != null) {
			if (!startDownload) {
				boolean isDownloadProbation = downloadQueue.getType() == 12;
				boolean isDownloadSee = type == 12;
				if (isDownloadProbation && !isDownloadSee) {
					replaceDownloadProbation = true;
				}
			}
		}

		if (startDownload || replaceDownloadProbation) {
			// 替换重新下载，删除文件
			if (replaceDownloadProbation) {
				// Local files are deleted first and the removal and fresh download run only in the
				// callback, so they see the files already gone; if the book has no local path the
				// callback never fires and neither step runs.
				deleteLocalPathAsync(book.getFilePathLocal(), new DeleteCallback() {
					@Override
					public void onComplete() {
						// Clears every queue row for the book and the probation (type 12) package
						// files before the full version is queued.
						removeDownloadedBook(context, bookDao, downloadManager2, book, userId, 12);
						downloadBook(onlineBookUpdater, context, book, bookDao, downloadManager2, type);
					}
				});
			} else {
				downloadBook(onlineBookUpdater, context, book, bookDao, downloadManager2, type);
			}
		}
	}

	/**
	 * 下载书
	 * @param onlineBookUpdater
	 * @param context
	 * @param book
	 * @param bookDao
	 * @param downloadManager2
	 */
	private static void downloadBook(final OnlineBookUpdater onlineBookUpdater, Context context, final Book book, final BookDao bookDao, final DownloadManager downloadManager2, int type) {
		// 异步处理书籍请求
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Runs on its own thread and is not awaited, so the queueing below proceeds while
				// the update request is still in flight.
				onlineBookUpdater.requestBookUpdate(book.getId(), 0);
			}
		}).start();
		((MainApplication) context.getApplicationContext()).recordBookDownload(book.getId(),
				book.getPublisherId(), book.getSeries() == null ? -1 : book.getSeries().getId());

		// 不同SD响应不同
		boolean isSufficientSpace;
		// The result is passed on as isSufficientSpace; queueBookDownload checks storage again
		// itself before choosing the dialog branch.
		isSufficientSpace = AppUtils.isStorageAvailable();

		// 开始下载
		queueBookDownload(book, bookDao, isSufficientSpace, context, downloadManager2, true, null, type, false);
	}

	/**
	 * Same action that startEyesightTimer registers eyesightReceiver for, so sending it from the
	 * receiver triggers the receiver again.
	 */
	private static final Intent eyesightIntent = new Intent("EyeSightBroadcast");
	/**
	 * Rebuilt on every startEyesightTimer call.
	 */
	private static IntentFilter eyesightFilter;
	// 护眼提醒定时器
	public static Timer eyesightTimer = new Timer();
	// 护眼提醒广播接收器
	public static BroadcastReceiver eyesightReceiver = new BroadcastReceiver() {

		// Each broadcast schedules one delayed check on DialogUtils.handler; while the app stays
		// in the background the check re-sends the broadcast, so it repeats every tired interval
		// until the reading flag stops it.
		@Override
		public void onReceive(final Context context, Intent intent) {

			// The interval is re-read on every broadcast, so a changed setting applies to the next
			// cycle; the default is 30 minutes.
			SharedPreferences sp = context.getSharedPreferences(
					"neuchild_config_info",
					Context.MODE_PRIVATE);
			int mTiredTime = sp.getInt("tired_time",
					30);
			// The 60L and 1000L make the product long, e.g. 30 minutes gives 30 * 60 * 1000 =
			// 1,800,000 ms without int overflow for large settings.
			long tiredTime = mTiredTime * 60L * 1000L;
			DialogUtils.handler.postDelayed(new Runnable () {
				public void run() {
					// Casts the receiving context to Activity, so the receiver must be registered
					// on an Activity, as startEyesightTimer does. When the reading flag is set it
					// is only cleared, and no reminder or broadcast follows, ending the chain.
					boolean isReader = ((MainApplication)((Activity) context).getApplication()).isReading();
					if (isReader) {
						((MainApplication)((Activity) context).getApplication()).setReading(false);
					} else {
						if (DeviceUtils.isAppInForeground(context)) {
							// Started from the application context, which is why
							// FLAG_ACTIVITY_NEW_TASK is required.
							Intent i = new Intent (context.getApplicationContext(), EyesightActivity.class);
							i.addFlags (Intent.FLAG_ACTIVITY_NEW_TASK);
							context.getApplicationContext().startActivity(i);
						} else {
							// App in background: re-broadcast so the reminder is retried after
							// another full interval.
							context.sendBroadcast(eyesightIntent);
						}
					}
				}
			}, tiredTime);

		}
	};
	/**
	 *点击下载按钮显示对话框
	 *@param book 下载的图书
	 *@param bookDao
	 *@param context
	 *@param downloadManager2
	 */
	public static void beginBookDownload(Book book, BookDao bookDao, Context context, DownloadManager downloadManager2, boolean show_dialog, Object adapter, int type) {
		// 记录MobClick事件
		MobclickAgent.onEvent(context, "download", book.getName());
		// 普通统计存储
		StatisticsUtils.onEvent(context, "StartDownloadBook", book.getName());

		// The download counter is increased before the check, so blocked attempts count too: after
		// four downloads, the fifth call raises it to 5 and shows the bind-phone dialog instead of
		// downloading.
		User user = getCurrentUser(context);
		PrefsUtils.increaseDownloadCount(context, user.getUserId());

		if (DeviceUtils.needsPhoneBinding(context, user)) {
			if (5 <= PrefsUtils.getDownloadCount(context, user.getUserId())) {
				DialogUtils.showBindPhoneDialog(context);
				return;
			}
		}

		// Passes isOnline = true, so the caller's Book object is used as given instead of being
		// reloaded from BookDao.
		queueBookDownload(book, bookDao, true, context, downloadManager2, show_dialog, adapter, type, true);
	}

	/**
	 *检查商品是否绑定手机
	 *@param book 下载的图书
	 *@param bookDao
	 *@param context
	 *@param downloadManager2
	 */
	public static void checkAccountAndDownload(final Book book, final BookDao bookDao, final Context context, final DownloadManager downloadManager2, boolean show_dialog, final Object adapter, int type, PurchaseTask.DownloadCallback callback) {

		// Stored statically before any checks, so it stays registered even when the call ends in
		// the sign-in or binding screen.
		BookDownloadUtils.downloadCallback = callback;

		// 记录MobClick事件
		MobclickAgent.onEvent(context, "download", book.getName());
		// 普通统计存储
		StatisticsUtils.onEvent(context, "StartDownloadBook", book.getName());

		User user = getCurrentUser(context);
		// 跳转完善账号界面
		if (!DeviceUtils.isLoggedIn(context)) {
			// After sign-in the pending action re-runs this method with the same arguments. It
			// reads the static downloadCallback at execution time, not the callback parameter.
			ActionQueue.getInstance().setPendingAction(new ActionQueue.Action() {

				@Override
				public void execute() {

					checkAccountAndDownload(book, bookDao, context,
							downloadManager2, show_dialog,
							adapter, type, downloadCallback);
				}
			});

			Intent intent = new Intent(context, UserSignInActivity.class);
			intent.putExtra("flag_buy_book", 4105);
			context.startActivity(intent);
			return;
		}
		// 跳转绑定手机界面
		if (user.getBindPhoneState() == 0) {
			// 用户填写绑定手机界面，检查失败次数判断是否达到5次
			int failCount = PrefsUtils.getDownloadCount(
					context, user.getUserId());
			// Unlike beginBookDownload, the count is checked before it is increased: with no bound
			// phone, a count of 4 passes and becomes 5, and the next call goes to the binding
			// screen instead.
			if (5 <= failCount) {
				ActionQueue.getInstance().setPendingAction(new ActionQueue.Action() {

					@Override
					public void execute() {

						checkAccountAndDownload(book, bookDao, context,
								downloadManager2, show_dialog,
								adapter, type, downloadCallback);
					}
				});

				Intent intent = new Intent(context, UserBindingPhoneActivity.class);
				intent.putExtra("flag_buy_book", 4105);
				context.startActivity(intent);
				return;
			}
		}

		PrefsUtils.increaseDownloadCount(context, user.getUserId());
		// isOnline = false here, so queueBookDownload reloads the book by id from the local
		// database.
		queueBookDownload(book, bookDao, true, context, downloadManager2, show_dialog, adapter, type, false);
	}

	private static User getCurrentUser(Context context) {
		// A new UserDao is created on every call; nothing is cached.
		UserDao userDao = new UserDao(context);
		return userDao.getCurrentUser();
	}

	/**
	 * 将要下载的书加入下载队列
	 * @param book 要下载的图书
	 * @param bookDao
	 * @param isSufficientSpace 是否加入下载队列
	 * @param context Activity Environment
	 * @param downloadManager2
	 * @param adapter
	 */
	private static void queueBookDownload(Book book, BookDao bookDao, boolean isSufficientSpace, final Context context, final DownloadManager downloadManager2, boolean show_dialog, Object adapter, final int type, final boolean isOnline) {
		// When the book is reloaded and is not found locally, the method returns silently with no
		// message.
		if (!isOnline) {
			book = bookDao.getBook(book.getId());
		}
		if(book != null) {
			// Dialog-driven downloads mark the book as on the bookshelf and stamp its operate
			// time; both are saved by the updateBook below.
			if (show_dialog) {
				book.setBooshelfBook(1);
				book.setOperatetime(System.currentTimeMillis());
			}
			// A null extension ends silently; only ".ygb", ".package" and ".epub" proceed, and any
			// other extension shows the file-error toast.
			String ext = book.getExtByType(type);
			if(ext != null) {
				if(ext.equals(".ygb") || ext.equals(".package") || ext.equals(".epub")) {
					bookDao.updateBook(book, false);
					final String fileUrl = book.getFilePathByType(type);
					if(fileUrl != null && fileUrl.length() > 0) {
						// The local package path is the type's file path with its last character
						// dropped and the extension appended, e.g. "a/b/c/" with ".epub" gives
						// "a/b/c.epub". An empty path skips queueing entirely.
						final String localPkgName = fileUrl.substring(0, fileUrl.length() - 1) + book.getExtByType(type);
						// Deletes any leftover file or directory at that path on a background
						// thread; the code below does not wait for it.
						deleteLocalPath(localPkgName);

						// The new local path is stored on the book and saved again, after the
						// first updateBook stored the bookshelf flags.
						book.setFilePathLocal(localPkgName);
						// 更新下载对象
						bookDao.updateBook(book, false);

						// Dialog branch only when auto-download is on, the caller reported enough
						// space, and storage is available right now; otherwise the book is
						// enqueued immediately.
						if (autoDownloadEnabled & isSufficientSpace && AppUtils.isStorageAvailable()) {
							// The row is saved in state 2 before the dialog, so the book already
							// has a queue row even if the user never answers.
							DownloadQueue downloadQueue = bookDao.getDownloadQueue(book.getId());
							if (downloadQueue == null) {
								downloadQueue = new DownloadQueue();
							}
							downloadQueue.setBookid(book.getId());
							downloadQueue.setState(2);
							downloadQueue.setType(type);
							bookDao.saveDownloadQueue(downloadQueue);

							final Book finalBook = book;
							// The dialog is shown on the UI thread of the current activity,
							// because this method can be reached from the background update path
							// in downloadBook.
							DialogUtils.getCurrentActivity().runOnUiThread(new Runnable() {
								@Override
								public void run() {
									DialogUtils.showDownloadDialog(new View.OnClickListener() {
										@Override
										public void onClick(View view) {
											// Confirm: enqueueDownload decides whether the
											// download starts now or waits in state 4.
											enqueueDownload(finalBook, localPkgName, bookDao, downloadManager2, type);
											if (adapter instanceof BaseAdapter) {
												((BaseAdapter) adapter).notifyDataSetChanged();
											}
										}
									}, new View.OnClickListener() {
										@Override
										public void onClick(View view) {

											// Other button: saves another state-2 row for the book
											// and type without starting any download, then
											// refreshes the list.
											DownloadQueue downloadQueue = new DownloadQueue();
											downloadQueue.setBookid(finalBook.getId());
											downloadQueue.setState(2);
											downloadQueue.setType(type);
											bookDao.saveDownloadQueue(downloadQueue);

											if (adapter instanceof BaseAdapter) {
												((BaseAdapter) adapter).notifyDataSetChanged();
											}
										}
									}, context);
								}
							});
						} else {
							// 加入首选下载队列
							enqueueDownload(book, localPkgName, bookDao, downloadManager2, type);
							// In the direct branch only a BookstoreAdapter is refreshed, while the
							// dialog buttons refresh any BaseAdapter.
							if (adapter instanceof BookstoreAdapter) {
								((BaseAdapter) adapter).notifyDataSetChanged();
							}
						}
					}
				} else {
					ToastUtils.show(context, context.getResources().getString(R.string.str_detail_file_err), Toast.LENGTH_LONG);
					return;
				}
			}
		}
	}

	/**
	 * 删除本地文件或目录
	 * @param localPath
	 */
	private static void deleteLocalPath(final String localPath) {
		// Fire-and-forget deletion with no completion callback.
		deleteLocalPathAsync(localPath, null);
	}

	public static void deleteLocalPathAsync(final String localPath, final DeleteCallback callback) {
		// A null path does nothing, and the callback is not called.
		if (localPath != null) {
			final File file = new File(localPath);
			// 删除解压缩的文件
			if (file.exists()) {
				// Deletion runs on a new thread, and the callback is posted to DialogUtils.handler
				// only after the directory or file has been removed.
				new Thread(new Runnable(){

					@Override
					public void run() {
						if(file.isDirectory()) {
							DeviceUtils.deleteDirectory(localPath);
						} else  if (file.isFile()) {
							// 删除下载的ygb文件
							DeviceUtils.deleteSingleFile(localPath);
						}
						if (callback != null) {
							DialogUtils.handler.post(new Runnable(){

								@Override
								public void run() {
									callback.onComplete();
								}

							});
						}
					}

				}).start();
			} else {
				// Nothing to delete: the callback runs synchronously on the caller's thread.
				if (callback != null) {
					callback.onComplete();
				}
			}
		}
	}

	/**
	 * 将要下载的书加入下载队列返回是否启动下载
	 * @param book 准备下载的图书
	 * @param bookDao
	 * @return true 入队列并启动，false  入队列
	 */
	private static boolean addDownloadQueue(Book book, int type, BookDao bookDao) {
		// Picks the new row's state. Disk full gives 2. No row in state 1, or the state-1 row is
		// this same book and type, gives 1 and returns true. Otherwise it gives 4. E.g. book 7
		// type 11 while book 3 holds state 1 gives state 4 and false.
		boolean flag = false;
		DownloadQueue downloadQueue = new DownloadQueue();
		downloadQueue.setBookid(book.getId());
		DownloadQueue downloadQueue2 = bookDao.getQueueByState(1);
		if (DeviceUtils.isDiskFull(book, type)) {
			downloadQueue.setState(2);
		} else {
			// 不能同时下载转化文件
			if (((downloadQueue2 == null)
					|| (downloadQueue2.getBookid() == book.getId()) && downloadQueue2.getType() == type)) {
				downloadQueue.setState(1);
				flag = true;
			} else {
				downloadQueue.setState(4);
			}
		}
		downloadQueue.setType(type);
		downloadQueue.setLocation(1);
		bookDao.saveDownloadQueue(downloadQueue);
		LogUtil.debug("Download", "DownloadUtils--addDownloadQueue");
		// 成功加载下载队列
		if (downloadCallback != null) {
			// Notified after the row is saved, whatever state was chosen.
			downloadCallback.onQueueAdded(downloadQueue);
		}
		return flag;
	}

	/**
	 * 获取 试读 / 下载 地址
	 * @param book
	 * @param type
	 * @return
	 */
	public static String getDownloadUrl (Book book, int type) {
		// Type 11 uses the download path and type 12 the probation URL. Any other type, or an
		// empty result, falls back to getFilePathByType(type).
		String bookUrl = null;

		if (type == 11) {
			// 下载
			bookUrl = book.getFilePath();
		} else if (type == 12) {
			// 试读
			bookUrl = book.getFileUrlForProbation();
		}
		// 特殊处理 获取下载 / 试读 地址不能为空, 若为空, 使用默认地址。
		return TextUtils.isEmpty(bookUrl) ? book.getFilePathByType(type) : bookUrl;
	}

	/**
	 * 绘本下载入队并启动下载
	 * @param book 要下载的绘本
	 * @param localPkgPath 本地下载包路径
	 * @param bookDao
	 * @param downloadManager2
	 */
	private static void enqueueDownload(Book book, String localPkgPath,
										BookDao bookDao, DownloadManager downloadManager2, int type) {
		// DownloadManager is started only when the new row got state 1; rows in state 2 or 4 wait.
		if (addDownloadQueue(book, type, bookDao)) {
			// 下载
			downloadManager2.startDownload(book.getId(), localPkgPath);
		}
	}

	/**
	 * 将书籍标记为已下载
	 * @param book 书籍
	 */
	public static void markBookFileReady(Context context, Book book, BookDao bookDao, int type) {
		// Uses the same extension rule and local-path derivation as queueBookDownload but only
		// saves a state-2 row and never starts DownloadManager; it requires a non-empty file path
		// for the type.
		if(book.getExtByType(type).equals(".ygb") || book.getExtByType(type).equals(".package") || book.getExtByType(type).equals(".epub")) {
			// 更新下载对象
			bookDao.updateBook(book, false);
			final String fileUrl = book.getFilePathByType(type);
			final String localPkgName = fileUrl.substring(0, fileUrl.length() - 1) + book.getExtByType(type);
			deleteLocalPath(localPkgName);

			book.setFilePathLocal(localPkgName);
			// 更新下载对象
			bookDao.updateBook(book, false);

			// 加入下载队列
			DownloadQueue downloadQueue = new DownloadQueue();
			downloadQueue.setBookid(book.getId());
			downloadQueue.setState(2);
			downloadQueue.setType(type);
			// 添加下载并更新
			bookDao.saveDownloadQueue(downloadQueue);
		} else {
			ToastUtils.show(context, context.getResources().getString(R.string.str_detail_file_err), Toast.LENGTH_LONG);
			return ;
		}
	}

	/**
	 * 继续下载
	 * @param book 需要继续下载的图书
	 * @param bookDao
	 * @param context 当前环境对象
	 * @param downloadManager2
	 */
	public static void resumeBookDownload(Book book, BookDao bookDao, Context context, DownloadManager downloadManager2) {
		if(book == null){
			return;
		}

		// Reloads the book, then requires both the book and a queue row for its id to exist.
		book = bookDao.getBook(book.getId());
		// 是否存在正在下载的书
		boolean isHaveRunningBook = bookDao.getCurrentQueue() != null;
		DownloadQueue downloadQueue = bookDao.getDownloadQueue(book.getId());

		// Disk full: shows a toast and moves every state-4 row to state 2.
		if (DeviceUtils.isDiskFull(book, downloadQueue.getType())) {
			// SD 空间不足， 停止所有暂停状态
			ToastUtils.show(context, context.getResources().getString(R.string.str_disk_full), Toast.LENGTH_LONG);
			List<DownloadQueue> downloadQueues = bookDao.getQueuesByState(4);
			for(int i = 0; i < downloadQueues.size(); i++) {
				DownloadQueue downloadQueue4 = downloadQueues.get(i);
				downloadQueue4 .setState(2);
				// 只是修改队列的立即状态
				bookDao.saveDownloadQueue(downloadQueue4);
			}
		} else if (! DeviceUtils.isNetworkAvailable(context)) {
			// No network: only a message, and the queue is left unchanged.
			DialogUtils.showMessage(context, R.string.please_check_net);
		} else if (! isHaveRunningBook) {
			// 不存在运行书籍
			DownloadQueue downloadQueue2 = bookDao.getDownloadQueue(book.getId());
			// No running queue: this row becomes state 1 and its package is downloaded to the path
			// derived by the same rule as queueBookDownload.
			downloadQueue2.setState(1);
			bookDao.saveDownloadQueue(downloadQueue2);

			if( book.getExtByType(downloadQueue2.getType()).equals(".ygb")
					|| book.getExtByType(downloadQueue2.getType()).equals(".package")
					|| book.getExtByType(downloadQueue2.getType()).equals(".epub")) {
				final String localPkgPath = book.getFilePathByType(downloadQueue2.getType()).substring(0, book.getFilePathByType(downloadQueue2.getType()).length() - 1)
						+ book.getExtByType(downloadQueue2.getType());
				// 下载
				downloadManager2.startDownload(book.getId(), localPkgPath);
			}
		} else {
			// 已经存在运行书籍，只是转化状态
			markQueuePaused(book.getId(), bookDao);
		}
	}

	// 将下载队列标记为暂停
	private static void markQueuePaused(int bookId, BookDao bookDao) {
		// Requires an existing row for bookId. The row is deleted and re-saved with id -1 in state
		// 4, so it is stored as a new record rather than updated in place.
		DownloadQueue downloadQueue = bookDao.getDownloadQueue(bookId);
		// 删除原队列记录
		bookDao.deleteDownloadQueue(downloadQueue);
		// 因为这个东西主键随意
		downloadQueue.setId(-1);
		downloadQueue.setState(4);
		bookDao.saveDownloadQueue(downloadQueue);
	}

	/**
	 *删除图书及相关内容
	 *@param context
	 */
	public static void removeDownloadedBook(Context context, BookDao bookDao, DownloadManager downloadManager2, Book book, int userId, int type) {
		// Every queue row of the book, for any type, is saved as state 2, its download is paused
		// at its derived path, and then the row is deleted.
		ArrayList<DownloadQueue> downloadQueues = bookDao.getQueuesByBookId(book.getId());
		// 下载，转化队列都不为空，需要一个一个删除
		if (downloadQueues != null && downloadQueues.size() > 0) {
			for (DownloadQueue downloadQueue : downloadQueues) {
				downloadQueue.setState(2);
				// 更新队列状态
				bookDao.saveDownloadQueue(downloadQueue);
				final String fileUrl = book.getFilePathByType(downloadQueue.getType());
				final String localPkgFilePath = fileUrl.substring(0, fileUrl.length() - 1) + book.getExtByType(downloadQueue.getType());
				LogUtil.e("filePath", "" + localPkgFilePath);
				// 让下载队列停止
				downloadManager2.pauseDownload(book.getId(), localPkgFilePath);
				// 直接删除队列
				bookDao.deleteDownloadQueue(downloadQueue);
			}
		}
		// File cleanup covers only the requested type: manager entry, local path, cached zip, the
		// zip's extracted folder, and for EPUB the saved page data.
		if (book.getExtByType(type).equals(".ygb")
				|| book.getExtByType(type).equals(".package")
				|| book.getExtByType(type).equals(".epub")) {
			final String fileUrl = book.getFilePathByType(type);
			final String localPkgFilePath = fileUrl.substring(0, fileUrl.length() - 1) + book.getExtByType(type);
			LogUtil.e("filePath", "" + localPkgFilePath);
			downloadManager2.removeDownload(book.getId(), localPkgFilePath);
			// 删除解压缩的文件
			deleteFile(book.getFilePathLocal());
			// 删除下载的ygb文件
			String filePathName = buildZipPath(book, type);
			deleteFile(filePathName);

			// 删除zip对应的解压目录
			deleteFile(filePathName.substring(0, filePathName.lastIndexOf(".")) + "/");

			// 删除EPUB书中保存的数据
			if (book.getExtByType(type).equals(".epub")) {
				deleteEpubPageInfo(context, book.getId());
			}
		}

		// The book's row is deleted first, then the reset object (off the shelf, no local path,
		// size "0") is written back through updateBook.
		List<Integer> clearData = new ArrayList<Integer>();
		clearData.add(book.getId());
		// 删除存放在数据库中的书籍数据
		bookDao.deleteBooks(clearData);
		// 书架标识（是否在书架）
		book.setBooshelfBook(-1);
		// 本地路径设置为null
		book.setFilePathLocal(null);
		// 当前大小初始为0
		book.setCurrentSize("0");
		bookDao.updateBook(book, false);

		// 删除阅读记录
		if (userId != -1) {
			// Bookmarks are removed only for a real user; -1 skips this step.
			removeBookmarks(context, book.getId(), userId);
		}
	}

	// 构析文件所在的zip地址
	private static String buildZipPath(Book book, int type) {
		// 取得文件名的ID，输入包名
		String fileUrl = book.getFilePathByType(type);
		// Uses the last path segment; when the path ends in "/" that segment is empty, so the
		// trailing character is dropped and the previous segment is used, e.g. "a/b/story/" for id
		// 42 gives bookCacheDir + "story_42.zip".
		String isStrAry = fileUrl.substring(fileUrl.lastIndexOf("/") + 1).trim();
		if ("".equals(isStrAry)) {
			String filePath = fileUrl.substring(0, fileUrl.length() - 1);
			isStrAry = filePath.substring(filePath.lastIndexOf("/") + 1).trim();
		}
		String zipName = isStrAry + "_" + book.getId();
		return AppConfig.bookCacheDir + zipName + ".zip";
	}

	/**
	 * 删除文件或目录
	 * @param filePath
	 */
	private static void deleteFile(String filePath) {
		// Synchronous deletion, unlike deleteLocalPath, so the file is gone when this returns.
		File file = new File(filePath);
		if (file.exists()) {
			if (file.isDirectory()) {
				DeviceUtils.deleteDirectory(filePath);
			} else if (file.isFile()) {
				DeviceUtils.deleteSingleFile(filePath);
			}
		}
	}

	/**
	 *删除图书相关阅读记录
	 *@param context
	 *@param bookId
	 */
	private static void removeBookmarks(Context context, int bookId, int userId) {
		// Loads all of the user's bookmarks and deletes those that belong to this book.
		ArrayList<Bookmark> array = BookDao.getBookmarksByUser(context, userId);
		for (int i = 0; i < array.size(); i++) {
			Bookmark bookmark1 = array.get(i);
			if (bookId ==bookmark1.bookId) {
				// 删除书签中的数据
				BookDao.deleteBookmark(context, bookmark1);
			}
		}
	}

	/**
	 *删除EPUB图书相关阅读记录
	 *@param context
	 *@param bookId
	 */
	private static void deleteEpubPageInfo(Context context, int bookId) {
		try {
			// Deletes every stored EpubPageInfo row for the book through xUtils; a DbException is
			// printed and swallowed.
			com.lidroid.xutils.DbUtils mBookDb = com.lidroid.xutils.DbUtils.create(context);
			com.lidroid.xutils.db.sqlite.Selector where = com.lidroid.xutils.db.sqlite.Selector.from(EpubPageInfo.class).where("bookId", "=", Integer.valueOf(bookId));
			mBookDb.deleteAll(mBookDb.findAll(where));
		} catch (com.lidroid.xutils.exception.DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 *判断图书阅读类型分别处理
	 *@param activity
	 *@param book
	 *@param bookDao
	 *@param user
	 */
	public static void openBook(Activity activity, Book book, BookDao bookDao, User user) {
		// Rapid repeated taps and a null book are ignored. The book also needs a local path and a
		// queue row, since the reader is chosen by the queue row's type.
		if(DeviceUtils.isFastClick() || book == null) {
			return ;
		}
		File file = new File(book.getFilePathLocal());
		DownloadQueue downloadQueue = bookDao.getDownloadQueue(book.getId());
		// 本地地址不存在时提示
		if (!file.exists()) {
			// This branch does not return, so a missing file still reaches the recent-book and
			// report calls at the end.
			ToastUtils.show(activity.getApplicationContext(), activity.getResources().getString(R.string.str_file_not_found), Toast.LENGTH_LONG);
		} else if (book.getExtByType(downloadQueue.getType()).equals(".ygb")) {
			// 打开ygb
			book.setOperatetime(System.currentTimeMillis());
			bookDao.updateBook(book, false);
			// bookEngine配置信息
			Intent intent = new Intent(activity, BookEngine.class);
			// 加密key
			intent.putExtra("key", DeviceUtils.getBookKey(activity, String.valueOf(book.getId())));
			// 是立即看模式
			intent.putExtra("isDownloadSee", false);
			// 本地地址
			// 注意地址中反斜杠
			intent.putExtra("bookRootPath", book.getFilePathLocal() + "/");
			// 书籍ID
			intent.putExtra("bookId", book.getId());
			// 分类ID
			intent.putExtra("catId", book.getCateId());
			// 下载地址--url
			intent.putExtra("url", getDownloadUrl(book, bookDao.getDownloadQueue(book.getId()).getType()));
			// 崩溃日志路径
			// 注意地址中反斜杠
			intent.putExtra("exception_path", Environment.getExternalStorageDirectory() + "/crash.log");
			// 系列ID
			intent.putExtra("seriesId", book.getSeries() != null ? book.getSeries().getId() : 0);
			// 店ID
			intent.putExtra("shopId", book.getPublisherId());
			// 是否试读
			intent.putExtra("probation", downloadQueue.getType() == 12);

			// Probation URL is passed only when one is configured.
			if (AppConfig.probationUrl != null) {
				intent.putExtra("probation_url", AppConfig.probationUrl);
			}


			LogUtil.debug("DoanloadUtils", "打开书籍的本地路径 = " + book.getFilePathLocal() + "/");
			// 设置阅读器的方向。
			int momOrientation = 3;
			// Orientation defaults to 3. A goods row wins; otherwise the book's own value is
			// parsed with Integer.valueOf, so it must be numeric. 1 maps to vertical, 2 to
			// horizontal, 3 to both, and anything else to vertical.
			Goods goods = bookDao.getGoods(book.getId());

			if (goods != null) {
				momOrientation = DeviceUtils.parseOrientation(goods.getOrientation());
			} else if (! TextUtils.isEmpty(book.getOrientation())) {
				momOrientation = Integer.valueOf(book.getOrientation());
			}
			if (momOrientation == 1) {
				intent.putExtra("orientation", "vertical");
			} else if (momOrientation == 2) {
				intent.putExtra("orientation", "horizontal");
			} else if (momOrientation == 3) {
				intent.putExtra("orientation", "both");
			}else {
				intent.putExtra("orientation", "vertical");
			}

			// 用户名
			intent.putExtra("userName", user.getUser_truename());
			// 是否自动翻页
			intent.putExtra("is_automatic_page", book.getAutoPage() == 1 ? book.getAutoPage() : 0);
			// 是否录音
			intent.putExtra("is_record", book.getSupportRecord() == 1 ? book.getSupportRecord() : 0);
			// 获取用户ID
			int userId = -1;
			// For a user with a name, a first bookmark away from chapter 0 page 1 opens the reader
			// at that spot and returns early, after doing its own timer, recent-book and report
			// steps. A user without a name gets default position extras.
			if (user != null) {
				userId = user.getUserId();
				if (user.getName() != null && !"".equals(user.getName())) {
					ArrayList<Bookmark> array = BookDao.getBookmarksByBook(activity, userId, book.getId());
					if (array != null && !array.isEmpty()) {
						Bookmark bookmark = array.get(0);
						if (bookmark.chapterIndex != 0 || bookmark.pageIndex != 1) {
							intent.putExtra("userId", userId);
							intent.putExtra("chapterIndex", bookmark.chapterIndex);
							intent.putExtra("pageIndex", bookmark.pageIndex);
							((MainApplication)activity.getApplicationContext()).prepareReader();
							((MainApplication)activity.getApplication()).setStateFlag(true);
							// Every reader in this class is started with request code 6.
							activity.startActivityForResult(intent, 6);
							startEyesightTimer(activity);
							AppConfig.getInstance().addRecentBook(book.getId());
							XApiStatements.reportAttempted(user.getShowName(), user.getUserId(), book.getName(), book.getId());
							return;
						}
					}
					startEyesightTimer(activity);
				} else {
					// 给默认值
					startEyesightTimer(activity);
					// 章ID
					intent.putExtra("chapterIndex", 0);
					// 页ID
					intent.putExtra("pageIndex", 1);
				}
			}
			// A null user passes userId -1.
			intent.putExtra("userId", userId);
			// 设置当前界面激活为false
			((MainApplication)activity.getApplication()).prepareReader();
			((MainApplication)activity.getApplication()).setStateFlag(true);
			// Called only on this non-bookmark path, not before the early resume launch above.
			DialogUtils.prepareOpenBook(activity);
			activity.startActivityForResult(intent, 6);
		} else if (book.getExtByType(downloadQueue.getType()).equals(".package")) {  // 打开.package
			book.setOperatetime(System.currentTimeMillis());
			bookDao.updateBook(book, false);
			// The open record is saved only when the widget package validated and its activity
			// started.
			if (openWidgetBook(activity, book)) {	//如果是包文件，解析之后要马上写入接口
				startEyesightTimer(activity);
				saveBookOpenRecord(book, activity);
			} else {
				ToastUtils.show(activity, activity.getResources().getString(R.string.str_file_err), Toast.LENGTH_LONG);
				return;
			}
		}else if (book.getExtByType(downloadQueue.getType()).equals(".epub")) { // 打开.epub
			book.setOperatetime(System.currentTimeMillis());
			bookDao.updateBook(book, false);
			// openEpubBook always returns true, so the EPUB branch always starts the timer and
			// saves the record.
			if (openEpubBook(activity, book)) {
				startEyesightTimer(activity);
				saveBookOpenRecord(book, activity);
			} else {
				ToastUtils.show(activity, activity.getResources().getString(R.string.str_file_err), Toast.LENGTH_LONG);
				return;
			}
		} else {
			// 显示异常
			ToastUtils.show(activity, activity.getResources().getString(R.string.str_file_err), Toast.LENGTH_LONG);
			return;
		}
		// 打开了图书则加入app最近浏览标示队列
		AppConfig.getInstance().addRecentBook(book.getId());

		// Reached by every branch that did not return, including the missing-file toast branch.
		XApiStatements.reportAttempted(user.getShowName(), user.getUserId(), book.getName(),
				book.getId());
	}

	// 保存书籍打开记录
	private static void saveBookOpenRecord(Book book, Context context)
	{
		// Fields are joined with AppConfig.recordSeparator in a fixed order: bookstore flag,
		// series id (-1 if none), book id, "0", "1", and the current time in milliseconds.
		if (book != null) {
			PrefsUtils.saveReadRecord(context, book.getBookstoreBook() +
					AppConfig.recordSeparator + (book.getSeries() == null ? -1 : book.getSeries().getId()) +
					AppConfig.recordSeparator + book.getId() +
					AppConfig.recordSeparator + "0" +
					AppConfig.recordSeparator + "1" +
					AppConfig.recordSeparator + System.currentTimeMillis(), true);
		}
	}

	/**
	 * When df.json exists, ver must be "1" or "2" and type must be "jil_widget", or false is
	 * returned. The JSON path is a plain concatenation, so the local path must already end with a
	 * separator. Without df.json these checks are skipped and ver stays "".
	 */
	private static boolean openWidgetBook(Activity activity, Book book) {
		// 获取df文件
		String strVersion = "";
		String strType = "";
		String strLoadAudio = "";
		String strDfPath = "";
		String strContent = "";
		String strAudio = "";
		boolean isOpenBook = false;
		strDfPath = book.getFilePathLocal() + "df.json";
		File dfFile = new File (strDfPath);
		if (dfFile.exists()) {
			try {
				// 获取df数据
				JSONObject dfJson = new JSONObject(readFileToString(dfFile));
				// getString throws on a missing key, so values read before the failure are kept:
				// ver and type present but loading_audio missing still passes both checks.
				strVersion = dfJson.getString("ver");
				strType = dfJson.getString("type");
				strLoadAudio = dfJson.getString("loading_audio");
			} catch (JSONException e) {
				e.printStackTrace();
				strLoadAudio = "";
			} catch (Exception e) {
				e.printStackTrace();
				strLoadAudio = "";
			}
			if (strVersion != null && strVersion.equals("1")
					|| strVersion != null && strVersion.equals("2")) {
			} else {
				return isOpenBook;
			}
			// 判断类型
			if (strType != null && strType.equals("jil_widget")) {
			} else {
				return isOpenBook;
			}
			// 读取加载页面的声音
			String strLoadingPath = book.getFilePathLocal() + strLoadAudio;
		}
		// 校验组件包
		ConfigChecker mConfigChecker = new ConfigChecker();
		// validateWidget decides the result: null returns false and starts nothing.
		WidgetEntity wEntity = mConfigChecker.validateWidget(book.getFilePathLocal());
		if (wEntity != null) {
			wEntity.setStrInstalledFolder(book.getFilePathLocal());
			// Content and audio paths are joined with appendDirSeparator, unlike the df.json path
			// above.
			strContent = FileUtils.appendDirSeparator(book.getFilePathLocal()) + wEntity.getStrContent();
			strAudio = FileUtils.appendDirSeparator(book.getFilePathLocal()) + wEntity.getStrAudio();
			Intent intent = new Intent(activity, WebViewActivity.class);
			intent.putExtra("index_html", strContent);
			intent.putExtra("ver", strVersion);
			// 音频文件路径
			intent.putExtra("audio", strAudio);
			// WidgetEntity
			intent.putExtra("WidgetEntity", wEntity);
			// 设置当前界面激活为false
			((MainApplication)activity.getApplication()).setStateFlag(true);

			((MainApplication)activity.getApplication()).uploadStudyTime(book.getId(), 0L, 1L, book.getPublisherId(), book.getSeries() == null ? -1 : book.getSeries().getId());

			// The flag is set only after the reader activity has been started.
			activity.startActivityForResult(intent, 6);
			isOpenBook = true;
		}
		return isOpenBook;
	}

	// 打开EPUB类型图书
	private static boolean openEpubBook(Activity activity, Book book) {
		// The reader receives a reduced Book copy holding only the id, local path and name.
		Intent intent = new Intent(activity, EpubReaderActivity.class);
		intent.putExtra("filePath", book.getFilePathLocal());
		Book tempBook = new Book();
		tempBook.setId(book.getId());
		tempBook.setFilePathLocal(book.getFilePathLocal());
		tempBook.setName(book.getName());
		intent.putExtra("bookinfo", tempBook);
		activity.startActivityForResult(intent, 6);
		return true;
	}

	//  读取文件转成字符串
	private static String readFileToString(File file) throws Exception {
		// 读整个文件的公用方法
		StringBuilder stringToRead = new StringBuilder();
		BufferedReader reader = new BufferedReader(new FileReader(file));
		String readedLine = null;
		// Each line is appended with "\n", so the result always ends with a newline unless the
		// file is empty.
		while((readedLine = reader.readLine()) != null) {
			stringToRead.append(readedLine + "\n");
		}
		reader.close();
		return stringToRead.toString();
	}

	/**
	 *停止护眼定时器并累计使用时间
	 *@param context
	 */
	public static void stopEyesightTimer(Context context){
		// Runs only while a timer exists, so repeated calls add no time. Used time grows by now
		// minus start, e.g. start 10,000, now 70,000 and 5,000 already used gives 65,000.
		if(null != eyesightTimer){
			eyesightTimer.cancel();
			eyesightTimer.purge();
			eyesightTimer = null;
			PrefsUtils.setEyesightUsedTime(context, (System.currentTimeMillis() - PrefsUtils.getEyesightStartTime(context))
					+ PrefsUtils.getEyesightUsedTime(context));
		}
	}
	/**
	 *眼睛洁疲劳面板打开时首先记录时间和启动定时器
	 *@param activity
	 */
	public static void startEyesightTimer(final Activity activity) {
		// Does nothing unless the reminder is enabled. It registers the receiver on this activity,
		// records the start time, and schedules one reminder after the tired interval.
		if (PrefsUtils.isEyesightEnabled(activity)) {
			eyesightFilter = new IntentFilter("EyeSightBroadcast");

			activity.registerReceiver(eyesightReceiver, eyesightFilter);
			PrefsUtils.setEyesightStartTime(activity, System.currentTimeMillis());

			SharedPreferences sp = activity.getSharedPreferences(
					"neuchild_config_info",
					Context.MODE_PRIVATE);
			int mTiredTime = sp.getInt("tired_time",
					30);
			long tiredTime = mTiredTime * 60L * 1000L;
			// A cancelled Timer cannot schedule again, so stopEyesightTimer leaves null here and a
			// new Timer is built.
			if (eyesightTimer == null) {
				eyesightTimer = new Timer();
			}

			eyesightTimer.schedule(new TimerTask() {

				@Override
				public void run() {
					// Runs on the Timer's thread and starts the activity from the application
					// context, which needs FLAG_ACTIVITY_NEW_TASK.
					Intent i = new Intent(activity.getApplicationContext(), EyesightActivity.class);
					i.addFlags (Intent.FLAG_ACTIVITY_NEW_TASK);
					activity.getApplicationContext().startActivity(i);
				}

			}, tiredTime);
		}
	}
	/*
	 * 继续下载指定书籍
	 *
	 */
	public static boolean resumeDownloadById(final int bookId, DownloadManager downloadManager2, BookDao bookDao) {
		// Returns true whenever both the book and its queue row exist, even for an unsupported
		// extension. It returns false when either is missing or the file path is empty; that early
		// return also skips startNextDownload.
		boolean isListen = false;

		DownloadQueue downloadQueue = bookDao.getDownloadQueue(bookId);
		final Book book = bookDao.getBook(bookId);

		if (book != null && downloadQueue != null) {
			String ext = book.getExtByType(downloadQueue.getType());
			if (ext.equals(".ygb")
					|| ext.equals(".package")
					|| ext.equals(".epub")) {

				String filePath = book.getFilePathByType(downloadQueue.getType());

				if(TextUtils.isEmpty(filePath)){
					//单本下载直链不存在时，退出
					return isListen;
				}

				// The row is saved as state 2 before the download is started again.
				downloadQueue.setState(2);
				bookDao.saveDownloadQueue(downloadQueue);


				filePath= book.getFilePathByType(downloadQueue.getType());
				String localPkgFilePath = filePath.substring(0,
						filePath.length() - 1)
						+ book.getExtByType(downloadQueue.getType());

				// 下载的书本本地路径不存在时，使用书本数据的本地路径。

				if (localPkgFilePath.startsWith("nul")) {
					// A derived path beginning with "nul" is replaced by the book's stored local
					// path.
					localPkgFilePath = book.getFilePathLocal();
				}

				downloadManager2.startDownload(book.getId(), localPkgFilePath);
			}
			//判断是否有转换列表
			if (bookDao.getQueueByState(1) == null) {
				// If no row holds state 1, the manager is asked to start its next queued download.
				downloadManager2.startNextDownload();
			}
			isListen = true;
		}

		return isListen;
	}

	/**
	 * Action matched by the filter that startDownload registers downloadReceiver with.
	 */
	public static final String ACTION_DOWNLOAD = "com.neusoft.neuchild.download";

	// 下载广播：继续下载队列
	public static BroadcastReceiver downloadReceiver = new BroadcastReceiver() {

		// Any broadcast with this action makes the application's DownloadManager re-check its
		// queue.
		@Override
		public void onReceive(Context context, Intent intent) {
			((MainApplication) context.getApplicationContext()).getDownloadManager().checkDownloadQueue();
		}
	};

	/**
	 * 注册下载广播，需要时继续下载队列
	 */
	public static void startDownload(Activity activity) {
		// Registers the receiver on this activity. The application's need-download flag is cleared
		// before the queue check, so a pending check runs only once.
		activity.registerReceiver(downloadReceiver, new IntentFilter(ACTION_DOWNLOAD));
		MainApplication app = (MainApplication) activity.getApplication();
		if (app.isNeedDownload()) {
			app.setNeedDownload(false);
			app.getDownloadManager().checkDownloadQueue();
		}
	}
}
