/*
 * Shared base for parsers that read server JSON with org.json. Each getter swallows JSONException,
 * logs or prints it, and returns a fallback: null for arrays and objects, an empty string for
 * text, -1 for integers, so subclasses must check for those values. The two check methods read a
 * code from the response and report any unexpected code to a StatusListener, with the 0x1000 bit
 * set and the server's error text; they return the raw code. JsonKeys holds the JSON member names
 * the parsers look up.
 */
package com.telvitor.net.json;

import com.book.utils.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class JsonHelper {
    /**
     * Log tag for the lookup failures below; getInt prints stack traces instead of logging under
     * it.
     */
    private static final String TAG = "AbsJsonHelper";

    /**
     * Callback for parse results. The checks below pass server codes with bit 0x1000 set, while
     * subclasses also pass plain codes of their own, such as 0 for success and 4 for a missing
     * list in RankJsonParser.
     */
    public interface StatusListener {
        void onStatus(int status, String message);
    }

    /**
     * Returns null when the key is absent or holds no array, and only logs the failure, so callers
     * must null-check before iterating. obj itself must not be null, because the resulting
     * NullPointerException is not caught.
     */
    protected JSONArray getJsonArray(JSONObject obj, String key) {
        JSONArray arr = null;
        try {
            arr = obj.getJSONArray(key);
        } catch (JSONException e) {
            Logger.e(TAG, "The mapping [" + key + "] doesn't exist or is not a JSONArray!");
        }
        return arr;
    }

    /**
     * Returns null for an index outside 0..length-1 or for an element that is not an object, and
     * logs the index.
     */
    protected JSONObject getJsonObject(JSONArray arr, int index) {
        JSONObject obj = null;
        try {
            obj = arr.getJSONObject(index);
        } catch (JSONException e) {
            Logger.e(TAG, "The index [" + index + "] doesn't exist or is not a JSONObject!");
        }
        return obj;
    }

    /**
     * Follows the same null-on-failure rule as getJsonArray, for a nested object under key.
     */
    protected JSONObject getJsonObjectByKey(JSONObject obj, String key) {
        JSONObject target = null;

        try {
            target = obj.getJSONObject(key);
        } catch (JSONException e) {
            Logger.e(TAG, "The key [" + key + "] doesn't exist or is not a JSONObject!");
        }
        return target;
    }

    /**
     * Android's org.json getString turns numbers and booleans into text and a JSON null into the
     * text "null", which is mapped to "" here. A missing key also yields "", so empty and absent
     * cannot be told apart.
     */
    protected String getString(JSONObject obj, String key) {
        String value = "";

        try {
            value = obj.getString(key);

            if ("null".equals(value)) {
                value = "";
            }
        } catch (JSONException e) {
            Logger.e(TAG, "The value [" + key + "] doesn't exist or is not a JSONObject!");
        }
        return value;
    }

    /**
     * Returns -1 when the key is absent, when its value is empty or null, or when the text is not
     * a whole number in int range. For example "12" and 12 both give 12, while "3.5" or
     * "99999999999" give -1. A real value of -1 looks the same as a failure.
     */
    protected int getInt(JSONObject obj, String key) {
        int value = -1;
        String temp;

        try {
            if (obj.has(key)) {
                // Reading through getString lets numeric values and string-encoded numbers share
                // one parse path.
                temp = obj.getString(key);
                if (!"".equals(temp) && !"null".equals(temp) && temp != null) {
                    value = Integer.valueOf(temp);
                }
            }
        } catch (JSONException e) {
            // Both failures fall back to the -1 set at the top, and nothing is logged under TAG.
            e.printStackTrace();
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        return value;
    }

    /**
     * Zero means success and sends nothing to the listener. Any other code, including -1 for a
     * missing field, is reported with 0x1000 OR-ed in: 3 arrives as 0x1003 (4099), while -1 stays
     * -1 because all its bits are already set. The return value is the raw code, so callers
     * compare it with 0.
     */
    protected int checkStatusCode(JSONObject obj, StatusListener l) {
        int statusCode = getInt(obj, JsonKeys.STATUSCODE);

        if (statusCode != 0) {
            // errMsg is "" when the response has no error field.
            String errMsg = getString(obj, JsonKeys.ERROR);
            // 服务器返回的错误码带上 0x1000 标记
            l.onStatus(statusCode | 0x1000, errMsg == null ? "" : errMsg);
        }

        return statusCode;
    }

    //检查是否注册
    protected int checkRegistrationStatus(JSONObject obj, StatusListener l) {
        // Here success is 1, not 0. A value of 0 is reported as 0x1000 (4096), 2 as 0x1002, and a
        // missing field as -1. The listener must be non-null whenever the code is not 1.
        int registrationCode = getInt(obj, JsonKeys.REGISTRATIONSTATUS);

        if (registrationCode != 1) {
            String errMsg = getString(obj, JsonKeys.ERROR);
            l.onStatus(registrationCode | 0x1000,
                    errMsg == null ? "" : errMsg);
        }

        return registrationCode;
    }

    /**
     * Each constant is the exact JSON member name, so changing a value changes which field every
     * parser reads. Subclasses refer to it as plain JsonKeys; other code uses JsonHelper.JsonKeys.
     */
    public final class JsonKeys {

        public static final String AGE_TO = "age_to";
        public static final String SCHOOL = "school";
        public static final String CITIES = "cities";
        public static final String STUDENT_ID = "student_id";
        /**
         * Read by checkRegistrationStatus.
         */
        public static final String REGISTRATIONSTATUS = "registrationstatus";

        public static final String TEACHER_ID = "teacher_id";
        public static final String T_ICO = "t_ico";
        public static final String SCH_NAME = "sch_name";

        public static final String REPEAT = "repeat";
        public static final String C_REPEAT = "c_repeat";
        public static final String STUDENTS_NUM = "students_num";

        public static final String S_NAME = "s_name";
        public static final String T_NAME = "t_name";

        public static final String ICO = "ico";
        public static final String S_ICO = "s_ico";

        public static final String S_NUMBER = "s_number";
        public static final String NICKNAME = "nickname";
        public static final String S_NICKNAME = "s_nickname";

        public static final String CLASS_ID = "class_id";
        public static final String TEACHER = "teacher";

        public static final String S_GENDER = "s_gender";
        public static final String GENDER = "gender";

        public static final String BIRTHDAY = "birthday";
        public static final String S_BIRTHDAY = "s_birthday";

        public static final String IS_MONITOR = "is_monitor";

        public static final String S_ADD_TIME = "s_add_time";
        /**
         * Read by checkStatusCode through getInt, so both a string and a numeric value work.
         */
        public static final String STATUSCODE = "statuscode";
        public static final String RESULT = "result";

        /**
         * These keys form groups; the _SD and _TR groups are the same keys with those suffixes
         * appended.
         */
        public static final String FILE_UPDATE_TIME = "file_update_time";
        public static final String FILES_SIZE = "files_size";
        public static final String FILES_DIR = "files_dir";
        public static final String FILES_OLDNAME = "files_oldname";

        public static final String FILE_UPDATE_TIME_SD = "file_update_time_sd";
        public static final String FILES_SIZE_SD = "files_size_sd";
        public static final String FILES_DIR_SD = "files_dir_sd";
        public static final String FILES_OLDNAME_SD = "files_oldname_sd";

        public static final String FILE_UPDATE_TIME_TR = "file_update_time_tr";
        public static final String FILES_SIZE_TR = "files_size_tr";
        public static final String FILES_DIR_TR = "files_dir_tr";
        public static final String FILES_OLDNAME_TR = "files_oldname_tr";

        public static final String UNIT = "unit";
        public static final String UNIT_NAME = "unit_name";
        public static final String PRAISE_NUM = "praise_num";
        public static final String PRAISE_STATUE = "praise_statue";

        public static final String LESSONS = "lessons";
        public static final String COMMENTS = "comments";
        public static final String CONTENT = "content";

        public static final String SCH_ID = "sch_id";
        /**
         * Holds the same string as SCH_NAME, so either constant reads the same member. S_NUMBER_2,
         * S_NAME_2, S_NICKNAME_2, TYPE_2 and COMPOSITION_ID_2 likewise repeat earlier values.
         */
        public static final String SCH_NAME_2 = "sch_name";
        public static final String AREA_ID = "area_id";
        public static final String AREA_NAME = "area_name";

        public static final String CREATE_TIME = "create_time";
        public static final String CREATE_DATE = "create_date";
        public static final String ADD_TIME = "add_time";

        public static final String S_NUMBER_2 = "s_number";
        public static final String S2_STUID = "s2_stuid";
        public static final String S2_NAME = "s2_name";

        public static final String IS_READ = "is_read";
        public static final String HAS_FINISHED = "has_finished";
        public static final String STATUS = "status";

        public static final String MARK = "mark";
        public static final String CLASS = "class";
        public static final String GRADE = "grade";

        public static final String NZ_BEANS = "nz_beans";
        public static final String NEWS = "news";
        public static final String IDENTITY = "identity";
        public static final String COURSE = "course";

        public static final String STUDENT_INFO = "student_info";

        public static final String TEACHER_INFO = "teacher_info";
        public static final String COMPOSITIONS = "compositions";
        public static final String COMPOSITION_ID = "composition_id";

        public static final String COMPOSITION_INFO = "compositionInfo";
        public static final String TEXT = "text";
        public static final String SCORE = "score";
        public static final String PICTURE_URL = "picture_url";
        public static final String PIC = "pic";

        public static final String URL = "url";

        public static final String GOODS_ID = "goods_id";
        public static final String GOODS_NAME = "goods_name";
        /**
         * Holds the error text that both check methods pass to the listener.
         */
        public static final String ERROR = "error";

        public static final String CLASS_ID_ARR = "class_id_arr";
        public static final String H_TITLE = "h_title";
        public static final String H_TEXT = "h_text";

        public static final String CLASS_ARR = "class_arr";
        public static final String C_GRADE = "c_grade";
        public static final String C_CLASS = "c_class";


        public static final String TOTAL = "total";
        public static final String FINISH_TOTAL = "finish_total";


        public static final String SUBMIT_INFO = "submit_info";

        public static final String SUBMIT = "submit";
        public static final String UNSUBMIT = "unsubmit";

        public static final String S_NAME_2 = "s_name";

        public static final String CLASS_INFO = "class_info";
        public static final String S_NICKNAME_2 = "s_nickname";
        public static final String STUDENT_LIST = "student_list";
        public static final String S_USER_ID = "s_user_id";
        public static final String AGE = "age";

        public static final String STUDENT = "student";
        public static final String HOMEWORK_INFO = "homework_info";
        public static final String HOMEWORK = "homework";
        public static final String SUBMIT_HOMEWORK = "submit_homework";
        public static final String SUBMIT_COMPOSITION = "submit_composition";
        public static final String SUBMIT_TAPES = "submit_tapes";

        public static final String FINISHED_ID = "finished_id";


        public static final String TIMESTAMP = "timestamp";
        public static final String CLASS_CODE = "class_code";

        public static final String DEFAULT_RECOMMENDATION = "default_recommendation";

        public static final String UNIT_RECOMMENDATION = "unit_recommendation";

        public static final String THUMB = "thumb";
        public static final String PUBLISHER_ID = "publisher_id";

        public static final String PUBLISHER_SHORT_NAME = "publisher_short_name";
        public static final String CATEGORY_ID = "category_id";

        public static final String SIZE = "size";
        public static final String SIZE_SD = "size_sd";
        public static final String SIZE_TR = "size_tr";

        public static final String SCORE_AVERAGE = "score_average";
        public static final String RATERS = "raters";
        public static final String FREE_TAG = "free_tag";

        public static final String EPUB_LIST = "epub_list";
        public static final String NUMBER = "number";

        public static final String LESSON = "lesson";

        public static final String LESSON_ID = "lesson_id";
        public static final String THUMB_URL = "thumb_url";
        public static final String OBSERVER_USER_ID = "observer_user_id";

        public static final String TAPES = "tapes";

        public static final String TAPE_URL = "tape_url";
        public static final String UPLOAD_TIME = "upload_time";

        public static final String MODULE = "module";
        public static final String PROGRESS = "progress";

        public static final String HOMEWORK_ID_STR = "homework_id_str";
        public static final String HOMEWORK_ID = "homework_id";
        public static final String FINISHED_HOMEWORK_ID = "finished_homework_id";

        public static final String PRICE = "price";

        public static final String PRAISE_USER_TYPE = "praise_user_type";
        public static final String PRAISE_NICK_NAME = "praise_nick_name";

        public static final String INFO_COMMENT_INFO = "info_comment_info";

        public static final String COMMENT_USER_ID = "comment_user_id";
        public static final String COMMENT_USER_TYPE = "comment_user_type";
        public static final String COMMENT_NICK_NAME = "comment_nick_name";
        public static final String COMMENT_ID = "comment_id";
        public static final String COMMENT_CONTENT = "comment_content";
        public static final String COMMENT_TIME = "comment_time";

        public static final String COMMUNITY_ID = "community_id";
        public static final String NEW_MESSAGE = "new_message";
        public static final String MESSAGE_NUM = "message_num";
        public static final String INFORMATIONS = "informations";
        public static final String INFORMATIONS_ID = "informations_id";
        public static final String INFORMATIONS_TYPE = "informations_type";

        /*个人主页参数*/
        public static final String PERSONAL_INFO = "personal_info";
        public static final String TYPE_2 = "type";
        public static final String NICK_NAME = "nick_name";

        public static final String INFO_TYPE = "info_type";
        public static final String INFO_ID = "info_id";
        public static final String INFO_NICK_NAME = "info_nick_name";
        public static final String INFO_ICO = "info_ico";
        public static final String INFO_GENDER = "info_gender";
        public static final String INFO_CONTENT = "info_content";
        public static final String INFO_PICTURES = "info_pictures";
        public static final String INFO_TIME = "info_time";
        public static final String INFO_STATUS = "info_status";
        public static final String COLLECTION_STATUS = "collection_status";

        public static final String INFO_COMPOSITION = "info_composition";
        public static final String COMPOSITION_ID_2 = "composition_id";
        public static final String COMPOSITION_TITLE = "composition_title";
        public static final String COMPOSITION_TYPE = "composition_type";
        public static final String COMPOSITION_TEXT = "composition_text";
        public static final String COMPOSITION_PICTURE = "composition_picture";

        public static final String INFO_PRAISE_INFO = "info_praise_info";
        public static final String PRAISE_USER_ID = "praise_user_id";

        /**
         * Most keys from here on are the ones RankJsonParser reads for rank lists, books and
         * series.
         */
        public final static String ID = "id";
        public final static String SERIES_ID = "series_id";
        public final static String RANK_LIST = "rankList";
        public final static String GOODS_LIST = "goodsList";
        public final static String SERIES_LIST = "seriesList";
        public final static String TITLE = "title";
        public final static String TYPE = "type";
        public final static String NAME = "name";
        public final static String SERIES_NAME = "series_name";
        public final static String PUBDATE = "pubdate";
        public final static String SERIAL_NUMBER = "serial_number";
        public final static String ORIENTATION = "orientation";
        public final static String UPDATETIME = "updatetime";
        public final static String DESC = "desc";
        public final static String SHORT_INTRO = "short_intro";
        public final static String GOODS_SHORT_INTRO = "goods_short_intro";
        public final static String IMAGE = "image";
        public final static String LOGO = "logo";
        public final static String IMG_ORIGINAL = "img_original";
        /**
         * Parsed as an integer by RankJsonParser: required for books, and optional with a default
         * of 0 for series.
         */
        public final static String IS_VIP_GOODS = "is_vip_goods";
        public final static String BUNDLE = "bundle";
        public final static String PUBLISHER_NAME = "publisher_name";
        public final static String AGE_FROM = "age_from";
    }
}
