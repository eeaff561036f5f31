package com.neusoft.neuchild.data;

import java.io.Serializable;

/**
 * Bundles what a share action needs, namely a URL, title, image and body text, in public fields
 * that the constructor sets.
 */
public class ShareInfo implements Serializable {
    private static final long serialVersionUID = 5209337218093125405L;
    public String url;
    public String title;
    public Object image;
    public String content;

    public ShareInfo(String url, String title, Object image, String body) {
        this.url = url;
        this.title = title;
        this.image = image;
        // The body argument is stored in the content field.
        this.content = body;
    }
}
