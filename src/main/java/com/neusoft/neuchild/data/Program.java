/*
 * Describes a program: its title, images, medal and sunlight values, and a list of stages, where
 * each stage points to a book and records whether it has been read.
 */
package com.neusoft.neuchild.data;

import com.neusoft.neuchild.app.AppConfig;

import java.io.Serializable;
import java.util.List;

public class Program extends Model implements Serializable {
    private int gameId;
    private String title;
    private String thumbUrl;
    private String bgUrl;
    private String padBgUrl;
    private int packageId;
    private int sunlight;
    private int medalId;
    private String picSmalUrl;
    private String picSmalGreyUrl;
    private String type;
    private List<Stage> goods;
    /**
     * Both flags start as false; no setter exists, and in code they are set only by
     * makePreviousEnter.
     */
    private boolean isPreviousEnter = false;
    private boolean hasPrevious = false;

    public Program() {
    }

    /**
     * Builds an otherwise empty Program that carries only the two flags, with hasUnlocked stored
     * in isPreviousEnter; the ids and sunlight stay 0, and the strings and stages stay null.
     */
    public static Program makePreviousEnter(boolean hasUnlocked, boolean hasPrevious) {
        Program program = new Program();
        program.isPreviousEnter = hasUnlocked;
        program.hasPrevious = hasPrevious;
        return program;
    }

    public int getProgramId() {
        return this.gameId;
    }

    public String getTitle() {
        return this.title;
    }

    public String getImageUrl() {
        return this.thumbUrl;
    }

    // Pad devices use their own background image.
    public String getBgUrl() {
        return AppConfig.getInstance().isPad() ? this.padBgUrl : this.bgUrl;
    }

    public int getPackageId() {
        return this.packageId;
    }

    public List<Stage> getStages() {
        return this.goods;
    }

    /**
     * Expects type to be set: the result is true only for the exact string "_past", and a null
     * type throws NullPointerException.
     */
    public boolean isPrevious() {
        return this.type.equals("_past");
    }

    public void setStages(List<Stage> stages) {
        this.goods = stages;
    }

    public boolean isPreviousEnter() {
        return this.isPreviousEnter;
    }

    public boolean hasPrevious() {
        return this.hasPrevious;
    }

    public int getMedalId() {
        return this.medalId;
    }

    public int getSunlight() {
        return this.sunlight;
    }

    public String getPicSmalUrl() {
        return this.picSmalUrl;
    }

    public String getPicSmalGrayUrl() {
        return this.picSmalGreyUrl;
    }

    public static class Stage extends Model implements Serializable {
        private int goodsId;
        private int status;
        private int isVipGoods;

        public Stage() {
        }

        public int getBookId() {
            return this.goodsId;
        }

        public boolean isRead() {
            // Only a status of 1 counts as read; any other value, including 0, reads as unread.
            return this.status == 1;
        }

        /**
         * Returns the raw integer flag without converting it to a boolean.
         */
        public int getIsVipGoods() {
            return this.isVipGoods;
        }
    }
}
