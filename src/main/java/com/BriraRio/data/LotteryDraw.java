/*
 * Result of one lottery draw: a credits-won flag, the credits amount as text and an award id.
 */
package com.BriraRio.data;

/**
 * 抽奖数据模型
 */
public class LotteryDraw extends Model {

    private int isCreditsAvailable;//是否抽到积分卡券 1：是
    private String credits; //积分
    private String award_id;

    /**
     * Only the value 1 counts as true; 0, an unset field or any other number reads false.
     */
    public boolean isCreditsAvailable() {
        return isCreditsAvailable == 1;
    }

    public String getCredits() {
        return credits;
    }

    public void setCredits(String credits) {
        this.credits = credits;
    }

    public String getAward_id() {
        return award_id;
    }

    public void setAward_id(String award_id) {
        this.award_id = award_id;
    }
}
