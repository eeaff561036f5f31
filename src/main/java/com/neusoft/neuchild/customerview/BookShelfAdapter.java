/*
 * Backs the bookshelf grid and routes taps to a host listener. Each row is bound from the book
 * list plus the download queue that BookDao returns for that book. The queue decides the progress
 * label and what a tap does: pause, resume or open. A long tap switches the adapter into delete
 * mode, where taps instead toggle books in selectedBooks and report the selection to the listener.
 * deleteMode and selectedBooks are the state shared by getView, the click handlers and the public
 * mode methods.
 */
package com.neusoft.neuchild.customerview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.neusoft.neuchild.R;
import com.neusoft.neuchild.data.Book;
import com.neusoft.neuchild.data.DownloadQueue;
import com.neusoft.neuchild.storage.BookDao;
import com.neusoft.neuchild.utils.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 书架读物网格的适配器：点击打开/暂停/继续下载，长按进入删除模式，删除模式下点击选中
 */
public class BookShelfAdapter extends BaseAdapter {

	public interface BookShelfAdapterListener {
		int getDisplayMode();

		void onDeleteBook(int bookId);

		void onPauseDownload(Book book, DownloadQueue queue);

		void onResumeDownload(Book book, DownloadQueue queue);

		void onOpenBook(Book book);

		void onBookChecked(Book book);

		void onEnterDeleteMode(View v, int pos);

		void onDragEnd();

		void onSelectionChanged(boolean isEnble);

		void onDragStart(int pos);

		void onRenewVip();
	}

	private List<Book> books;
	private final Context context;
	private final BookShelfAdapterListener listener;
	private final BookDao bookDao;
	/**
	 * Membership is tested through remove and contains, so it depends on how Book defines equals.
	 */
	private final List<Book> selectedBooks = new ArrayList<Book>();
	private boolean deleteMode;

	public BookShelfAdapter(List<Book> books, Context context, BookShelfAdapterListener listener, GridView grid) {
		this.books = books;
		this.context = context;
		this.listener = listener;
		this.bookDao = new BookDao(context);
	}

	public void setBooks(List<Book> books, boolean refresh) {
		this.books = books;
		if (refresh) {
			notifyDataSetChanged();
		}
	}

	public List<Book> getBooks() {
		return books;
	}

	public List<Book> getSelectedBooks() {
		// Returns a copy, so callers can iterate over or change it without altering the selection.
		return new ArrayList<Book>(selectedBooks);
	}

	/**
	 * Leaves delete mode and empties the selection without redrawing. Call notifyDataSetChanged
	 * afterwards so rows lose their selected look; the same holds for setDeleteMode.
	 */
	public void clearSelection() {
		selectedBooks.clear();
		deleteMode = false;
	}

	public boolean isDeleteMode() {
		return deleteMode;
	}

	public boolean isEditMode() {
		return isDeleteMode();
	}

	public void setDeleteMode(boolean deleteMode) {
		this.deleteMode = deleteMode;
	}

	/** 更新一本读物（下载进度） */
	public void updateBook(int pos, Book book) {
		// pos must be a valid index into the current list. The grid is redrawn at once.
		books.set(pos, book);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return books == null ? 0 : books.size();
	}

	@Override
	public Book getItem(int position) {
		return books.get(position);
	}

	@Override
	public long getItemId(int position) {
		return books.get(position).getId();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_shelf_book, parent, false);
		}
		final Book book = books.get(position);
		// The queue is read once per bind and captured by the click handler below, so a tap acts
		// on the state that was seen when the row was last drawn.
		final DownloadQueue queue = bookDao.getDownloadQueue(book.getId());
		((TextView) convertView.findViewById(R.id.tv_book_name)).setText(book.getName());
		TextView progressView = (TextView) convertView.findViewById(R.id.tv_book_progress);
		// Progress shows for any queue whose state is not 5. State 2 shows the paused text; other
		// states show the percent field divided by 10 with integer division, so 735 becomes "73%".
		if (queue != null && queue.getState() != 5) {
			progressView.setVisibility(View.VISIBLE);
			progressView.setText(queue.getState() == 2 ? context.getString(R.string.shelf_paused)
					: queue.getCompletePercent() / 10 + "%");
		} else {
			progressView.setVisibility(View.GONE);
		}
		// A row looks selected only in delete mode, so earlier selections do not show after
		// leaving it.
		convertView.setSelected(deleteMode && selectedBooks.contains(book));
		ImageLoader.getInstance().displayImage(book.getImagePath(),
				(ImageView) convertView.findViewById(R.id.iv_book_photo), ImageLoader.ImageType.BOOK_COVER);
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (deleteMode) {
					// remove returns false when the book was not selected, so this one step
					// toggles membership.
					if (!selectedBooks.remove(book)) {
						selectedBooks.add(book);
					}
					listener.onBookChecked(book);
					// The flag stays true while at least one book remains selected.
					listener.onSelectionChanged(!selectedBooks.isEmpty());
					notifyDataSetChanged();
				} else if (queue != null && queue.getState() == 1) {
					listener.onPauseDownload(book, queue);
				} else if (queue != null && queue.getState() == 2) {
					listener.onResumeDownload(book, queue);
				} else {
					listener.onOpenBook(book);
				}
			}
		});
		convertView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// Only the first long tap enters delete mode; later long taps are swallowed.
				if (!deleteMode) {
					deleteMode = true;
					notifyDataSetChanged();
					listener.onEnterDeleteMode(v, position);
				}
				// Returning true consumes the long tap, so the ordinary click handler does not
				// also run.
				return true;
			}
		});
		return convertView;
	}
}
