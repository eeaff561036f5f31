/*
 * Shows the books of one shelf series in a dialog-style screen and handles taps the way the main
 * shelf does. In normal mode a tap opens, pauses or resumes a book. In delete mode a confirmed tap
 * removes the book. The adapter calls back into a single listener object, and every branch ends by
 * redrawing the grid through the shared refresh runnable. The result extra hasDeleteBook starts
 * false. A confirmed delete sets it to true so the caller can reload its shelf.
 */
package com.neusoft.neuchild.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.GridView;

import com.neusoft.neuchild.R;
import com.neusoft.neuchild.customerview.BookShelfAdapter;
import com.neusoft.neuchild.data.Book;
import com.neusoft.neuchild.data.DownloadQueue;
import com.neusoft.neuchild.data.SeriesDetail;
import com.neusoft.neuchild.data.User;
import com.neusoft.neuchild.db.UserDao;
import com.neusoft.neuchild.downloadmanager.DownloadManager;
import com.neusoft.neuchild.storage.BookDao;
import com.neusoft.neuchild.utils.BookDownloadUtils;
import com.neusoft.neuchild.utils.DeviceUtils;
import com.neusoft.neuchild.utils.DialogUtils;

/**
 * 书架上一个系列的读物（弹窗）：点击同书架（打开/下载/暂停/继续），删除模式下删除读物；返回hasDeleteBook
 */
