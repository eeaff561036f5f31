/*
 * Runs a lottery animation over a row of equal-width prize images. setImgList builds one ImageView
 * per URI. startLotteryAnim posts a repeating Runnable on the view's Handler that moves the
 * selected state one image to the right every STEP_MS. The loop stops on the chosen image once
 * setChooses has supplied an index and at least MIN_STEPS moves have passed, then notifies the
 * finish listener.
 */
package com.neusoft.neuchild.customerview;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.neusoft.neuchild.utils.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 抽奖转盘：轮流高亮奖品图片，停在抽中的奖品上
 */
public class Gallery extends LinearLayout {
    private static final int STEP_MS = 80;
    private static final int MIN_STEPS = 20;

    private final List<ImageView> imageViews = new ArrayList<ImageView>();
    private final Handler handler = new Handler();
    private LotteryFinishListener finishListener;
    /**
     * current persists across runs, so a new run starts from the image after the last stop.
     */
    private int current = -1;
    private int chosen = -1;
    private int steps;
    private boolean running;

    public interface LotteryFinishListener {
        void onAnimFinish();
    }

    public Gallery(Context context) {
        super(context);
    }

    public Gallery(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** 奖品图片：drawable://资源id 或 网络地址 */
    public void setImgList(List<String> uris) {
        removeAllViews();
        imageViews.clear();
        for (String uri : uris) {
            ImageView image = new ImageView(getContext());
            // The text after the prefix must be an integer resource id, or parseInt throws.
            if (uri.startsWith("drawable://")) {
                image.setImageResource(Integer.parseInt(uri.substring("drawable://".length())));
            } else {
                ImageLoader.getInstance(getContext()).display(image, uri);
            }
            // Zero width with weight 1 gives each image an equal share of the row.
            addView(image, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
            imageViews.add(image);
        }
    }

    public void setOnLotteryAnimFinishListener(LotteryFinishListener listener) {
        this.finishListener = listener;
    }

    /** 设定抽中的奖品（图片序号），转动至少 MIN_STEPS 步后停在该奖品 */
    public void setChooses(int index) {
        this.chosen = index;
    }

    public void startLotteryAnim() {
        if (running || imageViews.isEmpty()) {
            return;
        }
        running = true;
        steps = 0;
        // This clears any earlier choice, so setChooses must be called after starting; until then
        // the loop keeps running.
        chosen = -1;
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Wraps to the first image after the last one. The first step after -1 highlights
                // index 0.
                highlight((current + 1) % imageViews.size());
                steps++;
                // The chosen index is taken modulo the image count, so 4 images and index 6 stop
                // on image 2.
                if (chosen >= 0 && steps >= MIN_STEPS && current == chosen % imageViews.size()) {
                    running = false;
                    if (finishListener != null) {
                        finishListener.onAnimFinish();
                    }
                } else {
                    handler.postDelayed(this, STEP_MS);
                }
            }
        });
    }

    private void highlight(int index) {
        // current is -1 only before the first step, when no image is selected yet.
        if (current >= 0) {
            imageViews.get(current).setSelected(false);
        }
        current = index;
        imageViews.get(current).setSelected(true);
    }
}
