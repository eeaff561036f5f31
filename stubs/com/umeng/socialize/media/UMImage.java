// Stand-in for the Umeng Share SDK's image (com.umeng.socialize.media.UMImage), which no registry
// serves: a picture given by URL or by drawable resource.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {
    private final String imageUrl;
    private final int imageRes;

    public UMImage(Context context, String imageUrl) {
        this.imageUrl = imageUrl;
        this.imageRes = 0;
    }

    /**
     * A resource image leaves asUrl() null, so ShareAction attaches no picture for it, whereas the
     * SDK shares such images.
     */
    public UMImage(Context context, int imageRes) {
        this.imageUrl = null;
        this.imageRes = imageRes;
    }

    public String asUrl() {
        return imageUrl;
    }
}
