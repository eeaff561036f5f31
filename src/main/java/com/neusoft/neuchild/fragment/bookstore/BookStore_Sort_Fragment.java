/*
 * Shows the book store's category grid for six age tabs and fills it from three sources in turn:
 * an in-memory list per tab, a disk cache and the server. A tab click, or sendDelayedMessage,
 * moves the arrow under the tab, swaps tab captions on tablets, puts any in-memory list into the
 * adapter at once and starts a SortLoadTask. That task loads sortCache from disk when memory is
 * empty. It then asks the server when the tab is flagged for update or nothing was cached, writing
 * the result to both caches and pushing it to the adapter on the main thread. onCreateView must
 * run before any selection, since initViews builds the buttons, arrow positions and adapter those
 * paths use.
 */
package com.neusoft.neuchild.fragment.bookstore;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.neusoft.neuchild.R;
import com.neusoft.neuchild.customerview.BookStoreGridView;
import com.neusoft.neuchild.customerview.CommentListAdapter;
import com.neusoft.neuchild.data.BaseModel;
import com.neusoft.neuchild.data.SortInfo;
import com.neusoft.neuchild.utils.AppUtils;
import com.neusoft.neuchild.utils.CategoryCache;
import com.neusoft.neuchild.utils.DeviceUtils;

import java.util.ArrayList;

/**
 * 书城分类界面
 */
public class BookStore_Sort_Fragment extends BookStoreBaseFragment implements View.OnClickListener {
    private static final String TAG = "BookStore_Sort_Fragment";
    
    private View rootView;
    
    // 各分类的列表缓存
    SparseArray<ArrayList<SortInfo>> sortCache = new SparseArray<ArrayList<SortInfo>>();
    private CommentListAdapter<SortInfo> adapter; // 分类显示适配器
    private BookStoreGridView gridView3; // 分类显示控件
    private ImageView arrowImage; // 箭头图片
    private SortLoadTask loadTask;
    private CategoryCache categoryCache; // 分类专用缓存
    
    /**
     * Slot i holds the button whose view id buttonIds maps to key i, so arrays indexed by tab
     * number line up with the buttons.
     */
    private RadioButton[] radioButtons = new RadioButton[6]; // RadioButton数组
    private static final SparseIntArray buttonIds = new SortIndexMap(); // 序号与RadioButton ID的对应表
    static final int[] labelIds = new int[] {R.string.all, R.string.age_3_6, R.string.age_6_9, R.string.age_9_12, R.string.age_12_15, R.string.age_15_18};
    private static final int[] selectedLabelIds = new int[] {R.string.all_selected, R.string.age_3_6_selected, R.string.age_6_9_selected, R.string.age_9_12_selected, R.string.age_12_15_selected, R.string.age_15_18_selected};
    private int[] arrowPositions; // 箭头ImageView位置数组
    
    /**
     * sortKeys go to DeviceUtils.needsUpdate to decide whether to ask the server; cacheKeys name
     * each tab's entry in CategoryCache; both keep six entries in tab order.
     */
    private static final String[] sortKeys = new String[] {"books_all", "books_3_6", "books_6_9", "books_9_12", "books_12_15", "books_15_18"};
    private static final String[] cacheKeys = new String[] {
        "acache_category_books_all",
        "acache_category_books_3_6",
        "acache_category_books_6_9",
        "acache_category_books_9_12",
        "acache_category_books_12_15",
        "acache_category_books_15_18"
    };
    
    /**
     * Probes sortCache keys 0 to size()-1 and returns false at the first non-null list; a null map
     * or one where no list is found returns true.
     */
    public boolean isCacheEmpty() {
        if (sortCache != null) {
            for (int i = 0; i < sortCache.size(); ++i) {
                if (sortCache.get(i) != null) {
                    return false;
                }
            }
            return true;
        }
        return true;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflate, ViewGroup group, Bundle bundle) {
        if (rootView == null) {
            rootView = inflate.inflate(R.layout.fragment_sort_layout, group, false);
            initData();
            initViews();
        }
        return rootView;
    }
    
    @Override
    public void K() {
        super.K();
    }
    
    @SuppressWarnings("deprecation")
    private void initData() {
        // 界面类型
        viewType = 9;
        // 分类缓存
        categoryCache = CategoryCache.getInstance(context);
    }
    
    private CommentListAdapter.CommentItemListener adapterListener = new SortAdapterListener(this);
    
