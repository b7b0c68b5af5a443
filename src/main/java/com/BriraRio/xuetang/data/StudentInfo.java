package com.BriraRio.xuetang.data;

import java.io.Serializable;

/**
 * 学堂学生信息(本地表StudentInfo, 当前登录学生).
 */
public class StudentInfo implements Serializable {
    private int id = -1;
    private int student_id;
    private int userId;
    private int class_id;
    private String name;
    private String nickname;
    private String ico;
    private int gender;
    private String birthday;
    private String add_time;
    private String studentNumber;
    private String s2_stuid;
    private String s2_name;
    private String mark;
    private String classnum;
    private String grade;
    private String nz_beans;
    private String news;
    private String module;
    private int is_monitor;
    private int age;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getStudent_id() {
        return student_id;
    }

    public void setStudent_id(int student_id) {
        this.student_id = student_id;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getClass_id() {
        return class_id;
    }

    public void setClass_id(int class_id) {
        this.class_id = class_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getIco() {
        return ico;
    }

    public void setIco(String ico) {
        this.ico = ico;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getAdd_time() {
        return add_time;
    }

    public void setAdd_time(String add_time) {
        this.add_time = add_time;
    }

    public String getStudentNumber() {
        return studentNumber;
    }

    public void setStudentNumber(String studentNumber) {
        this.studentNumber = studentNumber;
    }

    public String getS2_stuid() {
        return s2_stuid;
    }

    public void setS2_stuid(String s2_stuid) {
        this.s2_stuid = s2_stuid;
    }

    public String getS2_name() {
        return s2_name;
    }

    public void setS2_name(String s2_name) {
        this.s2_name = s2_name;
    }

    public String getMark() {
        return mark;
    }

    public void setMark(String mark) {
        this.mark = mark;
    }

    public String getClassnum() {
        return classnum;
    }

    public void setClassnum(String classnum) {
        this.classnum = classnum;
    }

    public String getGrade() {
        return grade;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public String getNz_beans() {
        return nz_beans;
    }

    public void setNz_beans(String nz_beans) {
        this.nz_beans = nz_beans;
    }

    public String getNews() {
        return news;
    }

    public void setNews(String news) {
        this.news = news;
    }

    public String getModule() {
        return module;
    }

    public void setModule(String module) {
        this.module = module;
    }

    public int getIs_monitor() {
        return is_monitor;
    }

    public void setIs_monitor(int is_monitor) {
        this.is_monitor = is_monitor;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    /** 如 "三年级2班". */
    public String getClassNameInChinese() {
        return TeacherInfo.gradeInChinese(grade) + (classnum == null ? "" : classnum + "班");
    }
}
