/*
 * Process-wide, thread-safe log of screen names in the order they were added, joined into one
 * string on demand.
 */
package com.neusoft.neuchild.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 界面访问记录：按打开顺序记录界面名称
 */
public class ActivityHistory {
    private static final ActivityHistory instance = new ActivityHistory();
    private final List<String> names = new ArrayList<String>();

    public static ActivityHistory getInstance() {
        return instance;
    }

    public synchronized void add(String activityName) {
        names.add(activityName);
    }

    /**
     * @return 以"="连接的界面名称
     */
    public synchronized String getHistory() {
        StringBuilder history = new StringBuilder();
        for (String name : names) {
            // The separator goes before every name but the first: ["Home", "Store"] gives
            // "Home=Store", and an empty list gives an empty string.
            history.append(history.length() == 0 ? "" : "=").append(name);
        }
        return history.toString();
    }
}
