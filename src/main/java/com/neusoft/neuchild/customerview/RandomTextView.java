/*
 * Text view that, on setTextForAnim, posts seven frames of random digits and then the real text to
 * its message queue. Frames are 50 ms apart, so the random frames land at 50..350 ms and the final
 * text at 400 ms.
 */
package com.neusoft.neuchild.customerview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.Random;

/**
 * 数字滚动显示：先闪过几组随机数字，再停在目标数字上
 */
public class RandomTextView extends TextView {
    private static final int FRAMES = 8;
    private static final int FRAME_MS = 50;
    private final Random random = new Random();

    public RandomTextView(Context context) {
        super(context);
    }

    public RandomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTextForAnim(final String text) {
        // The loop starts at 1, giving FRAMES - 1 random frames; the last slot is kept for the
        // real text.
        for (int i = 1; i < FRAMES; i++) {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The random string is as long as the target text; for null it is empty.
                    setText(randomDigits(text == null ? 0 : text.length()));
                }
            }, i * FRAME_MS);
        }
        postDelayed(new Runnable() {
            @Override
            public void run() {
                setText(text);
            }
        }, FRAMES * FRAME_MS);
    }

    private String randomDigits(int length) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            sb.append(random.nextInt(10));
        }
        return sb.toString();
    }
}