    @SuppressWarnings("deprecation")
    private void initViews() {
        // 设置分类显示element
        gridView3 = (BookStoreGridView) rootView.findViewById(R.id.gridview_sort);
        adapter = new CommentListAdapter<SortInfo>();
        adapter.setCategoryMode(true);
        adapter.setItemListener(adapterListener);
        gridView3.setAdapter(adapter);
        
        arrowImage = (ImageView) rootView.findViewById(R.id.down_arrow_img);
        // 顶部label位置计算
        arrowPositions = new int[6];
        // Each tab gets one sixth of the usable width and the arrow sits near the centre of its
        // sixth. On a 720 px phone where 30 dp is 60 px, the first value is 720/12 - 60/2 = 30 and
        // each next adds 720/6 = 120, giving 30, 150, 270, 390, 510, 630. Tablets first take 100
        // dp out of the width and shift the start by 40 dp minus 15 dp.
        if (DeviceUtils.isTablet(context)) {
            arrowPositions[0] = DeviceUtils.dipToPx(40.0F, context) + (DeviceUtils.getScreenWidth() - DeviceUtils.dipToPx(100.0F, context)) / 12 - DeviceUtils.dipToPx(15.0F, context);
            for (int i = 1; i < 6; i++) {
                arrowPositions[i] = arrowPositions[i - 1] + (DeviceUtils.getScreenWidth() - DeviceUtils.dipToPx(100.0F, context)) / 6;
            }
        } else {
            arrowPositions[0] = DeviceUtils.getScreenWidth() / 12 - DeviceUtils.dipToPx(30.0F, context) / 2;
            for (int i = 1; i < 6; i++) {
                arrowPositions[i] = arrowPositions[i - 1] + DeviceUtils.getScreenWidth() / 6;
            }
        }
        
        // The layout must hold a RadioButton for every id in buttonIds, since the next loop calls
        // setOnClickListener on each slot without a null check.
        for (int i = 0; i < radioButtons.length; i++) {
            radioButtons[i] = (RadioButton) rootView.findViewById(buttonIds.get(i));
        }
        
        for (RadioButton button : radioButtons) {
            button.setOnClickListener(this);
        }
        
        gridView3 = (BookStoreGridView) rootView.findViewById(R.id.gridview_sort);
        gridView3.setOnItemClickListener(new GridItemClickListener(this));
    }
    
    // 当前选中分类 （默认所有）
    int selectedIndex;
    
    /**
     * A stored index outside 1 to 5 falls back to tab 0; only the check state, arrow and tablet
     * captions are restored, while the list itself is loaded by sendDelayedMessage or onClick.
     */
    public void restoreSelection() {
        int index = (selectedIndex > 0 && selectedIndex < radioButtons.length) ? selectedIndex : 0;
        // 初始radiobutton选择
        radioButtons[index].setChecked(true);
        obtainMessage(buttonIds.get(index));
    }
    
    /**
     * indexOfValue gives -1 for an id it does not hold; that and 0 both map to tab 0, so an
     * unknown id moves the arrow to the first tab instead of indexing out of range.
     */
    private void obtainMessage(int resId) {
        // 根据选中标签移动箭头，平板上同时更新标签文字
        int index = buttonIds.indexOfValue(resId);
        index = index <= 0 ? 0 : index;
        arrowImage.setX(arrowPositions[index]);
        if (DeviceUtils.isTablet(context)) {
            setLabels(radioButtons[index], index);
        }
    }
    
    /**
     * Every tab is reset to its plain caption first so the previous tab loses its selected
     * caption, then radioBtton gets the selected caption for selectedRadio.
     */
    private void setLabels(RadioButton radioBtton, int selectedRadio) {
        for (int i = 0; i < radioButtons.length; i++) {
            radioButtons[i].setText(labelIds[i]);
        }
        radioBtton.setText(selectedLabelIds[selectedRadio]);
    }
    
    public void sendDelayedMessage(int value) {
        selectedIndex = value;
        loadCategory(value);
    }
    
    private ArrayList<SortInfo> getCachedList(int index) {
        ArrayList<SortInfo> cachedList;
        cachedList = sortCache.get(index);
        if (cachedList == null) {
            return null;
        }
        return cachedList;
    }
    
    /**
     * 加载分类缓存对象
     * 
     * @param sortIndex 分类index
     * @return 缓存的分类列表，不存在时返回null
     */
    @SuppressWarnings("unchecked")
    private ArrayList<SortInfo> loadCategoryCache(int sortIndex) {
        // Anything read back that is not an ArrayList, including a missing entry, counts as no
        // disk cache; the cast does not check the element type.
        Object object = categoryCache.getAsObject(cacheKeys[sortIndex]);
        if (object instanceof ArrayList && object != null) {
            return (ArrayList<SortInfo>) object;
        }
        return null;
    }
    
