/*
 * Holds two lists of GoodsLimitFree entries, one for limited offers and one for free ones.
 */
package com.neusoft.neuchild.data;

import java.util.ArrayList;
import java.util.List;

public class LimitedFree extends BaseModel {
    /**
     * Both lists start empty, so the getters return a list rather than null unless a setter
     * replaces it with null.
     */
    private List<GoodsLimitFree> goodsLimits = new ArrayList();
    private List<GoodsLimitFree> goodsFrees = new ArrayList();

    public LimitedFree() {
    }

    public List<GoodsLimitFree> getGoodsLimits() {
        return this.goodsLimits;
    }

    public void setGoodsLimits(List<GoodsLimitFree> goodsLimits) {
        this.goodsLimits = goodsLimits;
    }

    public List<GoodsLimitFree> getGoodsFrees() {
        return this.goodsFrees;
    }

    public void setGoodsFrees(List<GoodsLimitFree> goodsFrees) {
        this.goodsFrees = goodsFrees;
    }
}
