/*
 * Non-scrolling grid of photo thumbnails with an optional trailing "add" tile, backed by a list of
 * file paths. The view owns an inner PhotoAdapter and shares the path list and flags with it. Each
 * tile's click listener either opens a photo-picking dialog, opens a full-screen viewer, or
 * removes a photo. After a removal it reports back through OnPhotoRemovedListener and rebuilds the
 * tiles. Tile size comes from a layout callback that reads the root view width.
 */
package com.neusoft.neuchild.xuetang.view.imageselector;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.neusoft.neuchild.R;
import com.neusoft.neuchild.utils.AppUtils;
import com.neusoft.neuchild.xuetang.activity.PhotoViewActivity;
import com.neusoft.neuchild.xuetang.fragment.SelectPhotoDialogFragment;

import java.util.ArrayList;

public class PhototGridView extends GridView
{
  public interface OnPhotoRemovedListener
  {
    public void onPhotoRemoved(int position, String path);
  }
  
  /**
   * 图片数据源
   */
  private ArrayList<String> photoPaths;
  
  /**
   * 适配器
   */
  PhotoAdapter photoAdapter;
  /**
   * 显示添加按钮
   */
  private boolean addEnabled;
  
  private OnPhotoRemovedListener deleteListener;
  
  private Fragment fragment;
  
  public PhototGridView(Context context)
  {
    super(context);
    init();
  }
  
