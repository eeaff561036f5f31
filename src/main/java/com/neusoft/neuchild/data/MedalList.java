/*
 * Holds a list of medals, each with an id, a title, a description, a schedule string, and
 * full-size and small image URLs in normal and grey forms.
 */
package com.neusoft.neuchild.data;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class MedalList extends Model {
    private List<Medal> medal;

    public MedalList() {
    }

    public List<Medal> getMedal() {
        return this.medal;
    }

    public static class Medal extends Model implements Serializable {
        /**
         * Gson reads the id from either "id" or "medal_id"; when writing, as toJson does, it uses
         * "id".
         */
        @SerializedName(
                value = "id",
                alternate = {"medal_id"}
        )
        private int id;
        private int toplimit;
        /**
         * This is a raw integer flag; isFirstTime treats only 1 as true, so 0 or any other value
         * reads as false.
         */
        private int firstTime;
        private String name;
        private String illustrate;
        private String picUrl;
        private String picGreyUrl;
        private String schedule;
        private String picSmalUrl;
        private String picSmalGreyUrl;

        public Medal() {
        }

        public boolean isFirstTime() {
            return this.firstTime == 1;
        }

        public String getUrl() {
            return this.picUrl;
        }

        public String getTitle() {
            return this.name;
        }

        public int getRequirement() {
            return this.toplimit;
        }

        public String getDescription() {
            return this.illustrate;
        }

        public String getPicGrayUrl() {
            return this.picGreyUrl;
        }

        public String getSchedule() {
            return this.schedule;
        }

        public int getId() {
            return this.id;
        }

        public String getPicSmallUrl() {
            return this.picSmalUrl;
        }

        public String getPicSmallGrayUrl() {
            return this.picSmalGreyUrl;
        }

        /**
         * Serializes this medal with a new Gson instance under the serialized names above, so the
         * string can be parsed back into a Medal.
         */
        public String toJson() {
            return (new Gson()).toJson(this);
        }

        /**
         * Setters exist only for the name, description, image URL and id, so a medal can be built
         * by hand instead of parsed.
         */
        public void setName(String name) {
            this.name = name;
        }

        public void setIllustrate(String illustrate) {
            this.illustrate = illustrate;
        }

        public void setPicUrl(String picUrl) {
            this.picUrl = picUrl;
        }

        public void setId(int id) {
            this.id = id;
        }
    }
}
