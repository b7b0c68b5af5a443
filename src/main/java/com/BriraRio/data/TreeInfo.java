/*
 * Snapshot of the wisdom-tree progress: level, the credit thresholds, sunlight and fruit counts,
 * and the level title. Everything is read through getters. Only sunlight, fruits and needsFruits
 * have setters, so those three are the only values that can change after parsing.
 */
package com.BriraRio.data;

/**
 * 智慧树信息.
 */
public class TreeInfo extends Model {

    private int level; //等级
    /** 触发等级升级所需的积分. */
    private int credits;
    /** 当前等级上限. */
    private int currentToplimit;
    /** 升级还需阳光数. */
    private int sunlight;
    /** 已浇灌的阳光值. */
    private int fruits;
    /** 树上智慧果数量. */
    private int fruitsOnTree;
    /** 等级成长. */
    private String title;
    /** 升级一次智慧果打落需要的阳光数量 **/
    private int needsFruits;

    public int getSunlight() {
        return sunlight;
    }

    public int getFruits() {
        return fruits;
    }

    public int getFruitsOnTree() {
        return fruitsOnTree;
    }

    public int getNeedsFruits() {
        return needsFruits;
    }

    public void setNeedsFruits(int needsFruits) {
        this.needsFruits = needsFruits;
    }

    public int getLevel() {
        return level;
    }

    public String getTitle() {
        return title;
    }

    public void setSunlight(int sunlight) {
        this.sunlight = sunlight;
    }

    public void setFruits(int fruits) {
        this.fruits = fruits;
    }

    public int getCredits() {
        return credits;
    }

    public int getCurrentToplimit() {
        return currentToplimit;
    }
}
