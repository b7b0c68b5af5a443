package com.BriraRio.xuetang.api;

import com.BriraRio.xuetang.constants.UserRole;

import java.util.HashMap;
import java.util.Map;

/**
 * 学堂表单请求的参数.
 */
public class MomentParamsFactory {
    private static MomentParamsFactory instance;

    public static synchronized MomentParamsFactory getInstance() {
        if (instance == null) {
            instance = new MomentParamsFactory();
        }
        return instance;
    }

    /** 班级圈新消息列表 */
    public Map<String, String> buildParams(int userId, UserRole role, String timestamp) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("user_id", "" + userId);
        params.put("identity", "" + role.getValue());
        params.put("timestamp", timestamp == null ? "" : timestamp);
        return params;
    }

    public Map<String, String> buildChangeStudentNumberParams(String studentId, String studentNumber) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("student_id", studentId);
        params.put("s_number", studentNumber);
        return params;
    }

    public Map<String, String> buildTransferClassParams(String phone, int teacherId, int classId) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("mobile", phone);
        params.put("teacher_id", "" + teacherId);
        params.put("class_id", "" + classId);
        return params;
    }

    public Map<String, String> buildClassParams(int classId) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("class_id", "" + classId);
        return params;
    }

    public Map<String, String> buildToggleParams(int classId, int open) {
        Map<String, String> params = buildClassParams(classId);
        params.put("regist_status", "" + open);
        return params;
    }

    /** 删除作业的地址 */
    public String buildDeleteHomework(String homeworksId) {
        return ApiUrls.DELETE_HOMEWORK + "/homework_id/" + homeworksId;
    }
}
