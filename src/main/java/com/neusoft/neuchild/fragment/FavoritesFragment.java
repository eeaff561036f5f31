/*
 * A fragment that shows the current user's favorite books and lets the user open a book or remove
 * it from favorites. When the fragment becomes visible, loadFavorites fetches the list once and
 * hands it to FavoritesAdapter; the fragment and the adapter then share that one list object. A
 * removal confirmed by the server, or a local broadcast naming a book, deletes the row through
 * removeItem. A broadcast can also clear the list so the next visible load fetches it again. On
 * tablets the rows are laid out in a grid; otherwise they form a single column, and cover and tag
 * sizes scale with the screen width.
 */
package com.neusoft.neuchild.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.neusoft.neuchild.R;
import com.neusoft.neuchild.activity.BookDetailActivity;
import com.neusoft.neuchild.app.AppConfig;
import com.neusoft.neuchild.customerview.CoverView;
import com.neusoft.neuchild.customerview.MyRatingBar;
import com.neusoft.neuchild.data.Book;
import com.neusoft.neuchild.data.BookFavorites;
import com.neusoft.neuchild.data.BookTag;
import com.neusoft.neuchild.data.Model;
import com.neusoft.neuchild.net.ApiUrls;
import com.neusoft.neuchild.net.JsonCallback;
import com.neusoft.neuchild.utils.DeviceUtils;
import com.neusoft.neuchild.utils.ImageLoader;
import com.neusoft.neuchild.widget.ClickCallback;
import com.neusoft.neuchild.widget.StrikeThroughTextView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FavoritesFragment extends BaseFragment {
    private RecyclerView recyclerView;
    private FavoritesAdapter adapter;
    /**
     * Null until the first successful fetch, and set back to null by a type 0 broadcast;
     * loadFavorites only sends a request while this is null.
     */
    private List<Book> books;
    private ImageView emptyView;

    /**
     * Opens the detail page for the row whose adapter position the adapter stored in the clicked
     * view's tag just before calling this listener.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getTag() instanceof Integer) {
                int pos = (int) v.getTag();
                // The position is checked against the list because the list can shrink between the
                // click and this call.
                if (pos < books.size() && pos >= 0 && books.get(pos) != null) {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putInt("book_id", books.get(pos).getId());     // 跳转详情需要的参数
                    bundle.putInt("is_vip_goods", books.get(pos).getBookVipState());
                    intent.putExtras(bundle);
                    intent.setClass(v.getContext(), BookDetailActivity.class);
                    // The page name identifies this screen as the source of the detail page.
                    intent.putExtra("BOOK_DETAIL_FROM", getPageName());
                    startActivity(intent);
                }
            }
        }
    };

    /**
     * Asks the server to unset the favorite; the row is removed locally only after the server
     * reports success.
     */
    private View.OnClickListener unfavoriteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getTag() instanceof Integer && getCurrentUser() != null) {
                final int pos = (int) v.getTag();
                if (pos < books.size() && pos >= 0 && books.get(pos) != null) {
                    // The book id is read at click time, while pos is captured and used again
                    // later in onSuccess.
                    getRequestManager().request(1, ApiUrls.URL_SET_FAVORITE,
                            ApiUrls.buildFavoriteParams(getCurrentUser().getUserId(), books.get(pos).getId(), false), Model.class, new JsonCallback<Model>(getSafeContext()) {
                                @Override
                                public void onSuccess(Model model) {
                                    super.onSuccess(model);
                                    // Uses the position captured at click time, so it assumes no
                                    // other row moved while the request was pending.
                                    removeItem(pos);
                                }

                                @Override
                                public void onFailure(int errorCode, String errorDesc) {
                                    super.onFailure(errorCode, errorDesc);
                                }
                            });
                }
            }
        }
    };

    @Nullable
    @Override
    public View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // The receiver is registered here and unregistered in onDestroy, so it keeps listening
        // while the view is torn down and rebuilt.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.neusoft.neuchild.favorites.changed");
        LocalBroadcastManager.getInstance(getSafeContext()).registerReceiver(favoritesReceiver, filter);
        return LayoutInflater.from(getSafeContext()).inflate(R.layout.fragment_favorites, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        emptyView = (ImageView) view.findViewById(R.id.cfEmptyView);
        recyclerView = (RecyclerView) view.findViewById(R.id.ffRecyclerView);
        RecyclerView.LayoutManager layoutManager;

        // Tablets use a grid whose column count comes from a resource; phones use a vertical list.
        if (AppConfig.getInstance().isTablet()) {
            layoutManager = new GridLayoutManager(getSafeContext(),
                    getResources().getInteger(R.integer.favorites_num_columns));
        } else {
            layoutManager = new LinearLayoutManager(getSafeContext());
        }
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new MarginItemDecoration());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Calling setUserVisibleHint(true) again on resume reruns loadFavorites when the page is
        // already showing, for example after returning from the detail page.
        if (getUserVisibleHint()) {
            setUserVisibleHint(true);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // recyclerView is null before onViewCreated and after onDestroyView, so a visibility
        // change without a view loads nothing.
        if (isVisibleToUser && recyclerView != null) {
            loadFavorites();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so that setUserVisibleHint and the broadcast receiver can tell that there is no
        // view to update.
        recyclerView = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(getSafeContext()).unregisterReceiver(favoritesReceiver);
    }

    private void setupAdapter() {
        // The cover width is four fifths of the first screen-size value on tablets and all of it
        // on phones, e.g. 1280 gives 1024 on a tablet.
        int[] screenSize = DeviceUtils.getScreenSize(getSafeContext());
        int coverWidth;
        if (AppConfig.getInstance().isTablet()) {
            coverWidth = screenSize[0] * 4 / 5;
        } else {
            coverWidth = screenSize[0];
        }

        adapter = new FavoritesAdapter(this.books,
                coverWidth,
                itemClickListener, unfavoriteClickListener);
        recyclerView.setAdapter(adapter);
    }

    private void loadFavorites() {
        // Fetches only when a user is signed in and no list is cached; otherwise it rebinds what
        // exists. With no user and no list, the adapter is built with a null list and shows zero
        // rows.
        if (getCurrentUser() != null && books == null) {
            Map<String, String> params = new HashMap<>();
            params.put("user_id", getCurrentUser().getUserId() + "");

            getRequestManager().request(1,
                    ApiUrls.URL_GET_FAVORITES,
                    params,
                    BookFavorites.class,
                    new JsonCallback<BookFavorites>(getSafeContext()) {

                        @Override
                        public void onSuccess(BookFavorites model) {
                            super.onSuccess(model);
                            // Both a null model and a model without a book list show the empty
                            // image and leave books null, so the next visible load requests the
                            // list again.
                            if (model != null && model.getBooks() != null) {
                                emptyView.setVisibility(View.GONE);
                                books = model.getBooks();
                                setupAdapter();
                            } else {
                                emptyView.setVisibility(View.VISIBLE);
                            }
                        }

                        @Override
                        public void onFailure(int errorCode, String errorDesc) {
                            super.onFailure(errorCode, errorDesc);
                            emptyView.setVisibility(View.GONE);
                            setLoadingVisibility(View.VISIBLE);
                        }
                    });
        } else {
            // A cached adapter is set on the recycler view again, because a recreated view starts
            // with no adapter.
            if (adapter == null) {
                setupAdapter();
            } else {
                recyclerView.setAdapter(adapter);
            }
        }
    }

    private void removeItem(int pos) {
        // Removing from this list also removes the row from the adapter, because the adapter holds
        // the same list object; notifyItemRemoved then animates only that row.
        books.remove(pos);
        adapter.notifyItemRemoved(pos);
        if (books.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    private BroadcastReceiver favoritesReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Type 0 clears the cache, and type 1 removes one book by id; the default of -1 and
            // any other value do nothing.
            int type = intent.getIntExtra("favorite_changed_type", -1);
            switch (type) {
                case 0:
                    // Only the cache is dropped; the rows stay on screen until the next visible
                    // load fetches and rebinds the list.
                    books = null;
                    break;
                case 1:
                    // A removal is applied only when a view and a loaded list exist. Only the
                    // first book with a matching id is removed, and a negative id is ignored.
                    if (recyclerView != null && books != null) {
                        int bookId = intent.getIntExtra("favorite_book_id", -1);
                        if (bookId >= 0) {
                            for (int i = 0; i < books.size(); i++) {
                                if (books.get(i).getId() == bookId) {
                                    removeItem(i);
                                    break;
                                }
                            }
                        }
                    }
                    break;

            }
        }
    };

    public static FavoritesFragment newInstance() {
        return new FavoritesFragment();
    }

    @Override
    public String getPageName() {
        // Also sent as BOOK_DETAIL_FROM when the detail page is opened.
        return "收藏页";
    }

    private static class FavoritesAdapter extends RecyclerView.Adapter<BookViewHolder> {
        /**
         * Eight backgrounds, each used twice in a different order, chosen by row position plus tag
         * index so that neighboring tags differ.
         */
        private final static int[] tagBackgrounds = new int[]{
                R.drawable.bg_tag_01, R.drawable.bg_tag_02,
                R.drawable.bg_tag_03, R.drawable.bg_tag_04,
                R.drawable.bg_tag_02, R.drawable.bg_tag_01,
                R.drawable.bg_tag_04, R.drawable.bg_tag_03
        };

        /**
         * The same list object the fragment holds, so removals made by the fragment show up here
         * without copying.
         */
        private List<Book> books;
        private int coverWidth;
        private View.OnClickListener itemClickListener;
        private View.OnClickListener favoriteClickListener;


        public FavoritesAdapter(List<Book> books, int coverWidth, View.OnClickListener itemClickListener, View.OnClickListener favoriteClickListener) {
            this.books = books;
            this.coverWidth = coverWidth;
            this.itemClickListener = itemClickListener;
            this.favoriteClickListener = favoriteClickListener;
        }

        @Override
        public BookViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new BookViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_favorites, parent, false));
        }

        @Override
        public void onBindViewHolder(final BookViewHolder holder, int position) {
            Book book = books.get(position);

            /* 设置图书标签 */
            if (book.isVipBook()) {
                // VIP books get tag 5 no matter what their free tag is; the other values follow
                // the free tag string, and 0 covers any unmatched string.
                holder.coverView.setTag(5);
            } else {
                switch (book.getFree_tag()) {
                    case "limited":
                        holder.coverView.setTag(1);
                        break;
                    case "discount":
                        holder.coverView.setTag(3);
                        break;
                    case "new_book":
                        holder.coverView.setTag(2);
                        break;
                    default:
                        holder.coverView.setTag(0);
                        break;
                }
            }

            // 整体响应
            holder.containerLayout.setOnClickListener(new ClickCallback() {
                @Override
                public void onViewClick(View v) {
                    if (itemClickListener != null) {
                        // The live adapter position is stored at click time, not the bound
                        // position, so the value stays right after earlier rows are removed.
                        v.setTag(holder.getAdapterPosition());
                        itemClickListener.onClick(v);
                    }
                }
            });
            // 封面
            holder.coverView.setCoverWidth(coverWidth);
            // Despite its name, coverParams sizes the favorite button: it matches the cover width,
            // and its height is the width divided by 3.5, e.g. 1024 gives 292.
            LinearLayout.LayoutParams coverParams = ((LinearLayout.LayoutParams) holder.favoriteButton.getLayoutParams());
            coverParams.width = coverWidth;
            coverParams.height = (int) (coverWidth / 3.5F);
            // A negative top margin of the cover's shadow height pulls the button up onto the
            // shadow area.
            coverParams.topMargin = -holder.coverView.getShadowBottom();
            // 收藏按钮
            holder.favoriteButton.setOnClickListener(new ClickCallback() {
                @Override
                public void onViewClick(View v) {
                    if (favoriteClickListener != null) {
                        v.setTag(holder.getAdapterPosition());
                        favoriteClickListener.onClick(v);
                    }
                }
            });
            ImageLoader.getInstance().displayImage(book.getImagePath(), holder.coverView.getImageView(), ImageLoader.ImageType.BOOK_COVER);
            holder.titleView.setText(book.getName());
            // The score arrives as a string and is parsed to a float for the rating bar.
            float ratingValue = Float.parseFloat(book.getScore_average());
            holder.ratingBar.setRating(ratingValue);
            holder.reviewCountView.setText(holder.reviewCountView.getContext().getString(R.string.count_of_review_format, book.getRaters()));
            holder.publisherView.setText(holder.publisherView.getContext().getString(R.string.publisher_format, book.getPublisher()));

            // Books tagged limited hide the original price and show the free price text instead of
            // a number.
            if (book.getFree_tag().equals("limited")) {
                holder.originalPriceView.setVisibility(View.GONE);
                holder.priceView.setText(R.string.free_price);
            } else {
                String originalPrice = book.getOriginal_price();
                String pinkPrice = book.getPrice();
                // The struck-through original price is shown only when it is present and differs
                // from the current price after both are normalized, so equal prices in different
                // formats show a single price.
                if (!DeviceUtils.isEmpty(originalPrice) &&
                        !DeviceUtils.normalizePrice(originalPrice).equals(DeviceUtils.normalizePrice(pinkPrice))) {
                    holder.originalPriceView.setVisibility(View.VISIBLE);
                    holder.originalPriceView.setText(originalPrice);
                } else {
                    holder.originalPriceView.setVisibility(View.GONE);
                }

                holder.priceView.setText(DeviceUtils.formatPrice(pinkPrice));
            }

            List<BookTag> tags = book.getBookTags();
            for (int i = 0; i < holder.tagViews.length; i++) {
                // Each of the six tag slots is filled from the tag list in order; slots beyond the
                // number of tags, or all slots when there are no tags, are hidden.
                if (tags != null && !tags.isEmpty() && i < tags.size()) {
                    // 标签文字内容
                    holder.tagViews[i].setText(tags.get(i).getText());
                    // 标签背景色
                    holder.tagViews[i].setBackgroundResource(tagBackgrounds[(holder.getAdapterPosition() + i) % tagBackgrounds.length]);
                    holder.tagViews[i].setVisibility(View.VISIBLE);
                    // 根据封面大小调整
                    int tagWidth = (int) (coverWidth * 0.65F);
                    // The base info text size is scaled by the ratio of the computed tag width to
                    // the dimension-defined tag width, so the text grows or shrinks with the tag.
                    float curTextSize = tagWidth * 1f /
                            holder.tagViews[i].getContext().getResources().getDimensionPixelOffset(R.dimen.favorite_list_tag_width) *
                            holder.tagViews[i].getContext().getResources().getDimensionPixelSize(R.dimen.grid_book_info_size);
                    holder.tagViews[i].getLayoutParams().width = (int) (tagWidth);
                    // Keeps a 72:21 width-to-height ratio; with a cover width of 1024, the tag is
                    // 665 wide and 193 high.
                    holder.tagViews[i].getLayoutParams().height = (int) (tagWidth * 1f / 72.0F * 21.0F);
                    holder.tagViews[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, curTextSize);
                } else {
                    holder.tagViews[i].setVisibility(View.GONE);
                }
            }
        }

        @Override
        public int getItemCount() {
            // A null list, as when no user is signed in, counts as zero rows.
            return books == null ? 0 : books.size();
        }
    }

    private static class BookViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout containerLayout;    //整体响应的控件
        public CoverView coverView;
        public ImageButton favoriteButton;
        public TextView titleView;
        public MyRatingBar ratingBar;
        public TextView reviewCountView;
        public TextView publisherView;
        public StrikeThroughTextView originalPriceView;
        public TextView priceView;

        /**
         * Six tag slots; onBindViewHolder fills at most this many tags.
         */
        static final int[] tagViewIds = new int[]{
                R.id.cfTagView01, R.id.cfTagView02, R.id.cfTagView03,
                R.id.cfTagView04, R.id.cfTagView05, R.id.cfTagView06
        };
        TextView[] tagViews;

        public BookViewHolder(View v) {
            super(v);

            containerLayout = (LinearLayout) v.findViewById(R.id.cfContainerLayout);
            coverView = (CoverView) v.findViewById(R.id.cfCoverView);
            favoriteButton = (ImageButton) v.findViewById(R.id.cfFavoriteBtn);
            titleView = (TextView) v.findViewById(R.id.cfTitleView);
            ratingBar = (MyRatingBar) v.findViewById(R.id.cfRatingbar);
            reviewCountView = (TextView) v.findViewById(R.id.cfReviewCountView);
            publisherView = (TextView) v.findViewById(R.id.cfPublisherView);
            originalPriceView = (StrikeThroughTextView) v.findViewById(R.id.cfOrgPriceView);
            priceView = (TextView) v.findViewById(R.id.cfPriceView);
            // The tag view array follows the order of tagViewIds, which is the order the tags are
            // filled in.
            tagViews = new TextView[tagViewIds.length];
            for (int i = 0; i < tagViewIds.length; i++) {
                tagViews[i] = (TextView) v.findViewById(tagViewIds[i]);
            }
        }
    }

    private static class MarginItemDecoration extends RecyclerView.ItemDecoration {
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            // Each item gets the same right and bottom spacing, so grid columns and list rows are
            // separated by the same gap.
            outRect.right = parent.getContext().getResources().getDimensionPixelOffset(R.dimen.adapterview_margin);
            outRect.bottom = parent.getContext().getResources().getDimensionPixelOffset(R.dimen.adapterview_margin);
        }
    }
}
