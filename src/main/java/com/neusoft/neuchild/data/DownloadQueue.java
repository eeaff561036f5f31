/*
 * A download-queue entry: which book, its state and type codes, its progress and its storage
 * location, all kept as ints in a Serializable bean with no checks between them.
 */
package com.neusoft.neuchild.data;

import java.io.Serializable;

public class DownloadQueue implements Serializable {
    private static final long serialVersionUID = 1L;
    private int id;
    private int bookid;
    /**
     * state and type are raw int codes; this class gives their values no meaning.
     */
    private int state;
    private int type;
    private int completePercent;
    /** 存放位置 */
    private int location;

    public int getId() {
        return this.id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getBookid() {
        return this.bookid;
    }

    public void setBookid(int bookid) {
        this.bookid = bookid;
    }

    public int getState() {
        return this.state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getType() {
        return this.type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * 完成的千分比（0~1000）
     */
    public int getCompletePercent() {
        // For example, 455 means 45.5 percent done, so divide by 10 to get a percentage. The
        // setter stores any int, so callers must keep values within range.
        return this.completePercent;
    }

    public void setCompletePercent(int completePercent) {
        this.completePercent = completePercent;
    }

    public void setLocation(int location) {
        this.location = location;
    }
}
