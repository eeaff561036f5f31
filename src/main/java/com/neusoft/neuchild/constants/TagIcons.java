/*
 * Maps a book's tag value, used as the array index, to its badge drawable.
 */
package com.neusoft.neuchild.constants;

import com.neusoft.neuchild.R;

/**
 * 书籍角标：0 无，1 限免，2 新书，3 特价，4 无，5 VIP
 */
public class TagIcons {
    /**
     * Only indices 0 to 5 exist; any other tag throws ArrayIndexOutOfBoundsException.
     */
    public static final int[] ICONS = new int[]{
            R.drawable.img_store_badge_none,
            R.drawable.img_goods_tag_limited,
            R.drawable.img_goods_tag_new,
            R.drawable.img_goods_tag_sale,
            R.drawable.img_store_badge_none,
            R.drawable.img_store_badge_vip
    };
}
