/*
 * Shows a list of task cells followed by one footer cell that always takes the last position, so
 * the count is one more than the data size. Setting a list replaces the old one and refreshes
 * everything, and null becomes an empty list that leaves only the footer. Item cells are inflated
 * from cell_task, get their width forced to itemWidth when it is positive, and are filled through
 * two empty hooks that both run for every item.
 */
package com.neusoft.neuchild.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.neusoft.neuchild.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 任务格子列表：每项宽度固定，最后一行为占满整行的页脚。
 * 子类重写 onBindViewHolder(ViewHolder, int) 或 bindViewHolder(ViewHolder, int) 填充一项。
 */
public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_FOOTER = 1;

    private List<T> dataList;
    private final int itemWidth;

    public BaseRecyclerAdapter(List<T> list, int itemWidth) {
        // Storing an empty list for null lets getItemCount and getItemViewType use dataList
        // without null checks.
        this.dataList = list == null ? new ArrayList<T>() : list;
        this.itemWidth = itemWidth;
    }

    public List<T> getDataList() {
        return dataList;
    }

    public void setDataList(List<T> list) {
        this.dataList = list == null ? new ArrayList<T>() : list;
        notifyDataSetChanged();
    }

    public List<T> getData() {
        return getDataList();
    }

    public void setData(List<T> list) {
        setDataList(list);
    }

    @Override
    public int getItemCount() {
        // Example: three items give a count of 4, positions 0 to 2 being items and 3 the footer.
        return dataList.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // The footer is recognised purely by sitting at index dataList.size().
        return position == dataList.size() ? TYPE_FOOTER : TYPE_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_FOOTER) {
            return new FooterHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_task_footer, parent, false));
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_task, parent, false);
        // Zero or a negative width keeps the width set in the cell layout.
        if (itemWidth > 0) {
            view.getLayoutParams().width = itemWidth;
        }
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The footer holder is never bound; for items both hooks run in this order, so a subclass
        // may use either or both.
        if (holder instanceof ViewHolder) {
            onBindViewHolder((ViewHolder) holder, position);
            bindViewHolder((ViewHolder) holder, position);
        }
    }

    public void onBindViewHolder(ViewHolder holder, int position) {
    }

    public void bindViewHolder(ViewHolder holder, int position) {
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView titleText, contentText, bonusText;
        public View itemLayout;
        public ImageView awardImage;
        public Button stateButton;
        // 同一视图的另一组名字
        public TextView titleView, subtitleView, awardText;
        public View clickView;
        public ImageView iconView;
        public Button actionButton;

        public ViewHolder(View itemView) {
            super(itemView);
            titleText = titleView = (TextView) itemView.findViewById(R.id.ctTitleText);
            contentText = subtitleView = (TextView) itemView.findViewById(R.id.ctContentText);
            bonusText = awardText = (TextView) itemView.findViewById(R.id.ctBonusText);
            awardImage = iconView = (ImageView) itemView.findViewById(R.id.ctAwardImage);
            stateButton = actionButton = (Button) itemView.findViewById(R.id.ctStateButton);
            // The whole row serves as both itemLayout and clickView.
            itemLayout = clickView = itemView;
        }
    }

    private static class FooterHolder extends RecyclerView.ViewHolder {
        FooterHolder(View itemView) {
            super(itemView);
        }
    }
}
