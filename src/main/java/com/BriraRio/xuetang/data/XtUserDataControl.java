package com.BriraRio.xuetang.data;

import android.content.Context;

import com.BriraRio.orm.Session;

/**
 * 学堂本地用户数据: 保存和读取当前登录的老师/学生(本地表TeacherInfo, StudentInfo, 各一条).
 */
public class XtUserDataControl {
    private final Context context;

    public XtUserDataControl(Context context) {
        this.context = context;
    }

    /** null until a teacher is registered (the role pick saves an empty one for an unregistered user) */
    public TeacherInfo getLoginTeacher() {
        Session s = new Session(context);
        TeacherInfo teacher = (TeacherInfo) s.prepareLoad(TeacherInfo.class).loadFirst();
        s.destroy();
        return teacher == null || teacher.getTeacher_id() == null || teacher.getTeacher_id().length() == 0 ? null : teacher;
    }

    public StudentInfo getLoginStudent() {
        Session s = new Session(context);
        StudentInfo student = (StudentInfo) s.prepareLoad(StudentInfo.class).loadFirst();
        s.destroy();
        return student;
    }

    public void saveTeacherInfo(TeacherInfo teacherInfo) {
        Session s = new Session(context);
        s.prepareDelete(TeacherInfo.class).delete();
        teacherInfo.setId(-1);
        s.prepareSave(teacherInfo).save();
        s.destroy();
    }

    public void saveStudentInfo(StudentInfo studentInfo) {
        Session s = new Session(context);
        s.prepareDelete(StudentInfo.class).delete();
        studentInfo.setId(-1);
        s.prepareSave(studentInfo).save();
        s.destroy();
    }
}
