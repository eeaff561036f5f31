/*
 * Holds a count of new moment items together with the timestamp string it goes with; num is 0 and
 * the timestamp null until set.
 */
package com.neusoft.neuchild.xuetang.data;

public class MomentNewsNum {
    private int num;
    private String timesTamp;

    public void setNum(int num) {
        this.num = num;
    }

    public void setTimesTamp(String timesTamp) {
        this.timesTamp = timesTamp;
    }

    public int getNum() {
        return num;
    }

    public String getTimesTamp() {
        return timesTamp;
    }
}
