/*
 * Orders items by plain string comparison of their sort letters, except that "#" sorts after every
 * other value. Two "#" items compare equal.
 */
package com.neusoft.neuchild.customerview.softlistview;

import java.util.Comparator;

/**
 * 按首字母排序，"#" 排在最后
 */
public class PinyinComparator implements Comparator<CityModel> {

    @Override
    public int compare(CityModel o1, CityModel o2) {
        if (o1.getSortLetters().equals("#") && !o2.getSortLetters().equals("#")) {
            return 1;
        } else if (o2.getSortLetters().equals("#") && !o1.getSortLetters().equals("#")) {
            return -1;
        }
        return o1.getSortLetters().compareTo(o2.getSortLetters());
    }
}
