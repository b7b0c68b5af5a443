package com.BriraRio.xuetang.data;

import java.io.Serializable;
import java.util.List;

/**
 * 班级学生列表(含老师).
 */
public class StudentListInfo implements Serializable {
    private int class_id;
    private int c_class;
    private int c_grade;
    private TeacherInfo mTeacherInfo;
    private List<StudentInfo> mList;

    public int getClass_id() {
        return class_id;
    }

    public void setClass_id(int class_id) {
        this.class_id = class_id;
    }

    public int getC_class() {
        return c_class;
    }

    public void setC_class(int c_class) {
        this.c_class = c_class;
    }

    public int getC_grade() {
        return c_grade;
    }

    public void setC_grade(int c_grade) {
        this.c_grade = c_grade;
    }

    public TeacherInfo getmTeacherInfo() {
        return mTeacherInfo;
    }

    public void setmTeacherInfo(TeacherInfo mTeacherInfo) {
        this.mTeacherInfo = mTeacherInfo;
    }

    public List<StudentInfo> getmList() {
        return mList;
    }

    public void setmList(List<StudentInfo> mList) {
        this.mList = mList;
    }
}
