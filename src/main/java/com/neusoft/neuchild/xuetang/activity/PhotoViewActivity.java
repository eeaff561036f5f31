/*
 * Full-screen viewer for one photo. It builds a FIT_CENTER ImageView in code and loads the entry
 * at index xt_intent_photo_list_focus of xt_intent_photo_list.
 */
package com.neusoft.neuchild.xuetang.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;

import com.neusoft.neuchild.utils.ImageLoader;

import java.util.ArrayList;

/**
 * 查看照片：xt_intent_photo_list 中第 xt_intent_photo_list_focus 张
 */
public class PhotoViewActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageView imageView = new ImageView(this);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        setContentView(imageView);
        ArrayList<String> photos = getIntent().getStringArrayListExtra("xt_intent_photo_list");
        int focus = getIntent().getIntExtra("xt_intent_photo_list_focus", 0);
        // A missing list or an out-of-range index leaves the view blank instead of throwing.
        if (photos != null && focus >= 0 && focus < photos.size()) {
            String photo = photos.get(focus);
            ImageLoader.getInstance().displayImage(photo.contains("://") ? photo : "file://" + photo, imageView,
                    ImageLoader.ImageType.PHOTO_VIEW);
        }
    }
}
