/*
 * Holds the state of a load-more footer: whether to show a progress bar, and the text shown with
 * it.
 */
package com.neusoft.neuchild.data;

import java.io.Serializable;

public class FooterModel implements Serializable {
    /**
     * Starts as false, so the progress bar stays hidden until setShowProgressBar(true) is called.
     */
    private boolean isShowProgressBar;
    private String loadMoreText;

    public FooterModel() {
    }

    public boolean isShowProgressBar() {
        return this.isShowProgressBar;
    }

    public void setShowProgressBar(boolean showProgressBar) {
        this.isShowProgressBar = showProgressBar;
    }

    public String getLoadMoreText() {
        return this.loadMoreText;
    }

    public void setLoadMoreText(String loadMoreText) {
        this.loadMoreText = loadMoreText;
    }
}
