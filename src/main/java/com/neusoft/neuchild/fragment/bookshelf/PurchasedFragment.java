/*
 * Shows the books a logged-in user has bought on the server in a grid, or an empty view with a
 * go-to-store button. refreshData fetches the list on a new thread and posts it back through a
 * Handler. showBooks then refills the list the adapter was built on. Guests get an empty list
 * without a request. Taps open book details through the host activity, and progress or shelf
 * changes only redraw the grid.
 */
package com.neusoft.neuchild.fragment.bookshelf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.neusoft.neuchild.R;
import com.neusoft.neuchild.activity.BookDetailActivity;
import com.neusoft.neuchild.activity.BookShelfAndCloudActivity;
import com.neusoft.neuchild.customerview.BoughtBookAdapter;
import com.neusoft.neuchild.data.Book;
import com.neusoft.neuchild.data.User;
import com.neusoft.neuchild.onlineupdate.OnlineService;
import com.neusoft.neuchild.utils.DeviceUtils;
import com.neusoft.neuchild.utils.StatisticsUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能描述:已购Fragment，列出用户在服务器上已购买的读物
 */
public class PurchasedFragment extends ShelfBaseFragment {

    public interface PurchasedCallback {

        void onProgressChanged(int bookId, int progress);

        void onBooksChanged();
    }

    private GridView boughtGrid;
    private View emptyView;
    private BoughtBookAdapter purchasedAdapter;
    /**
     * The adapter holds this same list, so it is cleared and refilled in place rather than
     * replaced.
     */
    private final List<Book> boughtBooks = new ArrayList<Book>();
    private PurchasedCallback purchasedCallback;
    private BookShelfAndCloudActivity.ShelfRefreshListener storeNavigator;
    /**
     * Posts fetch results back to the thread that constructed the fragment.
     */
    private final Handler handler = new Handler();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_purchased, container, false);
        boughtGrid = (GridView) rootView.findViewById(R.id.gridview_bought);
        emptyView = rootView.findViewById(R.id.imagev_empty_pur);
        purchasedAdapter = new BoughtBookAdapter(boughtBooks, context);
        boughtGrid.setAdapter(purchasedAdapter);
        boughtGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DeviceUtils.playClickSound(context);
                Book book = boughtBooks.get(position);
                Intent intent = new Intent(context, BookDetailActivity.class);
                intent.putExtra("book_id", book.getId());
                intent.putExtra("BOOK_DETAIL_FROM", getTitle());
                // Started from the host activity with request code 6, so the result goes to the
                // activity rather than to this fragment.
                activity.startActivityForResult(intent, 6);
                StatisticsUtils.onEvent(context, "书架页", "【已购】书籍点击");
            }
        });
        rootView.findViewById(R.id.go_store_pur).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DeviceUtils.playClickSound(context);
                if (storeNavigator != null) {
                    storeNavigator.onRefresh();
                }
            }
        });
        // Loads data as soon as the views exist. context and userHolder are set in initialize,
        // which must already have run.
        refreshData();
        return rootView;
    }

    public void setStoreNavigator(BookShelfAndCloudActivity.ShelfRefreshListener storeNavigator) {
        this.storeNavigator = storeNavigator;
    }

    public void setPurchasedCallback(PurchasedCallback purchasedCallback) {
        this.purchasedCallback = purchasedCallback;
    }

    public BoughtBookAdapter getPurchasedAdapter() {
        return purchasedAdapter;
    }

    /**
     * 从服务器重新取已购读物
     */
    public void refreshData() {
        final User user = userHolder.getCurrentUser();
        // Before the view exists there is nothing to fill; onCreateView calls refreshData again.
        if (rootView == null) {
            return;
        }
        // Guests see an empty grid and the empty view, and no server request is made.
        if (DeviceUtils.isGuest(context, user)) {
            showBooks(new ArrayList<Book>());
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Network call off the main thread; the user captured above is used even if the
                // current user changes meanwhile.
                final List<Book> books = new OnlineService(context).getUserBooks(user.getUserId());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        showBooks(books);
                    }
                });
            }
        }).start();
    }

    private void showBooks(List<Book> books) {
        boughtBooks.clear();
        boughtBooks.addAll(books);
        purchasedAdapter.notifyDataSetChanged();
        // An empty result shows the empty view; otherwise it is hidden.
        emptyView.setVisibility(boughtBooks.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /** 书架上的读物变化（删除）后刷新下载状态 */
    public void refreshBooks() {
        if (purchasedAdapter != null) {
            purchasedAdapter.notifyDataSetChanged();
        }
    }

    /** 书架页的下载进度 */
    public void updateProgress(int bookId, int progress) {
        // bookId and progress are not passed on; the whole grid is redrawn.
        if (purchasedAdapter != null) {
            purchasedAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void scrollToTop() {
        DeviceUtils.smoothScrollToTop(boughtGrid, 300);
    }

    @Override
    public String getTitle() {
        return "已购页";
    }
}
