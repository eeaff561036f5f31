/*
 * Shows the member bookstore page as a grid: a user row, then for each section a full-width title
 * and its first row of books, with a more icon that expands or collapses the rest. loadVipBooks
 * loads the local user and asks the API for the member book lists. On success it copies membership
 * status and deadline into the user and rebuilds the rows with rebuildItems. items, booksByTitle
 * and layoutManager are shared by the span lookup, the spacing decoration and the cell delegates,
 * so rows change only together with adapter notifications. A sign-in broadcast reloads the page
 * while it is visible, and onResume refreshes only the user row.
 */
package com.neusoft.neuchild.fragment.bookstore;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.neusoft.neuchild.R;
import com.neusoft.neuchild.activity.BookDetailActivity;
import com.neusoft.neuchild.activity.VipReadActivity;
import com.neusoft.neuchild.app.AppConfig;
import com.neusoft.neuchild.fragment.BaseFragment;
import com.neusoft.neuchild.data.Book;
import com.neusoft.neuchild.data.BookStoreVipBooks;
import com.neusoft.neuchild.data.ListTitle;
import com.neusoft.neuchild.data.User;
import com.neusoft.neuchild.net.JsonCallback;
import com.neusoft.neuchild.net.converter.VipStatusConverter;
import com.neusoft.neuchild.user.DataCallback;
import com.neusoft.neuchild.user.UserRepository;
import com.neusoft.neuchild.utils.DeviceUtils;
import com.neusoft.neuchild.utils.ImageLoader;
import com.neusoft.neuchild.utils.ListUtils;
import com.neusoft.neuchild.widget.adapter.delegate.AdapterDelegate;
import com.neusoft.neuchild.widget.adapter.delegate.MultiTypeAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BookStoreVipFragment extends BaseFragment {

    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;

    /**
     * Last successful response; null until loadVipBooks succeeds, which isDataEmpty counts as no
     * data.
     */
    private BookStoreVipBooks vipBooks;
    private VipBookAdapter adapter;
    // rows of the grid: the user, then each section title followed by its books
    private List<Object> items;
    // all books of each section, keyed by the section name
    private Map<String, List<Book>> booksByTitle;
    /**
     * Its span count (3 or 5) decides how many books a section shows before expanding and how wide
     * the full rows are.
     */
    private GridLayoutManager layoutManager;
    /**
     * User shown in row 0; set by loadVipBooks, replaced in onResume, and updated with the
     * membership status and deadline from the book response.
     */
    private User user;

    /**
     * Reloads only while getUserVisibleHint() is true, so a hidden page ignores the sign-in.
     */
    private BroadcastReceiver signInReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction().equals("com.neusoft.neuchild.signin.success")) {
                if (getUserVisibleHint()) {
                    loadVipBooks();
                }
            }
        }
    };


    @Override
    public View onCreateContentView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_bookstore_vip, container, false);
        // Binding here fills recyclerView before onViewCreated configures it.
        ButterKnife.bind(this, layout);
        return layout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Tablets get 5 columns, other devices 3.
        int columns = AppConfig.getInstance().isTablet() ? 5 : 3;
        layoutManager = new GridLayoutManager(getContext(), columns);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Reads items directly, so this list must match what the adapter holds; user and
                // title rows take the whole width, books one column each.
                Object item = items.get(position);
                boolean fullSpan = item instanceof User || item instanceof ListTitle;
                return fullSpan ? layoutManager.getSpanCount() : 1;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        final int margin = view.getResources().getDimensionPixelOffset(R.dimen.bookstore_vip_book_margin_edge);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // A view without an adapter position yields -1, which the range check skips.
                int position = parent.getChildAdapterPosition(view);
                if (position >= 0 && position < items.size()) {
                    Object item = items.get(position);
                    if (item instanceof Book) {
                        GridLayoutManager.LayoutParams lp = (GridLayoutManager.LayoutParams) view.getLayoutParams();
                        // Column index within the row, from 0 to columnCount - 1.
                        int column = lp.getSpanIndex();
                        int columnCount = layoutManager.getSpanCount();

                        // left + right always add up to margin, so every cell keeps the same width
                        // while the outer columns get the full margin at the edge

                        outRect.left = margin * (columnCount - 1 - column) / (columnCount - 1);
                        // Trace with 3 columns and a margin of 30: column 0 gets left 30 and right
                        // 0, column 1 gets 15 and 15, column 2 gets 0 and 30.
                        outRect.right = column * margin / (columnCount - 1);
                    }
                }
            }
        });
        // Created once per view; rebuildItems hands it the rows and attaches it to the grid after
        // data arrives.
        adapter = new VipBookAdapter();
    }

    @Override
    public String getPageName() {
        // Also sent as BOOK_DETAIL_FROM when a book is opened.
        return "书城VIP页面";
    }


    @Override
    public void onResume() {
        super.onResume();
        // Does nothing until a load has set user and kept a response with sections; after that,
        // only the user row is refreshed.
        if (user != null && adapter != null && !isDataEmpty()) {
            UserRepository.loadUser(getContext(), new DataCallback<User>() {
                @Override
                public void onResult(@Nullable User newUser) {
                    if (newUser==null || getContext()==null) {
                        getEmptyView().show();
                        return;
                    }
                    // When the reload is the same user but carries no deadline, the deadline taken
                    // from the earlier book response is kept so the row does not lose it.
                    if (user.getUserId()==newUser.getUserId() && ListUtils.isEmpty(newUser.getVipOutTime())) {
                        newUser.setVipOutTime(user.getVipOutTime());
                    }
                    user = newUser;
                    // Row 0 is always the user, because rebuildItems places it first; only that
                    // row is redrawn.
                    items.set(0, user);
                    adapter.notifyItemChanged(0);
                }
            });
        }
    }

    @Override
    protected void loadVipBooks() {
        IntentFilter intentFilter = new IntentFilter("com.neusoft.neuchild.signin.success");
        // Unregistering first keeps a single registration when the load runs more than once.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(signInReceiver);
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(signInReceiver, intentFilter);

        UserRepository.loadUser(getContext(), new DataCallback<User>() {
            @Override
            public void onResult(@Nullable User localUser) {
                // A missing user or a detached fragment both end here with the empty view shown.
                if (localUser==null || getContext()==null) {
                    getEmptyView().show();
                    return;
                }
                user = localUser;
                getApi().getVipBooks(user.getUserId(), DeviceUtils.getVersionName(), DeviceUtils.getDeviceId(getContext()),
                        new JsonCallback<BookStoreVipBooks>(getContext()) {
                    @Override
                    public void onSuccess(BookStoreVipBooks books) {
                        super.onSuccess(books);
                        vipBooks = books;
                        // Membership status and deadline from the book response override the
                        // locally stored values before the rows are built, so the user row shows
                        // them.
                        user.setVipState(VipStatusConverter.toVipStatus(vipBooks.getVipStatus()));
                        user.setVipOutTime(vipBooks.getVipDeadline());
                        rebuildItems();
                    }
                    @Override
                    public void onFailure(int errorCode, String message) {
                        super.onFailure(errorCode, message);
                        // A failed request leaves any earlier rows untouched and shows the empty
                        // view.
                        getEmptyView().show();
                    }
                });
            }
        });
    }

    @Override
    public void onDestroy() {
        // getContext() is null once the fragment is detached, and unregistering is then skipped.
        if (getContext() != null) {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(signInReceiver);
        }
        super.onDestroy();
    }

    private void fillSampleData() {
        vipBooks = new BookStoreVipBooks();
        List<BookStoreVipBooks.Item> items = new ArrayList<>();
        for (int i = 0; i < 5; ++i) {
            BookStoreVipBooks.Item item = new BookStoreVipBooks.Item();
            item.setName("" + i);
            List<Book> books = new ArrayList<>();
            for (int j = 0; j < 9; ++j) {
                Book book = new Book();
                book.setName(i + ":" + j);
                books.add(book);
            }
            item.setBooks(books);
            items.add(item);
        }
        vipBooks.setItems(items);
    }

    private void rebuildItems() {
        // Reset first, so even an empty response clears the section book lists used by the title
        // cells.
        booksByTitle = new HashMap<>();

        if (isDataEmpty()) {
            getEmptyView().show();
            return;
        } else {
            getEmptyView().hide();
        }

        // A new list replaces the old one, which drops any rows that were inserted by expanding a
        // section.
        items = new ArrayList();
        items.add(user);
        for (BookStoreVipBooks.Item item : vipBooks.getItems()) {
            // Sections with the same name share one key, so the later section's books win in this
            // map.
            booksByTitle.put(item.getName(), item.getBooks());

            ListTitle title = new ListTitle();
            title.setName(item.getName());
            items.add(title);

            // Only the first row of books is added. With 3 columns and 9 books, the title is
            // followed by 3 books, and the other 6 wait for the more icon.
            for (int i = 0; i < layoutManager.getSpanCount() && i < item.getBooks().size(); ++i) {
                Book book = item.getBooks().get(i);
                items.add(book);
            }
        }
        adapter.setItems(items);
        // Setting the adapter again makes the grid redraw from the new list.
        recyclerView.setAdapter(adapter);
    }

    /**
     * True when no response is held or its section list is empty.
     */
    private boolean isDataEmpty() {
        return vipBooks==null || ListUtils.isEmpty(vipBooks.getItems());
    }


    /**
     * Holds the user row's views; ButterKnife fills them in the constructor through the matching
     * ViewBinding.
     */
    class UserViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.usernameView)
        TextView usernameView;
        @BindView(R.id.deadlineView)
        TextView deadlineView;
        @BindView(R.id.vipTypeView)
        TextView vipTypeView;
        @BindView(R.id.vipIconView)
        ImageView vipIconView;
        @BindView(R.id.chargeBtn)
        ImageButton chargeBtn;
        UserViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }
    /**
     * Draws the single user row, and its charge button opens VipReadActivity.
     */
    private class UserCellDelegate extends AdapterDelegate {
        @Override
        protected boolean isForViewType(@android.support.annotation.NonNull Object item, List list, int position) {
            return item instanceof User;
        }
        @android.support.annotation.NonNull
        public UserViewHolder createUserHolder(@android.support.annotation.NonNull ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.cell_bookstore_vip_user, parent, false);
            return new UserViewHolder(view);
        }
        @android.support.annotation.NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@android.support.annotation.NonNull ViewGroup parent) {
            return createUserHolder(parent);
        }
        protected void bindUser(@android.support.annotation.NonNull final User user, @android.support.annotation.NonNull UserViewHolder holder) {
            holder.usernameView.setText(user.getShowName());
            // The icon is selected only for an active member.
            holder.vipIconView.setSelected(user.isVip());
            // Active members see their deadline and expired members see the deadline with an
            // expired note; others see none. INVISIBLE keeps the text's space in the layout.
            if (user.isVip()) {
                holder.deadlineView.setText("到期时间:" + user.getVipOutTime());
                holder.deadlineView.setVisibility(View.VISIBLE);
                holder.chargeBtn.setSelected(true);
            } else if (user.isVipExpired()) {
                holder.deadlineView.setText("到期时间:" + user.getVipOutTime() + "(已过期)");
                holder.deadlineView.setVisibility(View.VISIBLE);
                holder.chargeBtn.setSelected(true);
            } else {
                holder.deadlineView.setVisibility(View.INVISIBLE);
                holder.chargeBtn.setSelected(false);
            }
            holder.vipTypeView.setText("会员身份:" + (user.isVip() ? "哪咒看书会员" : "普通用户"));
            // A new listener on each bind replaces the one from the holder's previous use.
            holder.chargeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(v.getContext(), VipReadActivity.class));
                }
            });
        }
        @Override
        protected void onBindViewHolder(@android.support.annotation.NonNull Object item, @android.support.annotation.NonNull RecyclerView.ViewHolder holder) {
            bindUser((User) item, (UserViewHolder) holder);
        }
    }

    /**
     * Holds a section title and its more icon.
     */
    class TitleViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.titleView)
        TextView titleView;
        @BindView(R.id.moreIcon)
        ImageView moreIcon;
        TitleViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }
    /**
     * Draws section titles and expands or collapses a section's remaining books in place.
     */
    private class TitleCellDelegate extends AdapterDelegate {
        @Override
        protected boolean isForViewType(@android.support.annotation.NonNull Object item, List list, int position) {
            return item instanceof ListTitle;
        }
        @android.support.annotation.NonNull
        public TitleViewHolder createTitleHolder(@android.support.annotation.NonNull ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.cell_bookstore_vip_title, parent, false);
            return new TitleViewHolder(view);
        }
        @android.support.annotation.NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@android.support.annotation.NonNull ViewGroup parent) {
            return createTitleHolder(parent);
        }
        protected void bindTitle(@android.support.annotation.NonNull final ListTitle title, @android.support.annotation.NonNull final TitleViewHolder holder) {
            String titleText = title.getName();
            holder.titleView.setText(titleText);

            // The full book list comes from booksByTitle, not items, so the hidden books are known
            // even while collapsed.
            final List<Book> books = booksByTitle.get(titleText);
            final int spanCount = layoutManager.getSpanCount();
            // The icon shows only when a section has more books than one row holds.
            holder.moreIcon.setVisibility(!ListUtils.isEmpty(books) && books.size()>spanCount ? View.VISIBLE : View.INVISIBLE);
            // Selected means expanded; binding from the title keeps recycled holders in step with
            // the section's state.
            holder.moreIcon.setSelected(title.isExpanded());
            holder.moreIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    view.setEnabled(false);
                    // Layout position of the title row; its books follow from pos + 1 onward.
                    int pos = holder.getLayoutPosition();
                    // expand inserts the books beyond the first row, collapse removes them again
                    for (int i = spanCount; i < books.size(); ++i) {
                        // Trace with 3 columns, 9 books and the title at position 4: expanding
                        // inserts books 3 to 8 at positions 8 to 13, after the visible books at 5
                        // to 7. Collapsing removes position 8 six times.
                        if (!view.isSelected()) {
                            items.add(pos + i + 1, books.get(i));
                            adapter.notifyItemInserted(pos + i + 1);
                        } else {
                            items.remove(pos + spanCount + 1);
                            adapter.notifyItemRemoved(pos + spanCount + 1);
                        }
                    }
                    // Toggled only after the loop, because the loop reads the old state to choose
                    // between inserting and removing.
                    view.setSelected(!view.isSelected());
                    title.setExpanded(view.isSelected());
                    view.setEnabled(true);
                }
            });
        }
        @Override
        protected void onBindViewHolder(@android.support.annotation.NonNull Object item, @android.support.annotation.NonNull RecyclerView.ViewHolder holder) {
            bindTitle((ListTitle) item, (TitleViewHolder) holder);
        }
    }

    /**
     * Holds a book cell: cover image, a clickable overlay, title and a tag image.
     */
    class BookViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.coverView)
        ImageView coverView;
        @BindView(R.id.coverClickView)
        ImageView clickView;
        @BindView(R.id.titleView)
        TextView titleView;
        @BindView(R.id.coverTagView)
        ImageView tagView;
        BookViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }
    /**
     * Draws book cells and opens the book detail page when the overlay is tapped.
     */
    private class BookCellDelegate extends AdapterDelegate {
        @Override
        protected boolean isForViewType(@android.support.annotation.NonNull Object item, List list, int position) {
            return item instanceof Book;
        }
        @android.support.annotation.NonNull
        public BookViewHolder createBookHolder(@android.support.annotation.NonNull ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.cell_bookstore_vip_book, parent, false);
            return new BookViewHolder(view);
        }
        @android.support.annotation.NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@android.support.annotation.NonNull ViewGroup parent) {
            return createBookHolder(parent);
        }
        protected void bindBook(@android.support.annotation.NonNull final Book book, @android.support.annotation.NonNull BookViewHolder holder) {
            ImageLoader.getInstance().displayImage(book.getImagePath(), holder.coverView, ImageLoader.ImageType.BOOK_COVER);
            holder.titleView.setText(book.getName());
            // Clicks are taken by the overlay view, not by the cover image itself.
            holder.clickView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(view.getContext(), BookDetailActivity.class);
                    Bundle bundle = new Bundle();
                    // The detail page receives the book id, its member-goods state and this page's
                    // name.
                    bundle.putInt("book_id",book.getId());
                    bundle.putInt("is_vip_goods",book.getBookVipState());
                    intent.putExtras(bundle);
                    intent.setClass(view.getContext(), BookDetailActivity.class);
                    intent.putExtra("BOOK_DETAIL_FROM", getPageName());
                    startActivity(intent);
                }
            });
        }
        @Override
        protected void onBindViewHolder(@android.support.annotation.NonNull Object item, @android.support.annotation.NonNull RecyclerView.ViewHolder holder) {
            bindBook((Book) item, (BookViewHolder) holder);
        }
    }

    /**
     * Registers the three delegates under keys 0, 1 and 2; each picks its rows by the class of the
     * item.
     */
    private class VipBookAdapter extends MultiTypeAdapter<List<Object>> {
        public VipBookAdapter() {
            delegatesManager.addDelegate(0, new UserCellDelegate());
            delegatesManager.addDelegate(1, new TitleCellDelegate());
            delegatesManager.addDelegate(2, new BookCellDelegate());
        }
    }

}