    /**
     * 清除指定分类的内存缓存和磁盘缓存
     * 
     * @param value 分类index
     */
    private void clearCache(int value) {
        if (sortCache.get(value) != null) {
            sortCache.put(value, null);
        }
        categoryCache.remove(cacheKeys[value]);
    }
    
    /**
     * 加载对应缓存分类数据
     * 
     * @param sortIndex 分类index
     */
    private void loadCategory(int sortIndex) {
        // The in-memory list is shown at once so the grid is not empty while the task runs; a task
        // starts even when a list was found, so the server can still replace it.
        ArrayList<SortInfo> source = getCachedList(sortIndex);
        if (source != null) {
            adapter.setData(source);
        }
        loadTask = new SortLoadTask();
        loadTask.execute(sortIndex);
    }
    
    // 图书分类列表加载线程
    private class SortLoadTask extends AsyncTask<Integer, Integer, Void> {
        private static final int PROGRESS_SHOW = 0;
        private static final int PROGRESS_UPDATE = 1;
        private int sortIndex;
        
        @Override
        protected Void doInBackground(Integer... sort) {
            sortIndex = sort[0];
            
            boolean hasCached = sortCache.get(sortIndex) != null;
            boolean hasLoadedCache = false;
            
            //先加载Acache
            if (!hasCached) {
                ArrayList<SortInfo> list = loadCategoryCache(sortIndex);
                if (list != null) {
                    hasLoadedCache = true;
                }
                if (hasLoadedCache) {
                    ArrayList<SortInfo> cache = sortCache.get(sortIndex);
                    if (cache != null) {
                        cache.clear();
                    }
                    sortCache.put(sortIndex, new ArrayList<SortInfo>(list));
                }
                publishProgress(PROGRESS_UPDATE);
            }
            
            // A task cancelled by a newer tab click stops here, before any network request.
            if (isCancelled()) {
                return null;
            }
            
            serverApi.setUserId(userDataManager.getCurrentUser().getUserId());
            
            boolean hasUpdated = DeviceUtils.needsUpdate(context, sortKeys[sortIndex]);
            // Example: memory empty, disk hit and no update flag means no request and the disk
            // list stays; an update flag forces a request unless the task was cancelled.
            if ((hasUpdated || (!hasCached && !hasLoadedCache)) && !isCancelled()) {
                publishProgress(PROGRESS_SHOW);
                ArrayList<SortInfo> sortList = new ArrayList<SortInfo>();
                BaseModel model = serverApi.getCategoryList(sortList, sortIndex);
                if (model.getStatuscode().equals("0")) {
                    // The leading "all" entry, with category "0", is added only when the server
                    // returns at least two items; one or zero items are stored as they are.
                    if (sortList.size() > 1) {
                        SortInfo info = new SortInfo();
                        info.setName(BookStore_Sort_Fragment.this.b(R.string.str_all));
                        info.setCat("0");
                        info.setLogo("drawable://2130837510");
                        sortList.add(0, info);
                    }
                    sortCache.put(sortIndex, sortList);
                    categoryCache.put(cacheKeys[sortIndex], sortList);
                } else {
                    AppUtils.showError(context, model.getError());
                    // Caches are cleared only when this tab had neither memory nor disk data, so a
                    // failed refresh leaves earlier lists in place.
                    if (!hasCached && !hasLoadedCache) {
                        clearCache(sortIndex);
                    }
                }
                publishProgress(PROGRESS_UPDATE);
            }
            return null;
        }
        
        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
            // PROGRESS_SHOW opens the progress indicator before the network call; PROGRESS_UPDATE
            // rebinds the adapter only while the task is not cancelled, so an old task cannot
            // overwrite a newer tab's list.
            switch (progress[0]) {
                case PROGRESS_SHOW:
                    AppUtils.showProgress(context);
                    break;
                case PROGRESS_UPDATE:
                    if (!isCancelled()) {
                        adapter.setData(sortCache.get(sortIndex));
                    }
                    break;
            }
        }
        
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            AppUtils.dismissProgress();
        }
    }
    
    @SuppressWarnings("deprecation")
    @Override
    public void onClick(View view) {

        DeviceUtils.handleClick(context);
        // 如果正在加载缓存，则取消当前的加载
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
        selectedIndex = buttonIds.indexOfValue(view.getId());
        
        // Only ids held in buttonIds are handled; any other view routed here throws.
        if (selectedIndex < 0) {
            throw new RuntimeException("BookStore_Sort_Fragment：未处理这个控件的onClick事件");
        } else {
            obtainMessage(view.getId());
            // 加载数据
            loadCategory(selectedIndex);
        }
    }
}
