/*
 * A frame holding a single ImageView that stretches its image over the whole frame. setCoverWidth
 * sizes the frame at a 3:4 width-to-height ratio, and getShadowBottom exposes a 4dp inset in
 * pixels.
 */
package com.neusoft.neuchild.customerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * 读物封面：封面图片，宽高按3:4，底部留阴影
 */
public class CoverView extends FrameLayout {
	private final ImageView imageView;
	private int shadowBottom;

	public CoverView(Context context) {
		this(context, null);
	}

	public CoverView(Context context, AttributeSet attrs) {
		super(context, attrs);
		imageView = new ImageView(context);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// Converts 4dp to pixels, so a density of 2 gives 8.
		shadowBottom = (int) (4 * context.getResources().getDisplayMetrics().density);
	}

	public ImageView getImageView() {
		return imageView;
	}

	public void setCoverWidth(int width) {
		ViewGroup.LayoutParams lp = getLayoutParams();
		// Does nothing until the view has layout params, for example before it is added to a
		// parent.
		if (lp != null) {
			lp.width = width;
			// Uses integer arithmetic: width 90 gives 120, and width 100 gives 133.
			lp.height = width * 4 / 3;
			setLayoutParams(lp);
		}
	}

	public int getShadowBottom() {
		return shadowBottom;
	}
}
