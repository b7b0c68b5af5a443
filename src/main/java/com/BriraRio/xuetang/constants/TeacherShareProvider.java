/*
 * Builds per-platform ShareInfo inviting others to a teacher's class, for use by SharePopup. Every
 * getter formats the invite URL from the teacher's user id and the class code. getSinaShareInfo
 * fills the invite text with teacher name, school and class, and reuses that text as its title.
 * The other four getters leave school and class out of the text and put the combined name in the
 * title instead.
 */
package com.BriraRio.xuetang.constants;

import android.content.Context;

import com.BriraRio.R;
import com.BriraRio.data.ShareInfo;
import com.BriraRio.xuetang.api.ApiUrls;
import com.BriraRio.xuetang.data.ClassInfo;
import com.BriraRio.xuetang.data.TeacherInfo;

public class TeacherShareProvider implements SharePopup.ShareInfoProvider {

    private Context context;
    private String userIdText;
    private String teacherName;
    private String schoolClassName;
    private ClassInfo classInfo;

    public TeacherShareProvider(Context context, TeacherInfo teacherInfo, ClassInfo classInfo){
        this.context = context;
        this.userIdText = teacherInfo.getUserId() + "";
        this.teacherName = teacherInfo.getName();
        this.classInfo = classInfo;
        // School name and Chinese class name are joined with no separator; the other four getters
        // use this as the title.
        this.schoolClassName = this.classInfo.getSchool_name() + this.classInfo.getClassNameInChinese();
    }

    @Override
    public ShareInfo getSinaShareInfo() {
        // classInfo is read again on every call, so its later changes show up here, while the
        // teacher fields were copied once at construction.
        String url = String.format(ApiUrls.TEACHER_INVITE_URL, userIdText, classInfo.getClass_code());
        String content = context.getString(R.string.xt_teacher_invite_you, teacherName, classInfo.getSchool_name(), classInfo.getClassNameInChinese());
        return new ShareInfo(url, content, R.drawable.ic_icon, content);
    }

    @Override
    public ShareInfo getQzoneShareInfo() {
        return getQqShareInfo();
    }

    @Override
    public ShareInfo getQqShareInfo() {
        String url = String.format(ApiUrls.TEACHER_INVITE_URL, userIdText, classInfo.getClass_code());
        String content = context.getString(R.string.xt_teacher_invite_you, teacherName, "", "");
        return new ShareInfo(url, content, R.drawable.ic_icon, schoolClassName);
    }

    @Override
    public ShareInfo getWechatShareInfo() {
        String url = String.format(ApiUrls.TEACHER_INVITE_URL, userIdText, classInfo.getClass_code());
        String content = context.getString(R.string.xt_teacher_invite_you, teacherName, "", "");
        return new ShareInfo(url, content, R.drawable.ic_icon, schoolClassName);
    }

    @Override
    public ShareInfo getWechatMomentShareInfo() {
        String url = String.format(ApiUrls.TEACHER_INVITE_URL, userIdText, classInfo.getClass_code());
        String content = context.getString(R.string.xt_teacher_invite_you, teacherName, "", "");
        return new ShareInfo(url, content, R.drawable.ic_icon, schoolClassName);
    }
}
