package com.BriraRio.xuetang.api;

import com.solvolix.net.Urls;

/**
 * 学堂接口地址(书城服务器下的 xuetang/*), 路径参数由调用处追加.
 */
public class ApiUrls {
    private static final String XT = "/xuetang/";

    // 用户
    public static final String USER_INFO = Urls.buildApiUrl(XT + "user_info");
    public static final String STUDENT_INFO = Urls.buildApiUrl(XT + "student_info");
    public static final String SAVE_STUDENT = Urls.buildApiUrl(XT + "save_student");
    public static final String UPDATE_STUDENT = Urls.buildApiUrl(XT + "update_student");
    public static final String UPDATE_TEACHER = Urls.buildApiUrl(XT + "update_teacher");
    public static final String STUDENT_SUMMARY = Urls.buildApiUrl(XT + "student_summary");

    // 学校和班级
    public static final String CITIES = Urls.buildApiUrl(XT + "cities");
    public static final String SCHOOLS = Urls.buildApiUrl(XT + "schools");
    public static final String SCHOOL_CLASSES = Urls.buildApiUrl(XT + "school_classes");
    public static final String TEACHER_CLASS_CODE = Urls.buildApiUrl(XT + "teacher_class_code");
    public static final String TEACHER_SELECT_CLASS = Urls.buildApiUrl(XT + "teacher_select_class");
    public static final String BIND_STUDENT_CLASS = Urls.buildApiUrl(XT + "bind_student_class");
    public static final String BIND_TEACHER_CLASS = Urls.buildApiUrl(XT + "bind_teacher_class");
    public static final String CLASS_LIST = Urls.buildApiUrl(XT + "class_list");
    public static final String CLASS_DETAIL = Urls.buildApiUrl(XT + "class_detail");
    public static final String CLASS_BY_CODE = Urls.buildApiUrl(XT + "class_by_code");
    public static final String CLASS_MEMBER = Urls.buildApiUrl(XT + "class_member");
    public static final String CLASS_END_TIME = Urls.buildApiUrl(XT + "class_end_time");
    public static final String STUDENT_LIST = Urls.buildApiUrl(XT + "student_list");
    public static final String LOGOFF_CLASS = Urls.buildApiUrl(XT + "logoff_class");
    public static final String DELETE_STUDENT = Urls.buildApiUrl(XT + "delete_student");
    public static final String STUDENT_CLASS = Urls.buildApiUrl(XT + "student_class");
    public static final String STUDENT_JOIN_CLASS = Urls.buildApiUrl(XT + "student_join_class");
    public static final String TRANSFER_CLASS = Urls.buildApiUrl(XT + "transfer_class");
    public static final String REGIST_STATUS_URL = Urls.buildApiUrl(XT + "regist_status");
    public static final String TOGGLE_REGIST_URL = Urls.buildApiUrl(XT + "toggle_regist");
    public static final String CHANGE_STUDENT_NUMBER_URL = Urls.buildApiUrl(XT + "change_student_number");

    // 作业和消息
    public static final String HOMEWORK = Urls.buildApiUrl(XT + "homework");
    public static final String DELETE_HOMEWORK = Urls.buildApiUrl(XT + "delete_homework");
    public static final String HOMEWORK_STATUS = Urls.buildApiUrl(XT + "homework_status");
    public static final String HOMEWORK_DETAIL = Urls.buildApiUrl(XT + "homework_detail");
    public static final String STUDENT_HOMEWORK = Urls.buildApiUrl(XT + "student_homework");
    public static final String TEACHER_MESSAGES = Urls.buildApiUrl(XT + "teacher_messages");
    public static final String STUDENT_MESSAGES = Urls.buildApiUrl(XT + "student_messages");
    public static final String NEWS = Urls.buildApiUrl(XT + "news");

    // 练习和评论
    public static final String STUDENT_COMPOSITIONS = Urls.buildApiUrl(XT + "student_compositions");
    public static final String COMPOSITION_DETAIL = Urls.buildApiUrl(XT + "composition_detail");
    public static final String COMPOSITION_STATUS = Urls.buildApiUrl(XT + "composition_status");
    public static final String DELETE_COMPOSITION = Urls.buildApiUrl(XT + "delete_composition");
    public static final String COMMENTS = Urls.buildApiUrl(XT + "comments");
    public static final String POST_COMMENT = Urls.buildApiUrl(XT + "post_comment");
    public static final String COMMENT_FLAG = Urls.buildApiUrl(XT + "comment_flag");
    public static final String COMMENT_STATUS = Urls.buildApiUrl(XT + "comment_status");

    // 课程和录音
    public static final String LESSONS = Urls.buildApiUrl(XT + "lessons");
    public static final String RECOMMENDATIONS = Urls.buildApiUrl(XT + "recommendations");
    public static final String RECORDS = Urls.buildApiUrl(XT + "records");
    public static final String TAPES = Urls.buildApiUrl(XT + "tapes");

    // 班级圈
    public static final String MOMENT_NEWS = Urls.buildApiUrl(XT + "moment_news");
    public static final String MOMENT_ALBUM = Urls.buildApiUrl(XT + "moment_album");
    public static final String MOMENT_ALBUM_PAGE = Urls.buildApiUrl(XT + "moment_album_page");
    public static final String MOMENT_FAVORITE = Urls.buildApiUrl(XT + "moment_favorite");
    public static final String MOMENT_IDENTITY = Urls.buildApiUrl(XT + "moment_identity");
    public static final String MOMENT_NEW_MESSAGE_LIST = Urls.buildApiUrl(XT + "moment_new_message_list");

    // 上传(POST表单)
    public static final String UPLOAD_FILE_URL = Urls.buildApiUrl(XT + "upload_file");
    public static final String SUBMIT_LESSON_URL = Urls.buildApiUrl(XT + "submit_lesson");
    public static final String DELETE_RECORD_URL = Urls.buildApiUrl(XT + "delete_record");
    public static final String USER_ICON_URL = Urls.buildApiUrl(XT + "user_icon");
    public static final String COMPOSITION_URL = Urls.buildApiUrl(XT + "composition");
    public static final String HOMEWORK_URL = Urls.buildApiUrl(XT + "upload_homework");
    public static final String HOMEWORK_RESPONSE_URL = Urls.buildApiUrl(XT + "homework_response");
    public static final String INFO_URL = Urls.buildApiUrl(XT + "info");

    // 分享页: 练习/录音(id, 类型 text|audio), 老师邀请(用户id, 班级码)
    public static final String COMPOSITION_SHARE_URL = Urls.getStoreUrl() + "/web/xuetang/share.html#id=%s&type=%s";
    public static final String TEACHER_INVITE_URL = Urls.getStoreUrl() + "/web/xuetang/invite.html#user_id=%s&class_code=%s";
}
