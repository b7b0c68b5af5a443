package com.BriraRio.xuetang.data;

import java.io.Serializable;

/**
 * 学堂教师信息(本地表TeacherInfo, 当前登录教师).
 */
public class TeacherInfo implements Serializable {
    private int id = -1;
    private String teacher_id;
    private int userId;
    private String name;
    private String ico;
    private String course;
    private String identity;
    private int sch_id;
    private String schName;
    private int numNews;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTeacher_id() {
        return teacher_id;
    }

    public void setTeacher_id(String teacher_id) {
        this.teacher_id = teacher_id;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIco() {
        return ico;
    }

    public void setIco(String ico) {
        this.ico = ico;
    }

    public String getCourse() {
        return course;
    }

    public void setCourse(String course) {
        this.course = course;
    }

    public String getIdentity() {
        return identity;
    }

    public void setIdentity(String identity) {
        this.identity = identity;
    }

    public int getSch_id() {
        return sch_id;
    }

    public void setSch_id(int sch_id) {
        this.sch_id = sch_id;
    }

    public String getSchName() {
        return schName;
    }

    public void setSchName(String schName) {
        this.schName = schName;
    }

    public int getNumNews() {
        return numNews;
    }

    public void setNumNews(int numNews) {
        this.numNews = numNews;
    }

    static String gradeInChinese(String grade) {
        String[] digits = {"", "一", "二", "三", "四", "五", "六", "七", "八", "九"};
        try {
            int g = Integer.parseInt(grade);
            if (g > 0 && g < digits.length) {
                return digits[g] + "年级";
            }
        } catch (NumberFormatException e) {
            // 非数字年级原样显示
        }
        return grade == null ? "" : grade;
    }
}
