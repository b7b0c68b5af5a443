/*
 * Action strings for broadcasts about daily updates, class info, monitor and student changes,
 * teacher renames and app exit. A sender and its receivers must use the same constant, or the
 * receiver's filter never matches.
 */
package com.BriraRio.xuetang.constants;

/**
 * Broadcast Actions
 */
public class BroadcastActions {

    /**
     * Prefixes vary between constants, so always reference the constant rather than retyping its
     * value.
     */
    public static final String everydayUpdateAction = "xt_broadcast_local_everyday_update";
    public static final String classInfoChangedAction = "xt_local_broadcast_action_class_info_changed";
    public static final String changeMonitorAction = "xt_local_broadcast_action_change_monitor";
    public static final String exitAppAction = "xt_local_exit_app";
    public static final String teacherChangeNameAction = "xt_action_teacher_changename";

    public static final String changeStudentAction = "xt_action_change_student";

    public static final String refreshStudentListAction = "xt_action_refresh_student_list";
    public static final String changeStudentNumAction = "xt_action_change_student_num";

    public static final String studentChangeInfoAction = "xt_action_student_change_info";
    public static final String studentChangeSexAction = "xt_action_student_change_sex";
}
