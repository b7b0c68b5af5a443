/*
 * Models one task or achievement entry, with string constants for task type, status and award
 * type, and string fields for progress, its limit and growth value. Title and state are each read
 * from either of two JSON keys, so entries using either key set parse into this class. The status
 * codes overlap: "3" means done for tasks but not done for achievements, so callers must know
 * which kind of entry they hold before comparing getState() with these constants.
 */
package com.BriraRio.data;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

/**
 * 任务模块
 */
public class NewbieTask extends Model implements java.io.Serializable {

    public static final String TASK_TYPE_SIGNIN = "1"; //首次签到
    public static final String TASK_TYPE_SEARCH = "2"; //关注偶像
    public static final String TASK_TYPE_NOTIFICATION = "3"; //开启通知
    public static final String TASK_TYPE_USER_INFO = "4"; //完善个人信息

    public static final String TASK_STATUS_DO = "1"; // 未完成的任务
    public static final String TASK_STATUS_BONUS = "2"; // 可领取奖励任务
    public static final String TASK_STATUS_DONE = "3"; // 完成的任务

    public static final String TASK_AWARD_TYPE_VIP = "_vip"; // 赠送VIP
    public static final String TASK_AWARD_TYPE_CREDITS = "_credits"; // 赠送积分

    /**
     * These reuse the task status strings with a different meaning: "3" is DONE for tasks but not
     * done here, and "1" is DO for tasks but done here.
     */
    public static final String TASK_STATUS_ACHIEVEMENT_DO = "3"; // 未完成的成就
    public static final String TASK_STATUS_ACHIEVEMENT_DONE = "1"; // 完成的成就

    private String taskId;
    @SerializedName(value = "title", alternate = "name")
    private String title;
    private String content;
    private String awardDesc;/*奖励文案*/
    @SerializedName(value = "taskstate", alternate = "status")
    private String taskstate;
    private String type;
    private String awardType;
    private String isComplete;
    private String schedule ;/*当前进度*/
    private String topLimit;/*进度上限*/
    private String level;/*成长值*/

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getBonus() {
        return awardDesc;
    }

    /**
     * The bonus maps to the awardDesc field, so Gson fills it only from an awardDesc key.
     */
    public void setBonus(String bonus) {
        this.awardDesc = bonus;
    }

    public String getState() {
        return taskstate;
    }

    public void setState(String state) {
        this.taskstate = state;
    }

    public String getTaskType() {
        return type;
    }

    public void setTaskType(String taskType) {
        this.type = taskType;
    }

    public String getAwardType() {
        return awardType;
    }

    /**
     * True only for the exact text "1"; TextUtils.isEmpty rejects null and empty text first, and
     * any other text reads false.
     */
    public boolean isComplete() {
        return !TextUtils.isEmpty(isComplete) && isComplete.equals("1");
    }

    /**
     * Progress and its limit are returned as strings, so callers must parse them before doing
     * arithmetic.
     */
    public String getProgress() {
        return schedule;
    }

    public String getMaxProgress() {
        return topLimit;
    }

    public String getLevel() {
        return level;
    }
}
