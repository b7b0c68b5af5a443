/*
 * String keys for Intent extras passed between screens of the xuetang module. A sender and its
 * receiver must use the same string value, and several constants here share one value, so they can
 * stand in for each other.
 */
package com.BriraRio.xuetang.constants;

/**
 * Intent里面用到的key
 */
public class IntentKeys {
    /**
     * Most values start with "xt_intent_", but some use only "xt_" and FRAGMENT_NAME has no
     * prefix. Lookups match on the full string, so a key must be taken from its constant rather
     * than retyped.
     */
    public static final String ADD_CLASS_INTENT = "xt_intent_add_class_intent";
    public static final String JOIN_CLASS_FROM_WHERE = "xt_intent_join_class_from_where";
    public static final String PHOTO_LIST = "xt_intent_photo_list";
    public static final String PHOTO_LIST_FOCUS = "xt_intent_photo_list_focus";
    public static final String CLASS_ID_LIST = "xt_intent_class_id_list";
    public static final String CLASS_NAME_LIST = "xt_intent_class_name_list";
    public static final String HOMEWORKS_ID = "xt_intent_homeworks_id";
    public static final String STUDENT_ID = "xt_intent_student_id";
    public static final String STUDENT_BIRTHDAY_YEAR = "xt_intent_student_brithday_year";
    public static final String STUDENT_BIRTHDAY_MONTH = "xt_intent_student_brithday_month";
    public static final String TEACHER_ID = "xt_intent_teacher_id";
    public static final String CLASS_ID = "xt_intent_class_id";
    public static final String CLASS_NAME = "xt_intent_class_name";
    public static final String CLASS_NUM = "xt_intent_class_num";
    public static final String GRADE_NUM = "xt_intent_grade_num";
    public static final String USER_ID = "xt_intent_user_id";
    public static final String HOMEWORK_COMPLETE = "xt_intent_homework_complete";
    public static final String IS_RECORD = "xt_intent_is_record";
    public static final String IS_FOR_MOMENT = "xt_intent_is_for_moment";
    /**
     * TITLE_TEXT, TITLE_ALT and TITLE_KEY hold the same string, so an extra put under any of them
     * can be read back with all three, and putting two of them into one Intent keeps only the last
     * value.
     */
    public static final String TITLE_TEXT = "xt_intent_title";

    public static final String TITLE_ALT = "xt_intent_title";
    public static final String MESSAGE_TITLE = "xt_intent_message_title";
    public static final String MESSAGE_TEXT = "xt_intent_message_text";
    public static final String SHOW_COMMENT_BUTTON = "xt_intent_show_comment_button";
    public static final String MESSAGE_FROM_TEACHER = "xt_intent_message_from_teacher";
    public static final String STUDENT_NAME = "xt_intent_student_name";
    public static final String ENABLE_SPLIT = "xt_intent_enable_split";
    public static final String IS_TEACHER = "xt_intent_is_teacher";
    public static final String USER_INFO_IN_MOMENT = "xt_intent_user_info_in_moment";
    public static final String COMMON_MOMENT = "xt_intent_common_moment";
    /**
     * STUDENT_INFO has the same string as STUDENT_INFO_KEY, so the two constants refer to one
     * extra.
     */
    public static final String STUDENT_INFO = "xt_intent_student_info";
    public static final String CLASS_INFO = "xt_intent_class_info";
    public static final String PIC_PATH = "xt_intent_pic_path";
    public static final String STUDENT_LIST = "xt_intent_student_list";

    public static final String LOCAL_CITY = "xt_intent_locol_city";
    public static final String CHOOSE_CITY = "xt_intent_choose_city";
    public static final String MOMENT_ID = "xt_intent_moment_id";
    public static final String COMMENT_USER_ID = "xt_intent_comment_user_id";
    public static final String COMMENT_USER_IDENTITY = "xt_intent_comment_user_identity";
    public static final String MOMENT_POSITION_IN_LIST = "xt_moment_position_in_list";
    public static final String MOMENT_COMMENT_TEXT = "xt_moment_comment_text";

    public static final String ALBUM_RELEASE_ID ="xt_album_relese_id";
    public static final String ALBUM_RELEASE_TYPE = "xt_album_relese_type";

    public static final String ALBUM_RELEASE_NAME = "xt_album_relese_name";

    public static final String TEACHER_IS_REGISTER = "xt_teacher_is_register";
    public static final String TEACHER_IS_LAST_CLASS = "xt_teacher_is_last_class";

    public static final String ROLE_TYPE = "xt_intent_role_type";
    public static final String HOMEWORK_DETAIL_CLASS_ID = "xt_homework_detail_class_id";
    /**
     * FRAGMENT_NAME is the only key without an "xt" prefix, so any code in the app that uses the
     * plain string "fragment_name" reaches the same extra.
     */
    public static final String FRAGMENT_NAME = "fragment_name";

    public static final String TITLE_KEY = "xt_intent_title";
    public static final String COMPOSITION_ID = "xt_composition_id";
    public static final String SELECTED_ITEM = "xt_selected_item";
    public static final String LEARNING_PAGE_ID = "xt_intent_learning_page_id";
    public static final String TYPE = "xt_intent_type";
    public static final String PRAISE_NUM ="xt_intent_praise_num";
    public static final String PICTURE_URL = "xt_intent_picture_url";
    public static final String RECORD_URL = "xt_intent_record_url";
    public static final String TEXT = "xt_intent_text";
    public static final String NAME = "xt_intent_name";
    public static final String AGE = "xt_intent_age";
    public static final String CITY = "xt_intent_city";
    public static final String INVITE_CODE = "xt_intent_invite_code";

    public static final String SCHOOL_ID = "xt_intent_sch_id";
    public static final String SCHOOL_INFO = "xt_intent_sch_info";
    public static final String SCHOOL_NAME = "xt_intent_sch_name";
    public static final String UNIT_INDEX = "xt_intent_unit_index";
    /**
     * Equal to STUDENT_INFO, so code using either constant reads and writes the same extra.
     */
    public static final String STUDENT_INFO_KEY = "xt_intent_student_info";
    public static final String LESSON_INDEX = "xt_intent_lesson_index";
    public static final String LESSON_ID = "xt_intent_lesson_id";
    public static final String STUDENT_LIST_SOURCE = "xt_intent_student_list_from_which";
    public static final String ITEM_NUM ="xt_intent_item_num";

}