  public PhototGridView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    init();
  }
  
  public PhototGridView(Context context, AttributeSet attrs, int defStyle)
  {
    super(context, attrs, defStyle);
    init();
  }
  
  /**
   * 设置GridView 没有滚动事件
   */
  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
  {
    // AT_MOST with a huge size lets the grid measure every row at full height, so it never scrolls
    // on its own. The size is shifted right by 2 because a measure spec keeps its mode in the top
    // two bits.
    int measureHeightSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
    
    super.onMeasure(widthMeasureSpec, measureHeightSpec);
  }
  
  /**
   * 初始化
   */
  private void init()
  {
    addEnabled = true;
    photoAdapter = new PhotoAdapter(getContext());
    // The overridden setAdapter is bypassed, so the internal adapter is always installed here.
    super.setAdapter(photoAdapter);
    photoPaths = new ArrayList<String>();
    getViewTreeObserver().addOnGlobalLayoutListener(new android.view.ViewTreeObserver.OnGlobalLayoutListener()
    {
      @Override
      public void onGlobalLayout()
      {
        // This runs on every layout pass, so the tile size follows width changes. It uses the root
        // view's width rather than the grid's own width.
        int width = getRootView().getMeasuredWidth();
        photoAdapter.setItemSize(getContext(), width, getNumColumns());
      }
    });
  }
  
  public void setMaxCount(int count)
  {
    if(photoAdapter != null){
        photoAdapter.setMaxCount(count);
    }
  }
  
  public int getMaxCount(){
      return photoAdapter == null ? 0 : photoAdapter.getMaxCount();
  }
  
  /**
   * 设置是否显示添加图片按钮 默认该参数为true
   * 
   * @param enabled
   */
  public void setAddEnabled(boolean enabled)
  {
    addEnabled = enabled;
  }
  
  public void setFragment(Fragment fragment)
  {
    this.fragment = fragment;
  }
  
  /**
   * 设置GridView数据源
   * 
   * @param photoPaths
   */
  public void setPhotoPaths(ArrayList<String> photoPaths)
  {
    // The caller's list is kept by reference, so later removals change it too. No refresh happens
    // here, so call refresh() afterwards.
    this.photoPaths = photoPaths;
  }
  
  /**
   * 更新GridView
   */
  public void refresh()
  {
    if (photoAdapter != null)
    {
      photoAdapter.notifyDataSetChanged();
    }
  }
  
  /**
   * 在数据源中添加一张图片并刷新GridView
   * 
   * @param photoPath
   */
  public void addPhoto(String photoPath)
  {
    // Does nothing if setPhotoPaths was given null.
    if(photoPaths != null){
        photoPaths.add(photoPath);
        refresh();
    }
  }
  
  /**
   * 适配器
   * 
   */
  class PhotoAdapter extends BaseAdapter
  {
    /**
     * 图片大小
     */
    private int itemSize;
    
    /**
     * 图片和空白的外边距
     */
    private int photoMargin;
    
    private int maxCount = 3;
    
    public PhotoAdapter(Context context)
    {
      photoMargin = (int) context.getResources().getDimension(R.dimen.xt_photogridview_photo_margin);
    }
    
    /**
     * 设置子View 的 高和宽
     * 
     * @param width
     * @param numColumns
     */
    public void setItemSize(Context context, int width, int numColumns)
    {
      // Zero columns falls back to one full-width tile. Example: width 720 with 3 columns gives
      // tiles of 240 px.
      itemSize = numColumns == 0 ? width : width / numColumns;
    }
    
    private DisplayImageOptions buildDisplayOptions()
    {
      return new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.img_pubisher_default).cacheInMemory(true).cacheOnDisk(true)
          .bitmapConfig(Bitmap.Config.RGB_565).build();
    }
    
    @Override
    public int getCount()
    {
        // With maxCount 3: no photos gives 1 tile (add only), 2 photos give 3, and 3 or more give
        // 3 with no add tile. A maxCount of 0 means no cap, giving the photo count plus one.
        if(!addEnabled){
            return photoPaths == null ? 0 : photoPaths.size();
        }else{
            if(photoPaths == null){
                return 1;
            }else if(maxCount != 0 && photoPaths.size() >= maxCount){
                return maxCount;
            }else{
                return photoPaths.size() + 1;
            }
        }
    }
    
    @Override
    public Object getItem(int position)
    {
      return photoPaths == null ? null : photoPaths.get(position);
    }
    
    @Override
    public long getItemId(int position)
    {
      return position;
    }
    
    /**
     * 对外公开的getView方法
     */
    @Override
    @SuppressLint("ViewHolder")
    public View getView(int position, View convertView, ViewGroup parent)
    {
      // A fresh view is inflated for every position and convertView is ignored. The lint warning
      // is suppressed for that reason, and each tile's click listeners always match its current
      // position.
      convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.xt_cell_photogridview, parent,
          false);
            
      ViewHolder holder = new ViewHolder(convertView);
      convertView.setTag(holder);
      
      // 重置表格图片的高和宽
      AbsListView.LayoutParams layoutParams = (AbsListView.LayoutParams) holder.photoLayout
          .getLayoutParams();
      layoutParams.height = itemSize;
      layoutParams.width = itemSize;
      
      // 重置图片的高和宽
      RelativeLayout.LayoutParams photoParams = (RelativeLayout.LayoutParams) holder.photoImage
          .getLayoutParams();
      // The inner image is inset by the margin on both sides: a 240 px tile with a 10 px margin
      // gives a 220 px image.
      photoParams.height = itemSize - photoMargin * 2;
      photoParams.width = itemSize - photoMargin * 2;
      
      if (addEnabled)
      {
        
        // The add tile occupies the slot just after the last photo, and only while the photo count
        // is still under maxCount.
        if (position == photoPaths.size() && position < maxCount)
        { // 图片Item为当前的add图片
        	//当前位置 > 最大张数，不显示添加按钮，添加按钮只在当前最后一张显示
          holder.deleteImage.setVisibility(View.GONE);
          holder.deleteImage.setOnClickListener(null);
          holder.photoImage.setOnClickListener(new PhotoClickListener(position, convertView, parent));
          holder.photoImage.setImageResource(R.drawable.xt_img_btn_add_photo);
        }
        else
        { // 图片Item为真实的图片
          if (photoPaths != null && position < photoPaths.size() && photoPaths.get(position) != null)
          {
            ImageLoader.getInstance().displayImage("file://" + photoPaths.get(position), holder.photoImage, buildDisplayOptions());
          }

          holder.deleteImage.setVisibility(View.VISIBLE);
          holder.deleteImage.setOnClickListener(new PhotoClickListener(position, convertView, parent));
          holder.photoImage.setOnClickListener(new PhotoClickListener(position, convertView, parent));
        }
      }
      else
      {
        holder.deleteImage.setVisibility(View.GONE);
        holder.photoImage.setOnClickListener(new PhotoClickListener(position, convertView, parent));
        if (photoPaths != null && position < photoPaths.size() && photoPaths.get(position) != null)
        {
          ImageLoader.getInstance().displayImage(photoPaths.get(position), holder.photoImage, buildDisplayOptions());
        }
      }
      
      return convertView;
    }
    
    private class ViewHolder
    {
      RelativeLayout photoLayout;
      ImageView photoImage;
      ImageView deleteImage;
      
      public ViewHolder(View root)
      {
        photoLayout = (RelativeLayout) root.findViewById(R.id.xtcellphotogridviewPhotoLayout);
        photoImage = (ImageView) root.findViewById(R.id.xtcellphotogridviewPhotoImgView);
        deleteImage = (ImageView) root.findViewById(R.id.cellphotogridviewDelImgView);
      }
    }
    
    public void setMaxCount(int count){
        maxCount = count;
    }
    
    public int getMaxCount(){
        return maxCount;
    }
    
    /**
     * Captures the tile position at bind time. The data set is rebuilt after every removal, so
     * captured positions are refreshed each time.
     */
    private class PhotoClickListener implements View.OnClickListener
    {
      private int position;
      private View itemView;
      private ViewGroup parent;
      
      public PhotoClickListener(int position, View itemView, ViewGroup parent)
      {
        this.position = position;
        this.itemView = itemView;
        this.parent = parent;
      }
      
      @Override
      public void onClick(View v)
      {
        AppUtils.notifyClick(v.getContext());
        
        switch (v.getId())
        {
          case R.id.xtcellphotogridviewPhotoImgView:
          {
            // The same test as in getView decides whether this tile is the add tile. The dialog
            // targets the fragment from setFragment, and the view's context must be an Activity.
            if(position == photoPaths.size() && position < maxCount){
                SelectPhotoDialogFragment addPhotoDialog = SelectPhotoDialogFragment.newInstance();
                addPhotoDialog.setTargetFragment(fragment, 0);
                addPhotoDialog.show(((Activity) v.getContext()).getFragmentManager(), "");
            }else{
                Intent intent = new Intent(v.getContext(), PhotoViewActivity.class);
                // The viewer receives the whole list plus the tapped index to focus on.
                intent.putStringArrayListExtra("xt_intent_photo_list", photoPaths);
                intent.putExtra("xt_intent_photo_list_focus", position);
                v.getContext().startActivity(intent);
            }
          }
            break;
          
          case R.id.cellphotogridviewDelImgView:
            // Removes from the shared list first, so the listener sees the removed path and its
            // former index. notifyDataSetChanged then rebuilds the tiles, shifting the later ones
            // down by one.
            String str = photoPaths.remove(position);
            if (deleteListener != null)
            {
              deleteListener.onPhotoRemoved(position, str);
            }
            notifyDataSetChanged();
            break;
          
          default:
            break;
        }
      }
    }
    
  }
  
  public void setDeleteListener(OnPhotoRemovedListener deleteListener)
  {
    this.deleteListener = deleteListener;
  }
  
  /**
   * Installing another adapter would detach the internal PhotoAdapter, while this class's methods
   * keep acting on photoAdapter.
   */
  @Override
  @Deprecated
  public void setAdapter(ListAdapter adapter)
  {
    super.setAdapter(adapter);
  }
  
}
