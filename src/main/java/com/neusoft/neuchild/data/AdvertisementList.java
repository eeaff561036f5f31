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
    }
}
