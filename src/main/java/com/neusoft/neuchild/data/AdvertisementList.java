/*
 * A response wrapper that adds a list of ads to the base status fields. Its nested Advertisement
 * is a separate type from the top-level one. It extends Model, has getters only, and carries the
 * remote image address, a target kind and id, a title, and activity sharing details. getImageUrl
 * is the only getter whose name differs from its field; it returns img.
 */
package com.neusoft.neuchild.data;

import java.util.List;

/**
 * 书城广告栏（store/ads）
 */
public class AdvertisementList extends BaseModel {
    private List<Advertisement> ads;

    public List<Advertisement> getAds() {
        return ads;
    }

    public static class Advertisement extends Model {
        private int id;
        private String description;
        private String img;
        /** 1 读物，4 推荐栏目 */
        private int typeCode;
        private int targetId;
        private String title;
        /** 活动（6）：分享标题、简介、活动名、是否可分享；网页（2、6）的地址 */
        private String shareActiveTitle;
        private String shareActiveIntro;
        private String activeName;
        /**
         * Stored as a string, not a boolean.
         */
        private String shareFlag;
        private String externalUrl;

        public int getId() {
            return id;
        }

        public String getDescription() {
            return description;
        }

        public String getImageUrl() {
            return img;
        }

        public int getTypeCode() {
            return typeCode;
        }

        public int getTargetId() {
            return targetId;
        }

        public String getTitle() {
            return title;
        }

        public String getShareActiveTitle() {
            return shareActiveTitle;
        }

        public String getShareActiveIntro() {
            return shareActiveIntro;
        }

        public String getActiveName() {
            return activeName;
        }

        public String getShareFlag() {
            return shareFlag;
        }

        public String getExternalUrl() {
            return externalUrl;
        }
    }
}
