package com.BriraRio.xuetang.data;

import java.util.ArrayList;
import java.util.List;

/**
 * 老师布置的作业.
 */
public class Homework implements HomeworkItem {
    private int uid;
    private String name;
    private String content;
    private String createTime;
    private ArrayList<String> images;
    private int teacherId;
    private int submission;
    private List<Integer> classIds;

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public ArrayList<String> getImages() {
        return images;
    }

    public void setImages(ArrayList<String> images) {
        this.images = images;
    }

    public int getTeacherId() {
        return teacherId;
    }

    public void setTeacherId(int teacherId) {
        this.teacherId = teacherId;
    }

    public int getSubmission() {
        return submission;
    }

    public void setSubmission(int submission) {
        this.submission = submission;
    }

    public List<Integer> getClassIds() {
        return classIds;
    }

    public void setClassIds(List<Integer> classIds) {
        this.classIds = classIds;
    }

    /** 班级id以逗号分隔, 无班级时为null. */
    public String formatClassedIdForServer() {
        if (classIds == null || classIds.isEmpty()) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < classIds.size(); i++) {
            if (i > 0) {
                sb.append(",");
            }
            sb.append(classIds.get(i));
        }
        return sb.toString();
    }
}
