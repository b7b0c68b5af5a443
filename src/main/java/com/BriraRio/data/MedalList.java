/*
 * Response holding a list of medals. Each Medal holds an id, name and description text, full-size
 * and small images in normal and grey variants, a trigger count and a progress string. Most
 * getters rename their fields, for example name becomes getTitle and toplimit becomes
 * getRequirement. A Medal can also serialize itself to JSON with Gson.
 */
package com.BriraRio.data;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 勋章List
 */
public class MedalList extends Model {
    private List<Medal> medal;

    public List<Medal> getMedal() {
        return medal;
    }

    /**
     * One medal; Gson reads its id from either an id key or a medal_id key.
     */
    public static class Medal extends Model implements java.io.Serializable {
        /**
         * id : int
         * name : string
         * illustrate : string
         * picUrl : string
         * picGreyUrl : string 灰色图
         */
        @SerializedName(value = "id", alternate = "medal_id")
        private int id;
        private String name;
        private String illustrate;
        private String picUrl;
        private int toplimit;//触发条件数量
        private String picGreyUrl;
        private String schedule;
        private String picSmalUrl;
        private String picSmalGreyUrl;

        private int firstTime;//是否第一次获得1：是的

        /**
         * True only when firstTime is exactly 1; any other number, including the default 0, reads
         * false.
         */
        public boolean isFirstTime() {
            return firstTime == 1;
        }

        public String getUrl() {
            return picUrl;
        }

        public String getTitle() {
            return name;
        }

        public int getRequirement() {
            return toplimit;
        }

        public String getDescription() {
            return illustrate;
        }

        public String getPicGrayUrl() {
            return picGreyUrl;
        }

        public String getSchedule() {
            return schedule;
        }

        public int getId() {
            return id;
        }

        public String getPicSmallUrl() {
            return picSmalUrl;
        }

        public String getPicSmallGrayUrl() {
            return picSmalGreyUrl;
        }

        /**
         * Builds a new Gson instance on each call and serializes every field, including fields
         * inherited from superclasses; the id is written under its primary name, id, never
         * medal_id.
         */
        public String toJson() {
            return new Gson().toJson(this);
        }

        /**
         * Only name, illustrate, picUrl and id have setters; the remaining fields have no setter
         * in this class.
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
