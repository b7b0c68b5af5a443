/*
 * Daily sign-in result parsed from a response: streak counts, missed days, earned credits, makeup
 * cards, awards and lottery state. The integer and string flags become booleans in the query
 * methods. The nested SignAward carries the message and the next-prize text shown after signing
 * in.
 */
package com.BriraRio.data;

import java.util.List;

/**
 * 签到.
 */
public class Sign extends Model {

    /**
     * Kept as a String, unlike the int flags, so isLottery compares text rather than a number.
     */
    private String lottery; //是否参与抽奖
    private int retroactiveCard; //补签卡数量
    private int credits; //签到获得的积分
    private int isCreditsAvailable; //是否显示积分
    private int isSigned; //是否已签到
    private int nextPrizeDays; //距离下一个奖品还需签到天数
    private List<Award.AwardBean> award; //签到奖励
    private int continuityNum; //连续签到天数
    private String missDate; //连续签到中断日期
    private int missDays; //缺签天数
    private int lastContinuityNum; //上次连续签到天数
    private SignAward toast; //签到成功后所需展示的信息

    public int getContinuityNum() {
        return continuityNum;
    }

    public int getLastContinuityNum() {
        return lastContinuityNum;
    }

    public String getMissDate() {
        return missDate;
    }

    public int getMissDays() {
        return missDays;
    }

    /**
     * Only 1 means signed today, and the default 0 means not signed.
     */
    public boolean isSigned() {
        return isSigned == 1;
    }

    public int getCredits() {
        return credits;
    }

    public int getNextPrizeDays() {
        return nextPrizeDays;
    }

    public List<Award.AwardBean> getAward() {
        return award;
    }

    /**
     * Checks null first, so a missing field gives false. Only the exact text "1" counts, so "01"
     * or " 1" also give false.
     */
    public boolean isLottery() {
        return lottery != null && lottery.equals("1");
    }

    public int getRetroactiveCard() {
        return retroactiveCard;
    }

    /**
     * Returns the field named toast, which is a SignAward object, not the toast string inside
     * SignAward.
     */
    public SignAward getSignAwardInfo() {
        return toast;
    }

    public static class SignAward extends Model {

        private String toast;
        private String nextPrize;

        public String getToast() {
            return toast;
        }

        public String getNextPrize() {
            return nextPrize;
        }

        public void setToast(String toast) {
            this.toast = toast;
        }

        public void setNextPrize(String nextPrize) {
            this.nextPrize = nextPrize;
        }
    }

    /**
     * Only 1 means credits should be shown.
     */
    public boolean isCreditsAvailable() {
        return isCreditsAvailable == 1;
    }
}
