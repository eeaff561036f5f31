/*
 * Builds each recommend row in code as a vertical layout: a header with a title and a "more"
 * label, then the content. An item that is a List is a program row and lists each Program's title.
 * Any other item is cast to Recommend and shows its books in one horizontal strip. Tapping a book
 * converts it to a Goods and passes it to the goods listener. Tapping "more" passes the position
 * and an Intent to the recommend listener; for a Recommend, that Intent carries its id and title
 * as extras.
 */
package com.neusoft.neuchild.customerview;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.neusoft.neuchild.R;
import com.neusoft.neuchild.data.Book;
import com.neusoft.neuchild.data.Goods;
import com.neusoft.neuchild.data.Program;
import com.neusoft.neuchild.data.Recommend;

import java.util.List;

/**
 * 书城推荐页列表：首行可为节目（List&lt;Program&gt;），其余每行一个推荐栏目（标题、更多、读物）
 */
public class RecommendAdapter extends BaseAdapter {
    /**
     * View types from getItemViewType. Both values are below the type count of 3 that
     * getViewTypeCount reports.
     */
    private static final int TYPE_RECOMMEND = 0;
    private static final int TYPE_PROGRAM = 2;

    private final Context context;
    private final List<Object> items;
    private GoodsClickListener goodsClickListener;
    private RecommendItemClickListener recommendItemClickListener;

    public interface GoodsClickListener {
        void onGoodsClick(Goods goods);
    }

    public interface RecommendItemClickListener {
        void onRecommendClick(int position, Intent intent);
    }

    public RecommendAdapter(Context context, List<Object> items) {
        this.context = context;
        this.items = items;
    }

    public void setOnGoodsClickListener(GoodsClickListener listener) {
        goodsClickListener = listener;
    }

    public void setOnRecommendItemClickListener(RecommendItemClickListener listener) {
        recommendItemClickListener = listener;
    }

    /** 列表被触摸（行内没有需要收起的浮层） */
    public void onListTouched() {
    }

    /** 读物被移出后重新显示 */
    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        // Any List counts as a program row, whatever it holds; its elements are later cast to
        // Program.
        return items.get(position) instanceof List ? TYPE_PROGRAM : TYPE_RECOMMEND;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Builds a new view tree on every call and ignores convertView.
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.VERTICAL);
        LinearLayout header = new LinearLayout(context);
        TextView title = new TextView(context);
        title.setTextSize(16);
        header.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        TextView more = new TextView(context);
        more.setText(R.string.recommend_more);
        header.addView(more);
        row.addView(header);
        // For program rows the Intent gets no extras, but the "more" click still sends it.
        final Intent intent = new Intent();
        if (getItemViewType(position) == TYPE_PROGRAM) {
            title.setText(R.string.recommend_programs);
            for (Object o : (List<?>) items.get(position)) {
                TextView name = new TextView(context);
                name.setText(((Program) o).getTitle());
                row.addView(name);
            }
        } else {
            Recommend recommend = (Recommend) items.get(position);
            title.setText(recommend.getTitle());
            intent.putExtra("recommend", recommend.getId());
            intent.putExtra("recommendName", recommend.getTitle());
            LinearLayout books = new LinearLayout(context);
            for (final Book book : recommend.getBooks()) {
                TextView name = new TextView(context);
                name.setText(book.getName());
                // 16 px of right padding separates the book names in the strip.
                name.setPadding(0, 0, 16, 0);
                name.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener is read at click time, so one set after binding still
                        // works.
                        if (goodsClickListener != null) {
                            goodsClickListener.onGoodsClick(toGoods(book));
                        }
                    }
                });
                books.addView(name);
            }
            row.addView(books);
        }
        more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports the position this row was bound at, together with the Intent built for
                // it.
                if (recommendItemClickListener != null) {
                    recommendItemClickListener.onRecommendClick(position, intent);
                }
            }
        });
        return row;
    }

    /**
     * Copies only the id and name and sets the type to "goods"; every other Goods field stays as
     * the constructor leaves it.
     */
    private static Goods toGoods(Book book) {
        Goods goods = new Goods();
        goods.setId(book.getId());
        goods.setName(book.getName());
        goods.setType("goods");
        return goods;
    }
}
