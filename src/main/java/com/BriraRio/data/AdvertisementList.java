package com.BriraRio.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * 书城 banner 广告列表（bookstoreserver/ad/.../division/{n}）。
 */
public class AdvertisementList extends Model {
    private List<Advertisement> ads;

    public List<Advertisement> getAds() {
        return ads;
    }

    public static class Advertisement implements Serializable {
        private int id;
        private String title;
        private String description;
        @SerializedName(value = "image_url", alternate = "imageUrl")
        private String imageUrl;
        /** 2 网页，4/5 推荐专题，6 营销活动页 */
        @SerializedName("type")
        private int typeCode;
        @SerializedName(value = "target_id", alternate = "targetId")
        private int targetId;
        @SerializedName(value = "external_url", alternate = "externalUrl")
        private String externalUrl;
        @SerializedName(value = "active_name", alternate = "activeName")
        private String activeName;
        @SerializedName(value = "share_active_title", alternate = "shareActiveTitle")
        private String shareActiveTitle;
        @SerializedName(value = "share_active_intro", alternate = "shareActiveIntro")
        private String shareActiveIntro;
        @SerializedName(value = "share_flag", alternate = "shareFlag")
        private int shareFlag;

        public int getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getDescription() {
            return description == null ? title : description;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public int getTypeCode() {
            return typeCode;
        }

        public int getTargetId() {
            return targetId;
        }

        public String getExternalUrl() {
            return externalUrl;
        }

        public String getActiveName() {
            return activeName;
        }

        public String getShareActiveTitle() {
            return shareActiveTitle;
        }

        public String getShareActiveIntro() {
            return shareActiveIntro;
        }

        public int getShareFlag() {
            return shareFlag;
        }
    }
}
