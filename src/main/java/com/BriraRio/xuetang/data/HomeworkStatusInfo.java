package com.BriraRio.xuetang.data;

import java.io.Serializable;
import java.util.List;

/**
 * 班级作业提交状态.
 */
public class HomeworkStatusInfo implements Serializable {
    private int classId;
    private int grade;
    private int classnum;
    private int repeat;
    private Homework homework;
    private List<StudentInfo> committedList;
    private List<StudentInfo> uncommittedList;

    public int getClassId() {
        return classId;
    }

    public void setClassId(int classId) {
        this.classId = classId;
    }

    public int getGrade() {
        return grade;
    }

    public void setGrade(int grade) {
        this.grade = grade;
    }

    public int getClassnum() {
        return classnum;
    }

    public void setClassnum(int classnum) {
        this.classnum = classnum;
    }

    public int getRepeat() {
        return repeat;
    }

    public void setRepeat(int repeat) {
        this.repeat = repeat;
    }

    public Homework getHomework() {
        return homework;
    }

    public void setHomework(Homework homework) {
        this.homework = homework;
    }

    public List<StudentInfo> getCommittedList() {
        return committedList;
    }

    public void setCommittedList(List<StudentInfo> committedList) {
        this.committedList = committedList;
    }

    public List<StudentInfo> getUncommittedList() {
        return uncommittedList;
    }

    public void setUncommittedList(List<StudentInfo> uncommittedList) {
        this.uncommittedList = uncommittedList;
    }
}
