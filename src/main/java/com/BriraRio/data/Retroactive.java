/*
 * Sign-in make-up data: the missed date, the number of days that can be made up, consecutive
 * make-up counts, a card count, toast text, and the next prize with its day count.
 */
package com.BriraRio.data;

import com.google.gson.annotations.SerializedName;

/**
 * 签到补签数据模型
 */
public class Retroactive extends Model {
    /**
     * Kept as text; no parsing or format check happens here.
     */
    private String miss_date;
    //*可补签的天数
    private int miss_days;
    //*连续补签的天数
    private int continuity_num;
    //*下个可连续补签的天数
    private int last_continuity_num;
    /**
     * Mapped explicitly to the key cardNum, which matches the field name.
     */
    @SerializedName("cardNum")
    private int cardNum;
    //补签送vip的描述／下次补签送vip天数
    private String toast;

    /** 下个奖励补签天数*/
    private int nextPrizeDays;
    /** 下个奖励*/
    private String nextPrize;


    public int getLast_continuity_num() {
        return last_continuity_num;
    }

    public void setLast_continuity_num(int last_continuity_num) {
        this.last_continuity_num = last_continuity_num;
    }

    public int getContinuity_num() {
        return continuity_num;
    }

    public void setContinuity_num(int continuity_num) {
        this.continuity_num = continuity_num;
    }

    public String getMiss_date() {
        return miss_date;
    }

    public void setMiss_date(String miss_date) {
        this.miss_date = miss_date;
    }

    public int getMiss_days() {
        return miss_days;
    }

    public void setMiss_days(int miss_days) {
        this.miss_days = miss_days;
    }

    public int getCardNum() {
        return cardNum;
    }

    public void setCardNum(int cardNum) {
        this.cardNum = cardNum;
    }

    /** 获取补签vip信息*/
    public String getSignAwardInfo() {
        return toast;
    }

    /**
     * The next-prize fields and the toast text have getters only, so no setter in this class fills
     * them.
     */
    public int getNextPrizeDays() {
        return nextPrizeDays;
    }

    public String getNextPrize() {
        return nextPrize;
    }
}
