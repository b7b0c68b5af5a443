/*
 * Describes one program with its stages, medal and sunlight values, images and a type string. The
 * same class also represents a synthetic previous-review entry built by makePreviousEnter, which
 * sets only the two previous flags and leaves every other field at its default. The background
 * image picks the tablet or phone URL from the app settings at call time.
 */
package com.BriraRio.data;

import com.daldaro.app.AppSettings;

import java.util.List;

public class Program extends Model implements java.io.Serializable {
    private int gameId;
    private String title;
    private String thumbUrl;
    private String picSmalUrl;
    private String picSmalGreyUrl;
    private String bgUrl;
    private String padBgUrl;
    private String type;
    private int medalId;
    private int sunlight;
    private List<Stage> goods;
    private boolean isPreviousEnter = false; //是否是“往期回顾” item
    private boolean hasPrevious = false;  //是否有“往期回顾”

    private int packageId;

    /**
     * Returns a placeholder entry whose fields, apart from the two flags, stay null or zero.
     */
    public static Program makePreviousEnter(boolean isPreviousEnter,
            boolean hasPrevious) {
        Program previousEnter = new Program();
        previousEnter.isPreviousEnter = isPreviousEnter;
        previousEnter.hasPrevious = hasPrevious;
        return previousEnter;
    }

    public int getProgramId() {
        return gameId;
    }

    public String getTitle() {
        return title;
    }

    public String getImageUrl() {
        return thumbUrl;
    }

    public String getBgUrl() {
        // Chosen on every call from the tablet setting, so the result follows that setting; the
        // other URL is ignored, with no fallback when the chosen one is null.
        return AppSettings.getInstance().isTablet() ? padBgUrl : bgUrl;
    }

    public int getPackageId() {
        return packageId;
    }

    public List<Stage> getStages() {
        return goods;
    }

    /**
     * Calls equals on type directly, so type must be non-null; only the exact text _past returns
     * true.
     */
    public boolean isPrevious() {
        return type.equals("_past");
    }

    public void setStages(List<Stage> stages) {
        this.goods = stages;
    }

    public boolean isPreviousEnter() {
        return isPreviousEnter;
    }

    public boolean hasPrevious() {
        return hasPrevious;
    }

    public int getMedalId() {
        return medalId;
    }

    public int getSunlight() {
        return sunlight;
    }

    public String getPicSmalUrl() {
        return picSmalUrl;
    }

    public String getPicSmalGrayUrl() {
        return picSmalGreyUrl;
    }

    /**
     * One stage within a program, pointing at a book id and carrying a read status and a VIP flag.
     */
    public static class Stage extends Model implements java.io.Serializable {
        private int goodsId;
        private int status;
        private int isVipGoods;//是否是VIP图书

        public int getBookId() {
            return goodsId;
        }

        /**
         * Only status 1 counts as read.
         */
        public boolean isRead() {
            return status == 1;
        }

        /**
         * Returned as the raw int, while the read status is converted to a boolean.
         */
        public int getIsVipGoods() {
            return isVipGoods;
        }
    }
}
