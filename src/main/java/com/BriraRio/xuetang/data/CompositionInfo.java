package com.BriraRio.xuetang.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * 学生练习(作文).
 */
public class CompositionInfo implements HomeworkItem, Parcelable {
    private int id;
    private String title;
    private String text;
    private String score;
    private String createTime;
    private String type;
    private int praise_num;
    private int praise_statue;
    private ArrayList<String> picture_url;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getPraise_num() {
        return praise_num;
    }

    public void setPraise_num(int praise_num) {
        this.praise_num = praise_num;
    }

    public int getPraise_statue() {
        return praise_statue;
    }

    public void setPraise_statue(int praise_statue) {
        this.praise_statue = praise_statue;
    }

    public ArrayList<String> getPicture_url() {
        return picture_url;
    }

    public void setPicture_url(ArrayList<String> picture_url) {
        this.picture_url = picture_url;
    }

    /** 选中的条目经Intent传回, 按Serializable写入Parcel. */
    public static final Creator<CompositionInfo> CREATOR = new Creator<CompositionInfo>() {
        @Override
        public CompositionInfo createFromParcel(Parcel in) {
            return (CompositionInfo) in.readSerializable();
        }

        @Override
        public CompositionInfo[] newArray(int size) {
            return new CompositionInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(this);
    }
}