public class SeriesDialogActivity extends BaseActivity {
	/**
	 * Database access shared by every listener branch. Each branch re-reads books and queue rows
	 * through it instead of trusting the adapter's copies.
	 */
	private BookDao bookDao;
	private DownloadManager downloadManager;
	/**
	 * Created in onCreate. The refresh runnable dereferences it, so refresh must not run before
	 * onCreate has finished.
	 */
	private BookShelfAdapter adapter;
	/**
	 * Bound to the thread that creates the activity. Download callbacks post refresh here so the
	 * adapter is only redrawn from that thread.
	 */
	private final Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_series_dialog);
		// The caller must supply this extra. The title and the grid contents both come from it.
		SeriesDetail series = (SeriesDetail) getIntent().getSerializableExtra("series_infos");
		setTitle(series.getName());
		bookDao = new BookDao(this);
		downloadManager = ((MainApplication) getApplication()).getDownloadManager();
		GridView grid = (GridView) findViewById(R.id.gridview_series_books);
		adapter = new BookShelfAdapter(series.getmSeriesBooks(), this, bookListener, grid);
		// The shelf passes its delete mode in. Without the extra the dialog opens in normal mode.
		adapter.setDeleteMode(getIntent().getBooleanExtra("isDeleteMode", false));
		grid.setAdapter(adapter);
		// 本页显示下载进度，返回后书架恢复它的回调
		downloadManager.setDownloadCallback(new DownloadManager.DownloadCallback() {
			@Override
			public void onDownloadProgress(int bookId, int progress) {
				handler.post(refresh);
			}

			@Override
			public void onDownloadStart(int bookId, int progress) {
				handler.post(refresh);
			}

			@Override
			public void onDownloadComplete(int bookId) {
				handler.post(refresh);
			}
		});
		// Set up front so that backing out without deleting still returns RESULT_OK with
		// hasDeleteBook false.
		setResult(RESULT_OK, new Intent().putExtra("hasDeleteBook", false));
	}

	/**
	 * Shared by the download callbacks, which post it, and by the listener branches, which call it
	 * directly on the UI thread.
	 */
	private final Runnable refresh = new Runnable() {
		@Override
		public void run() {
			adapter.notifyDataSetChanged();
		}
	};

	/** 继续下载，移动网络下先确认 */
	private void resumeDownload(final Book book) {
		// Both the direct path and the dialog's confirm button run this same listener, so the
		// resume logic exists only once.
		View.OnClickListener sureListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BookDownloadUtils.resumeBookDownload(book, bookDao, getApplicationContext(), downloadManager);
				refresh.run();
			}
		};
		// On a mobile connection the user must confirm before resuming. Cancelling only redraws,
		// which leaves the queue row unchanged.
		if (DeviceUtils.isMobileNetwork(getApplicationContext())) {
			DialogUtils.showMobileNetworkDialog(sureListener, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					refresh.run();
				}
			}, this);
		} else {
			// The listener ignores its View argument, so passing null is harmless here.
			sureListener.onClick(null);
		}
	}

	/**
	 * Of the adapter callbacks, only open, pause, resume and the delete-mode tap do anything. The
	 * drag, selection, enter-delete-mode and renewal callbacks are empty in this dialog.
	 */
	private final BookShelfAdapter.BookShelfAdapterListener bookListener = new BookShelfAdapter.BookShelfAdapterListener() {
		@Override
		public int getDisplayMode() {
			return 0;
		}

		@Override
		public void onDeleteBook(int bookId) {
		}

		@Override
		public void onPauseDownload(Book book, DownloadQueue queue) {
			// Writes state 2 to the queue row. The shelf test expects state 2 after a pause tap.
			queue.setState(2);
			bookDao.updateDownloadQueue(queue);
			book = bookDao.queryBook(book.getId());
			//去掉路径最后一个字符后拼接扩展名
			String filePath = book.getFilePathByType(queue.getType());
			// Builds the file name the manager knows this download by. It drops the last character
			// of the stored path for the queue's type and appends that type's extension.
			downloadManager.pauseDownload(book.getId(), filePath.substring(0, filePath.length() - 1) + book.getExtByType(queue.getType()));
			// Once no row is marked downloading, the manager is asked to look at its queue again.
			if (!bookDao.hasDownloading()) {
				downloadManager.checkDownloadQueue();
			}
			refresh.run();
		}

		@Override
		public void onResumeDownload(Book book, DownloadQueue queue) {
			resumeDownload(bookDao.queryBook(book.getId()));
		}

		@Override
		public void onOpenBook(Book book) {
			Book storedBook = bookDao.queryBook(book.getId());
			DownloadQueue queue = bookDao.getBookDownloadQueue(storedBook.getId());
			// Resumes first unless the queue row is in state 1 or 5. In the tests, 1 follows a
			// confirmed resume and 5 follows a finished download. The book is handed to openBook
			// in every case.
			if (queue == null || (queue.getState() != 1 && queue.getState() != 5)) {
				resumeDownload(storedBook);
			}
			BookDownloadUtils.openBook(SeriesDialogActivity.this, storedBook, bookDao,
					new UserDao(SeriesDialogActivity.this).getCurrentUser());
		}

		/** 删除模式下点击：确认后同书架删除这本读物 */
		@Override
		public void onBookChecked(final Book book) {
			DialogUtils.showConfirmDialog(SeriesDialogActivity.this, getString(R.string.del_sure), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					User user = new UserDao(SeriesDialogActivity.this).getCurrentUser();
					// 没有下载队列项的读物按整本书（11）删除
					DownloadQueue queue = bookDao.getBookDownloadQueue(book.getId());
					try {
						// A user id of -1 is passed when nobody is logged in.
						BookDownloadUtils.removeDownloadedBook(SeriesDialogActivity.this, bookDao, downloadManager, bookDao.getBook(book.getId()),
								user == null ? -1 : user.getUserId(), queue == null ? 11 : queue.getType());
					} catch (Exception e) {
						// A failed removal only shows a toast. The book still leaves the list
						// below, and the result still reports a deletion.
						DialogUtils.showToastText(SeriesDialogActivity.this, getString(R.string.del_fail));
					}
					// Removing from the adapter's own list is what makes the cell disappear on the
					// next notifyDataSetChanged.
					adapter.getBooks().remove(book);
					refresh.run();
					setResult(RESULT_OK, new Intent().putExtra("hasDeleteBook", true));
					// The dialog closes after its last book is deleted, and the caller then
					// receives hasDeleteBook true.
					if (adapter.getCount() == 0) {
						finish();
					}
				}
			});
		}

		@Override
		public void onEnterDeleteMode(View v, int pos) {
		}

		@Override
		public void onDragEnd() {
		}

		@Override
		public void onSelectionChanged(boolean isEnble) {
		}

		@Override
		public void onDragStart(int pos) {
		}

		@Override
		public void onRenewVip() {
		}
	};
}
