/*
 * Builds and queues Volley JSON requests for a school app's server: users, students and teachers,
 * classes and schools, compositions, comments and recordings, homework, lessons, messages and
 * moment albums. Each public method puts its arguments either into URL path segments ("/key/value"
 * pairs appended to an ApiUrls base) or into a JSON body, and wraps the request with two listeners
 * before handing it to NetworkConfig.add under the client's requestTag. On success, an anonymous
 * listener passes the response, plus any object or list the caller supplied, to a method of the
 * shared ResponseParser, which reports back through a ResponseListener built around the caller's
 * RankCallback. Volley failures go straight to an ErrorListener around the same callback. Two
 * methods also read the stored login teacher or student through XtUserDataControl and write them
 * into shared fields before building their URLs.
 */
package com.BriraRio.xuetang.api;

import android.content.Context;

import com.solvolix.net.NetRequest;
import com.solvolix.net.RankRequest;
import com.telvitor.net.json.JsonHelper;
import com.BriraRio.net.config.NetworkConfig;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.book.utils.AppUtils;
import com.book.utils.Base64Util;
import com.book.utils.Logger;
import com.BriraRio.xuetang.data.CityInfo;
import com.BriraRio.xuetang.data.ClassInfo;
import com.BriraRio.xuetang.data.Comments;
import com.BriraRio.xuetang.data.CompositionInfo;
import com.BriraRio.xuetang.data.ExpandInfo;
import com.BriraRio.xuetang.data.Homework;
import com.BriraRio.xuetang.data.HomeworkProgress;
import com.BriraRio.xuetang.data.HomeworkResponse;
import com.BriraRio.xuetang.data.HomeworkStatusInfo;
import com.BriraRio.xuetang.data.Lesson;
import com.BriraRio.xuetang.data.Message;
import com.BriraRio.xuetang.data.MomentAlbumRequestInfo;
import com.BriraRio.xuetang.data.MomentNewsNum;
import com.BriraRio.xuetang.data.Record;
import com.BriraRio.xuetang.data.Schools;
import com.BriraRio.xuetang.data.StudentHomeWork;
import com.BriraRio.xuetang.data.StudentInfo;
import com.BriraRio.xuetang.data.StudentListInfo;
import com.BriraRio.xuetang.data.TeacherInfo;
import com.BriraRio.xuetang.data.XtUserDataControl;
import com.BriraRio.xuetang.constants.UserRole;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * All public methods are synchronized on this instance, but the lock only covers building and
 * queueing a request. The listeners run later, when Volley delivers the response, and they run
 * outside that lock.
 */
public class XuetangApiClient extends NetRequest {
    /**
     * Reassigned with a fresh XtUserDataControl on each call to fetchTeacherStudentList or
     * fetchExpandInfo, so it holds whatever the most recent of those calls created.
     */
    private XtUserDataControl userDataControl;
    /**
     * Written by fetchTeacherStudentList. A null value there decides that the user_id/name form of
     * the URL is sent instead of the teacher_id form.
     */
    private TeacherInfo loginTeacher;
    /**
     * Written by fetchExpandInfo. fetchUserData declares a local variable with the same name and
     * does not touch this field.
     */
    private StudentInfo loginStudent;
    /**
     * Used as the log tag when the moment-related methods print raw responses through
     * Logger.debug.
     */
    public final String tag = XuetangApiClient.class.getSimpleName();
    /**
     * Needed to build the ResponseParser and the XtUserDataControl instances that read the stored
     * login users.
     */
    private Context context;
    /**
     * The single parser shared by every request from this client. Each success listener calls one
     * of its methods, passing the response JSON and the caller's target objects.
     */
    private ResponseParser dataHandler;

    /**
     * 录音标识后缀
     */
    public class SuffixConstants {
        public static final String SPELL = "_spell";
        public static final String CHINESE = "_chinese";
        public static final String READ = "_read";
        public static final String DAYBYDAY="_daybyday";
    }

    /**
     * 评论对象标识
     */
    public static class IdentityCodes {
        public static final String TEACHER = "t";
        public static final String CLASS = "c";
        /**
         * postComment compares its type argument against this value. Only when they match is the
         * content Base64-encoded before it is sent.
         */
        public static final String RECORD = "r";
    }

    /**
     * The parser is created once here from the context, so the context must be usable for the
     * whole life of the client. requestTag goes to the superclass and is also assigned to the
     * inherited field that every NetworkConfig.add call reads.
     */
    public XuetangApiClient(Context context, Object requestTag) {
        super(requestTag);
        this.context = context;
        dataHandler = new ResponseParser(this.context);
        this.requestTag = requestTag;
    }

    /**
     * 获取用户信息
     */
    public synchronized void fetchUserData(final XtUserDataControl dataControl,
                                           final String type, String userId,
                                           String studentId,
                                           final RankRequest.RankCallback callback) {
        // Reads the stored login student on every call, into a local variable. It is used only as
        // a fallback source of student_id when the caller passes none.
        StudentInfo loginStudent = new XtUserDataControl(this.context).getLoginStudent();
        String apiSuffix = null;
        final String finalType = type;
        // type must not be null, because equals is called on it. Only the student type "s" can add
        // a student_id segment; any other type sends just type and user_id.
        if (finalType.equals("s")) {
            if (studentId != null && studentId.length() > 0) {
                // An explicit non-empty studentId wins. For example, type "s", userId "10" and
                // studentId "4" give "/type/s/user_id/10/student_id/4".
                apiSuffix = "/type/" + type + "/user_id/" + userId + "/student_id/" + studentId;
            } else if (loginStudent != null && loginStudent.getStudent_id() + "" != null && loginStudent.getStudent_id() + "".length() > 0) {
                // Reached when no studentId was passed but the stored login student passes the
                // check above, so that student's id is used in the URL instead.
                apiSuffix = "/type/" + type + "/user_id/" + userId + "/student_id/" + loginStudent.getStudent_id();
            } else {
                // Neither an explicit nor a stored student id is available, so the request is sent
                // without a student_id segment.
                apiSuffix = "/type/" + type + "/user_id/" + userId;
            }
        } else {
            // Non-student types ignore both studentId and the stored student.
            apiSuffix = "/type/" + type + "/user_id/" + userId;
        }
        // Method 0 is Volley's GET, and there is no request body. All the query data travels in
        // the path suffix built above.
        JsonObjectRequest request = new JsonObjectRequest(0, ApiUrls.USER_INFO + apiSuffix,
                null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // finalType is passed along so that the parser knows which kind of user the
                // registration data belongs to. The same dataControl the caller supplied receives
                // the result.
                dataHandler.saveRegistration(dataControl, response, finalType, new ResponseListener(callback));
            }
        }, new ErrorListener(callback));
        // Queuing under requestTag groups this request with every other request sent by this
        // client.
        NetworkConfig.add(request, this.requestTag);
    }

    /**
     * 获取该学生所有练习列表
     *
     * @param compositionList
     * @param studentId
     */
    public synchronized void fetchCompositionsByStudent(final List<CompositionInfo> compositionList,
                                                        int studentId, final RankRequest.RankCallback callback) {
        // The studentId is appended as a path segment. The caller's list is captured by the
        // listener and handed to parseCompositionList once the response arrives.
        JsonObjectRequest request = new JsonObjectRequest(0, ApiUrls.STUDENT_COMPOSITIONS + "/student_id/" + studentId,
                null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                dataHandler.parseCompositionList(compositionList, response,
                        new ResponseListener(callback));
            }
        }, new ErrorListener(callback));
        NetworkConfig.add(request, this.requestTag);
    }

    /**
     * 获取练习的详细信息
     *
     * @param composition
     * @param userId
     * @param identity
     * @param compositionId
     */
    public synchronized void fetchComposition(final CompositionInfo composition,
                                              int userId, int identity, int compositionId,
                                              final RankRequest.RankCallback callback) {
        // The segment order in the URL is userid, composition_id, identity. The caller's
        // composition object is passed to parseCompositionInfo together with the response.
        JsonObjectRequest request = new JsonObjectRequest(0, ApiUrls.COMPOSITION_DETAIL + "/userid/" + userId
                + "/composition_id/" + compositionId + "/identity/" + identity, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                dataHandler.parseCompositionInfo(composition, response, new ResponseListener(callback));
            }
        }, new ErrorListener(callback));
        NetworkConfig.add(request, this.requestTag);
    }

    /**
     * 获取评论列表
     *
     * @param commentsList
     * @param targetId
     */
    public synchronized void fetchComments(final List<Comments> commentsList,
                                           final String type, int targetId, final RankRequest.RankCallback callback) {
        // type is used twice: once in the URL and once by parseComments, so the parser reads the
        // response in the same mode as the query.
        JsonObjectRequest request = new JsonObjectRequest(0, ApiUrls.COMMENTS + "/target_id/" + targetId + "/type/" + type,
                null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                dataHandler.parseComments(commentsList, type, response, new ResponseListener(callback));
            }
        }, new ErrorListener(callback));
        NetworkConfig.add(request, this.requestTag);
    }

    /**
     * 新增或删除评论/录音
     *
     * @param type            评论对象
     * @param target_id
     * @param content
     * @param observerUserId  评论的老师或学生或家长
     * @param userIdentity    观察者身份
     * @param comment_id
     * @param markedForRemove
     */
    public synchronized void postComment(final String type,
                                         String target_id, String content, int observerUserId,
                                         UserRole userIdentity, int comment_id,
                                         boolean markedForRemove, final RankRequest.RankCallback callback) {
        // The map holds only String values, so numeric ids such as observer_user_id and comment_id
        // go into the JSON body as strings, not as numbers.
        Map<String, String> map = new HashMap<>();
        map.put("type", type);
        map.put("target_id", target_id);
        // 录音类型的内容需先编码
        map.put("content", IdentityCodes.RECORD.equals(type) ? Base64Util.encodeBase64(content) : content);
        // userIdentity must not be null, because its getValue() result is sent as the identity
        // field.
        map.put("observer_user_id", "" + observerUserId);
        map.put("identity", "" + userIdentity.getValue());
        // -1 means no existing comment id. The key is then left out of the body rather than sent
        // with a value.
        if (comment_id != -1) {
            map.put("comment_id", "" + comment_id);
        }
        // The remove key appears only when removal is requested. When it is false the key is
        // absent rather than "0".
        if (markedForRemove) {
            map.put("remove", "1");
        }
        // This constructor has no method argument. Volley then picks POST because a JSON body is
        // supplied. Success is handled only as an acknowledgement.
        JsonObjectRequest request = new JsonObjectRequest(ApiUrls.POST_COMMENT,
                new JSONObject(map), new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                dataHandler.acknowledge(response, new ResponseListener(callback));
            }
        }, new ErrorListener(callback));
        NetworkConfig.add(request, this.requestTag);
    }

    /**
     * 更新评论/录音状态
     *
     * @param type     评论/录音
     * @param targetId
     * @param markFlag 1删除
     * @param identity
     * @param userId   老师或学生或家长 id
     */
    public synchronized void updateCommentFlag(final String type, int targetId,
                                               int markFlag, int identity, int userId,
                                               final RankRequest.RankCallback callback) {
        // Like postComment, this builds an all-String map. target_id, identity and user_id are
        // therefore sent as strings.
        Map<String, String> map = new HashMap<>();
        map.put("type", type);
        map.put("target_id", targetId + "");
        // Only markFlag 1 adds remove=1. Any other value, including 0, leaves the key out
        // entirely.
        if (markFlag == 1) {
            map.put("remove", markFlag + "");
        }
        map.put("identity", identity + "");
        map.put("user_id", userId + "");
        // Method 1 is Volley's POST, with the map as its JSON body.
        JsonObjectRequest request = new JsonObjectRequest(1, ApiUrls.COMMENT_FLAG,
                new JSONObject(map), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                dataHandler.acknowledge(response, new ResponseListener(callback));
            }
        }, new ErrorListener(callback));
        NetworkConfig.add(request, this.requestTag);
    }

    /**
     * 获取录音状态
     *
     * @param object_id
     * @param type
     * @param observer_user_id
     */
    public synchronized void fetchCommentStatus(int object_id, String type,
                                                int observer_user_id, final RankRequest.RankCallback callback) {
        // The segments are filled crosswise: observer_user_id goes into target_id and object_id
        // goes into student_id. For example, object_id 3, type "r" and observer 9 give
        // "/target_id/9/type/r/student_id/3".
        JsonObjectRequest request = new JsonObjectRequest(0, ApiUrls.COMMENT_STATUS + "/target_id/" + observer_user_id
                + "/type/" + type + "/student_id/" + object_id, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                dataHandler.acknowledge(response, new ResponseListener(callback));
            }
        }, new ErrorListener(callback));
        NetworkConfig.add(request, this.requestTag);
    }

    /**
     * 获取练习评论状态
     *
     * @param compositionId
     */
    public synchronized void fetchCompositionStatus(int compositionId,
                                                    final RankRequest.RankCallback callback) {
        // Only the composition id goes into the URL. The response is treated as a plain status
        // acknowledgement.
        JsonObjectRequest request = new JsonObjectRequest(0, ApiUrls.COMPOSITION_STATUS + "/composition_id/" + compositionId,
                null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                dataHandler.acknowledge(response, new ResponseListener(callback));
            }
        }, new ErrorListener(callback));
        NetworkConfig.add(request, this.requestTag);
    }

    /**
     * 获取学校列表
     */
    public synchronized void fetchSchools(final List<Schools> schoolList,
                                          String city, String searchKey, int limit, int offset, final RankRequest.RankCallback callback) {
        // limit and offset are sent as strings. For example, limit 20 and offset 40 become "20"
        // and "40".
        Map<String, String> map = new HashMap<>();
        map.put("city", city);
        map.put("limit", "" + limit);
        map.put("offset", "" + offset);
        // The search_key field is added only when a key is given. With null, the server receives
        // just city, limit and offset.
        if (searchKey != null) {
            map.put("search_key", searchKey);
        }
        // A body is supplied and no method is given, so Volley sends this as POST.
        JsonObjectRequest request = new JsonObjectRequest(ApiUrls.SCHOOLS,
                new JSONObject(map), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                dataHandler.parseSchools(schoolList, response, new ResponseListener(callback));
            }
        }, new ErrorListener(callback));
        NetworkConfig.add(request, this.requestTag);
    }

    /**
     * 获取城市列表
     *
     * @param cityList
     */
    public synchronized void fetchCities(final List<CityInfo> cityList,
                                         final RankRequest.RankCallback callback) {
        // Sent as a POST with a null body, so no parameters are sent. The caller's cityList is
        // passed to parseCities.
        JsonObjectRequest request = new JsonObjectRequest(1, ApiUrls.CITIES,
                null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                dataHandler.parseCities(cityList, response, new ResponseListener(callback));

            }
        }, new ErrorListener(callback));
        NetworkConfig.add(request, this.requestTag);
    }

    /**
     * 获取学校班级
     *
     * @param classList
     * @param schoolId
     * @param grade     年级标识，为0时不按年级筛选
     */
    public synchronized void fetchClassesOfSchool(
            final List<ClassInfo> classList, int schoolId, int grade,
            final RankRequest.RankCallback callback) {
        String apiSuffix = null;
        // Grade 0 leaves out the grade segment. For example, schoolId 12 gives "/sch_id/12" with
        // grade 0 and "/sch_id/12/grade/3" with grade 3.
        if (grade == 0) {
            apiSuffix = "/sch_id/" + schoolId;
        } else {
            apiSuffix = "/sch_id/" + schoolId + "/grade/" + grade;
        }
        JsonObjectRequest request = new JsonObjectRequest(0, ApiUrls.SCHOOL_CLASSES + apiSuffix,
                null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                dataHandler.parseClassList(classList, response, new ResponseListener(callback));
            }
        }, new ErrorListener(callback));
        NetworkConfig.add(request, this.requestTag);
    }

    /**
     * 绑定指定班级
     *
     * @param studentId
     * @param classId
     */
    public synchronized void fetchStudentClasses(String studentId,
                                                 String classId, final RankRequest.RankCallback callback) {
        JsonObjectRequest request = new JsonObjectRequest(0, ApiUrls.BIND_STUDENT_CLASS + "/student_id/" + studentId
                + "/class_id/" + classId, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                dataHandler.acknowledge(response, new ResponseListener(callback));
            }
        }, new ErrorListener(callback));
        NetworkConfig.add(request, this.requestTag);
    }

    /**
     * 绑定指定班级
     *
     * @param teacherId
     * @param classId
     */
    public synchronized void fetchTeacherClasses(String teacherId,
                                                 String classId, final RankRequest.RankCallback callback) {
        JsonObjectRequest request = new JsonObjectRequest(0, ApiUrls.BIND_TEACHER_CLASS + "/teacher_id/" + teacherId
                + "/class_id/" + classId, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                dataHandler.acknowledge(response, new ResponseListener(callback));
            }
        }, new ErrorListener(callback));
        NetworkConfig.add(request, this.requestTag);
    }

    /**
     * 保存学生信息，返回student_id
     *
     * @param studentInfo
     * @param userId
     * @param name
     */
    public synchronized void updateStudentInfo(final StudentInfo studentInfo,
                                               String classId, int userId, String name, String birthday,
                                               final RankRequest.RankCallback callback) {
        String apiSuffix = null;
        // classId must not be null. The string "-1" means no class, which leaves out the class_id
        // segment. name is passed through AppUtils.encodeUrl, while birthday is inserted as given.
        if (classId.equals("-1")) {
            apiSuffix = "/user_id/" + userId + "/name/" + AppUtils.encodeUrl(name)
                    + "/birthday/" + birthday;
        } else {
            apiSuffix = "/class_id/" + classId + "/user_id/" + userId + "/name/"
                    + AppUtils.encodeUrl(name) + "/birthday/" + birthday;
        }
        JsonObjectRequest request = new JsonObjectRequest(0, ApiUrls.SAVE_STUDENT + apiSuffix,
                null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                dataHandler.parseStudentId(studentInfo, response, new ResponseListener(callback));
            }

        }, new ErrorListener(callback));
        NetworkConfig.add(request, this.requestTag);
    }

    /**
     * 根据学生id获取其作业信息
     *
     * @param studentHomeworkList
     * @param studentId
     * @param classId
     * @param callback
     */
    public synchronized void fetchStudentHomework(
            final List<StudentHomeWork> studentHomeworkList, int studentId,
            String classId, final RankRequest.RankCallback callback) {
        // The class_id segment comes before student_id. The caller's homework list is passed to
        // parseStudentHomeworks.
        JsonObjectRequest request = new JsonObjectRequest(0, ApiUrls.STUDENT_HOMEWORK + "/class_id/" + classId
                + "/student_id/" + studentId, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                dataHandler.parseStudentHomeworks(studentHomeworkList,
                        response, new ResponseListener(callback));
            }

        }, new ErrorListener(callback));
        NetworkConfig.add(request, this.requestTag);
    }

    /**
     * 获取该教师所有班级学生列表
     *
     * @param userId
     * @param grade    年级标识
     * @param callback
     */
    public synchronized void fetchTeacherStudentList(String schoolId,
                                                     int userId, String name, String birthday, int classId, int grade,
                                                     final RankRequest.RankCallback callback) {
        // Overwrites the shared userDataControl and loginTeacher fields before the branch reads
        // loginTeacher.
        userDataControl = new XtUserDataControl(context);
        loginTeacher = userDataControl.getLoginTeacher();
        String apiSuffix = null;
        // With no stored teacher, the encoded name goes into the URL and no teacher_id segment is
        // added.
        if (loginTeacher == null) {
            apiSuffix = "/user_id/" + userId + "/name/" + AppUtils.encodeUrl(name) + "/sch_id/" + schoolId
                    + "/class/" + classId + "/grade/" + grade;
        } else {
            // With a stored teacher, that teacher's id is appended as the last segment and the
            // name is not sent.
            apiSuffix = "/user_id/" + userId + "/sch_id/" + schoolId
                    + "/class/" + classId + "/grade/" + grade + "/teacher_id/" + loginTeacher.getTeacher_id();
        }
        JsonObjectRequest request = new JsonObjectRequest(0, ApiUrls.TEACHER_CLASS_CODE + apiSuffix,
                null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                dataHandler.parseClassCode(response, new ResponseListener(
                        callback));
            }
        }, new ErrorListener(callback));
        NetworkConfig.add(request, this.requestTag);
    }

    /**
     * 根据班级或生日获取推荐列表
     *
     * @param expandInfoList
     * @param data
     * @param classId
     * @param callback
     */
    public synchronized void fetchExpandInfo(final List<ExpandInfo> expandInfoList,
                                             final List<List<ExpandInfo>> data, int classId,
                                             final RankRequest.RankCallback callback) {
        // Like fetchTeacherStudentList, this replaces the shared userDataControl and stores the
        // login student in the shared field.
        userDataControl = new XtUserDataControl(context);
        loginStudent = userDataControl.getLoginStudent();
        String apiSuffix = null;
        // A positive classId selects recommendations by class. Zero or a negative value switches
        // to the birthday of the stored student, so a login student must be stored in that case.
        if (classId > 0) {
            apiSuffix = "/class_id/" + classId;
        } else {
            apiSuffix = "/birthday/" + loginStudent.getBirthday();
        }
        JsonObjectRequest request = new JsonObjectRequest(0, ApiUrls.RECOMMENDATIONS + apiSuffix,
                null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Both the flat list and the nested list are handed to parseRecommendations, in
                // the same argument order the caller gave.
                dataHandler.parseRecommendations(response, expandInfoList,
                        data, new ResponseListener(callback));
            }

        }, new ErrorListener(callback));
        NetworkConfig.add(request, this.requestTag);
    }

    /**
     * 根据学年+学生id获取课程列表
     *
     * @param schoolYear
     * @param data
     * @param lessons
     * @param studentId
     * @param category
     * @param callback
     */
    public synchronized void fetchLessons(String schoolYear,
                                          final List<Lesson> data,
                                          final List<List<Lesson>> lessons, int studentId,
                                          String category, final RankRequest.RankCallback callback) {
        // Only schoolYear goes through AppUtils.encodeUrl. category and studentId are inserted as
        // given.
        String apiSuffix = "/category/" + category + "/student_id/"
                + studentId + "/schoolyear/" + AppUtils.encodeUrl(schoolYear);
        JsonObjectRequest request = new JsonObjectRequest(0, ApiUrls.LESSONS + apiSuffix,
                null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                dataHandler.parseUnitLessons(response, data, lessons,
                        new ResponseListener(callback));
            }

        }, new ErrorListener(callback));
        NetworkConfig.add(request, this.requestTag);
    }

    /**
     * 按学生id获取数量信息
     *
     * @param studentId
     * @param callback
     */
    public synchronized void fetchStudentSummary(int studentId,
                                                 final RankRequest.RankCallback callback) {
        String apiSuffix = "/student_id/" + studentId;
        JsonObjectRequest request = new JsonObjectRequest(0,
                ApiUrls.STUDENT_SUMMARY + apiSuffix, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Unlike most methods, the status is not wrapped in a ResponseListener. This
                // inline StatusListener forwards the status code and message to callback.onResult,
                // and only when a callback was supplied.
                dataHandler.parseNumberResult(response,
                        new JsonHelper.StatusListener() {
                            @Override
                            public void onStatus(int stauts, String statusMsg) {
                                if (null != callback) {
                                    callback.onResult(stauts, statusMsg);
                                }
                            }
                        });
            }

        }, new ErrorListener(callback));
        NetworkConfig.add(request, this.requestTag);
    }

    /**
     * 通过学生id和课程id获取录音记录
     *
     * @param studentId
     * @param lessonsId
     * @param record
     */
    public synchronized void fetchRecord(String studentId, String lessonsId,
                                         final Record record, final RankRequest.RankCallback callback) {
        // Uses the same RECORDS base as fetchRecords, but adds lessons_id, and the result goes to
        // a single Record instead of a list.
        String apiSuffix = "/student_id/" + studentId + "/lessons_id/"
                + lessonsId;
        JsonObjectRequest request = new JsonObjectRequest(0, ApiUrls.RECORDS + apiSuffix,
                null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                dataHandler.parseRecordResult(response, record,
                        new ResponseListener(callback));
            }

        }, new ErrorListener(callback));
        NetworkConfig.add(request, this.requestTag);
    }

    /**
     * 下载录音
     *
     * @param studentId
     * @param records
     * @param callback
     */
    public synchronized void fetchRecords(String studentId,
                                          final List<Record> records, final RankRequest.RankCallback callback) {
        // With only the student_id segment, the response is read as a list by parseRecordList.
        String apiSuffix = "/student_id/" + studentId;
        JsonObjectRequest request = new JsonObjectRequest(0, ApiUrls.RECORDS + apiSuffix,
                null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                dataHandler.parseRecordList(response, records, new ResponseListener(callback));
            }

        }, new ErrorListener(callback));
        NetworkConfig.add(request, this.requestTag);
    }

    /**
     * 获取磁带内容
     *
     * @param tapeIds
     * @param callback
     */
    public synchronized void fetchTapes(int[] tapeIds,
                                        final RankRequest.RankCallback callback) {
        // A null array sends nothing at all, so the callback is never invoked, not even with an
        // error.
        if (tapeIds != null) {
            StringBuilder ids = new StringBuilder();
            // Joins the ids with "|" and puts no separator after the last one. For example, {3, 7,
            // 9} becomes "3|7|9", and an empty array becomes an empty string.
            for (int i = 0; i < tapeIds.length; i++) {
                ids.append(tapeIds[i]);
                if (i < tapeIds.length - 1) {
                    ids.append("|");
                }
            }
            // The joined id string is passed through AppUtils.encodeUrl before it becomes the
            // tapes_id segment.
            String apiSuffix = "/tapes_id/" + AppUtils.encodeUrl(ids.toString());
            JsonObjectRequest request = new JsonObjectRequest(0, ApiUrls.TAPES + apiSuffix,
                    null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    dataHandler.notifyHomeworkSaved(response, new ResponseListener(
                            callback));
                }

            }, new ErrorListener(callback));
            NetworkConfig.add(request, this.requestTag);
        }
    }

    /**
     * 获取作业进度
     *
     * @param teacherId
     * @param page
     * @param progressList
     * @param callback
     */
    public synchronized void fetchHomeworkProgress(int teacherId, int page,
                                                   final List<HomeworkProgress> progressList,
                                                   final RankRequest.RankCallback callback) {
        // The teacher_id and page segments select one page of progress entries for
        // parseHomeworkProgress.
        String apiSuffix = "/teacher_id/" + teacherId + "/page/" + page;
        JsonObjectRequest request = new JsonObjectRequest(0, ApiUrls.HOMEWORK + apiSuffix,
                null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                dataHandler.parseHomeworkProgress(response, progressList,
                        new ResponseListener(callback));
            }

        }, new ErrorListener(callback));
        NetworkConfig.add(request, this.requestTag);
    }

    /**
     * 按班级和学生请求作业，成功响应不做处理
     *
     * @param studentId
     * @param classId
     * @param homeworkList
     * @param callback
     */
    public synchronized void markHomeworkViewed(int studentId, int classId,
                                                final List<Homework> homeworkList,
                                                final RankRequest.RankCallback callback) {
        String apiSuffix = "/class_id/" + classId + "/student_id/" + studentId;
        // Shares the HOMEWORK base with fetchHomeworkProgress but uses the class_id/student_id
        // segments instead.
        JsonObjectRequest request = new JsonObjectRequest(0, ApiUrls.HOMEWORK + apiSuffix,
                null, new Response.Listener<JSONObject>() {
            // The success listener does nothing with the response, so the callback is reached only
            // through the ErrorListener when the request fails.
            @Override
            public void onResponse(JSONObject response) {
            }

        }, new ErrorListener(callback));
        NetworkConfig.add(request, this.requestTag);
    }

    /**
     * 获取班级作业提交状态
     *
     * @param homeworkIdStr
     * @param list
     * @param callback
     */
    public synchronized void fetchHomeworkStatus(String homeworkIdStr,
                                                 final List<HomeworkStatusInfo> list,
                                                 final RankRequest.RankCallback callback) {
        // homeworkIdStr must be a single string and is passed through AppUtils.encodeUrl before it
        // becomes the path segment.
        String apiSuffix = "/homework_id_str/" + AppUtils.encodeUrl(homeworkIdStr);
        JsonObjectRequest request = new JsonObjectRequest(0, ApiUrls.HOMEWORK_STATUS + apiSuffix,
                null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                dataHandler.parseHomeworkStatus(response, list,
                        new ResponseListener(callback));
            }

        }, new ErrorListener(callback));
        NetworkConfig.add(request, this.requestTag);
    }

    /**
     * 获取班级学生/老师所有列表
     *
     * @param userType 身份(老师/家长)
     * @param classId
     * @param teacherId
     * @param list
     * @param callback
     */
    public synchronized void fetchStudentList(String userType, int classId,
                                              int teacherId, final List<StudentListInfo> list,
                                              final RankRequest.RankCallback callback) {
        // userType must not be null. Only "t" selects the teacher_id form; every other value, for
        // example a parent type, queries by class_id.
        String apiSuffix = userType.equals("t") ? "/teacher_id/" + teacherId : "/class_id/" + classId;
        JsonObjectRequest request = new JsonObjectRequest(0, ApiUrls.STUDENT_LIST + apiSuffix,
                null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // userType is given to the parser as well, so the response is read according to
                // the same choice that shaped the URL.
                dataHandler.parseStudentListInfo(userType, response, list,
                        new ResponseListener(callback));
            }

        }, new ErrorListener(callback));
        NetworkConfig.add(request, this.requestTag);
    }

    /**
     * 获取家长/学生信息
     *
     * @param studentId
     * @param info
     * @param callback
     */
    public synchronized void fetchStudentInfo(int studentId,
                                              final StudentInfo info, final RankRequest.RankCallback callback) {
        // The caller's StudentInfo is passed to parseStudentInfo along with the response.
        String apiSuffix = "/student_id/" + studentId;
        JsonObjectRequest request = new JsonObjectRequest(0,
                ApiUrls.STUDENT_INFO + apiSuffix, null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                dataHandler.parseStudentInfo(response, info,
                        new ResponseListener(callback));
            }

        }, new ErrorListener(callback));
        NetworkConfig.add(request, this.requestTag);
    }

    /**
     * 学生加入班级
     *
     * @param studentId
     * @param classId
     * @param callback
     */
    public synchronized void fetchStudentClassRecord(int studentId,
                                                     int classId,
                                                     final RankRequest.RankCallback callback) {
        // The URL carries student_id, then class_id, and the response is only acknowledged.
        String apiSuffix = "/student_id/" + studentId + "/class_id/" + classId;
        JsonObjectRequest request = new JsonObjectRequest(0, ApiUrls.STUDENT_JOIN_CLASS + apiSuffix,
                null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                dataHandler.acknowledge(response, new ResponseListener(callback));
            }

        }, new ErrorListener(callback));
        NetworkConfig.add(request, this.requestTag);
    }

    /**
     * 更改学生信息
     *
     * @param studentId
     * @param name
     * @param birthday
     * @param sex
     * @param callback
     */
    public synchronized void updateStudentDetails(int studentId,
                                                  String name, String birthday, int sex,
                                                  final RankRequest.RankCallback callback) {
        String apiSuffix = null;
        // Only one field is sent per call, in priority order: name, then birthday, then sex. For
        // example, an empty name, an empty birthday and sex 1 give "/student_id/N/gender/1".
        if (!AppUtils.isEmpty(name)) {
            apiSuffix = "/student_id/" + studentId + "/name/"
                    + AppUtils.encodeUrl(name);
        } else if (!AppUtils.isEmpty(birthday)) {
            apiSuffix = "/student_id/" + studentId + "/birthday/" + birthday;
        } else if (sex != -1) {
            apiSuffix = "/student_id/" + studentId + "/gender/" + sex;
        }
        // apiSuffix stays null when name and birthday are empty and sex is -1. This line appends
        // it to the URL as it is.
        JsonObjectRequest request = new JsonObjectRequest(0, ApiUrls.UPDATE_STUDENT + apiSuffix,
                null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                dataHandler.acknowledge(response, new ResponseListener(callback));
            }

        }, new ErrorListener(callback));
        NetworkConfig.add(request, this.requestTag);
    }

    /**
     * 更改老师信息
     *
     * @param teacherId
     * @param name
     * @param callback
     */
    public synchronized void updateTeacherName(int teacherId, String name,
                                               final RankRequest.RankCallback callback) {
        // The name is passed through AppUtils.encodeUrl. It is the only teacher field this call
        // sends.
        String apiSuffix = "/teacher_id/" + teacherId + "/name/"
                + AppUtils.encodeUrl(name);
        JsonObjectRequest request = new JsonObjectRequest(0, ApiUrls.UPDATE_TEACHER + apiSuffix,
                null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                dataHandler.acknowledge(response, new ResponseListener(callback));
            }

        }, new ErrorListener(callback));
        NetworkConfig.add(request, this.requestTag);
    }

    /**
     * 老师选中班级
     *
     * @param teacherId
     * @param classId
     * @param schoolId
     * @param clazz
     * @param grade
     * @param callback
     */
    public synchronized void fetchTeacherClassGrade(int teacherId, int classId,
                                                    int schoolId, int clazz, int grade,
                                                    final RankRequest.RankCallback callback) {
        // All five values always go into the URL, in the fixed order teacher_id, class_id, sch_id,
        // class, grade.
        String apiSuffix = "/teacher_id/" + teacherId + "/class_id/" + classId
                + "/sch_id/" + schoolId + "/class/" + clazz + "/grade/" + grade;
        JsonObjectRequest request = new JsonObjectRequest(0,
                ApiUrls.TEACHER_SELECT_CLASS + apiSuffix, null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                // Uses acknowledgeJoin rather than acknowledge, so the response goes through the
                // parser's join handling.
                dataHandler.acknowledgeJoin(response, new ResponseListener(callback));
            }

        }, new ErrorListener(callback));
        NetworkConfig.add(request, this.requestTag);
    }

    /**
     * 学生加入班级
     *
     * @param classId
     * @param studentId
     * @param callback
     */
    public synchronized void checkClassStudent(int classId,
                                               String studentId,
                                               final RankRequest.RankCallback callback) {
        // The studentId is a String here and goes into the URL as given, after class_id.
        String apiSuffix = "/class_id/" + classId + "/student_id/" + studentId;
        JsonObjectRequest request = new JsonObjectRequest(0, ApiUrls.STUDENT_CLASS + apiSuffix,
                null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                dataHandler.acknowledge(response, new ResponseListener(callback));
            }

        }, new ErrorListener(callback));
        NetworkConfig.add(request, this.requestTag);
    }

    /**
     * 加入班级，非学生身份时附带老师id
     *
     * @param userType
     * @param teacherId
     * @param studentId
     * @param classId
     * @param callback
     */
    public synchronized void fetchClassMember(String userType,
                                              int teacherId, int studentId,
                                              int classId,
                                              final RankRequest.RankCallback callback) {
        String apiSuffix = null;
        // userType must not be null. "s" leaves out teacher_id; every other user type appends it
        // after class_id.
        if (userType.equals("s")) {
            apiSuffix = "/student_id/" + studentId + "/class_id/" + classId;
        } else {
            apiSuffix = "/student_id/" + studentId + "/class_id/" + classId
                    + "/teacher_id/" + teacherId;
        }
        JsonObjectRequest request = new JsonObjectRequest(0, ApiUrls.CLASS_MEMBER + apiSuffix,
                null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                dataHandler.acknowledge(response, new ResponseListener(callback));
            }

        }, new ErrorListener(callback));
        NetworkConfig.add(request, this.requestTag);
    }

    /**
     * 提交班级id和结束时间
     *
     * @param classId
     * @param endTime
     * @param callback
     */
    public synchronized void fetchClassEndRecords(int classId,
                                                  int endTime,
                                                  final RankRequest.RankCallback callback) {
        // endTime is an int and is written into the URL as a decimal number.
        String apiSuffix = "/class_id/" + classId + "/end_time/" + endTime;
        JsonObjectRequest request = new JsonObjectRequest(0, ApiUrls.CLASS_END_TIME + apiSuffix,
                null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                dataHandler.acknowledge(response, new ResponseListener(callback));
            }

        }, new ErrorListener(callback));
        NetworkConfig.add(request, this.requestTag);
    }

    /**
     * 获取老师班级列表
     *
     * @param classInfoList
     * @param teacherId
     */
    public synchronized void fetchClassesByTeacher(
            int teacherId, final List<ClassInfo> classInfoList, final RankRequest.RankCallback callback) {
        // The teacher form of the shared class-list request: only the suffix differs from
        // fetchClassesByStudent.
        String apiSuffix = "/teacher_id/" + teacherId;
        requestClasses(apiSuffix, classInfoList, callback);
    }

    /**
     * 根据班级id获取班级详情
     *
     * @param schoolId
     * @param classId
     * @param callback
     */
    public synchronized void fetchClassById(final String schoolId, int classId,
                                            final RankRequest.RankCallback callback) {
        // The response goes to parseTimestamp together with schoolId. schoolId is not part of the
        // URL.
        String apiSucddix = "/class_id/" + classId;
        JsonObjectRequest request = new JsonObjectRequest(0, ApiUrls.CLASS_DETAIL + apiSucddix,
                null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                dataHandler.parseTimestamp(schoolId, response, new ResponseListener(callback));
            }

        }, new ErrorListener(callback));
        NetworkConfig.add(request, this.requestTag);
    }

    /**
     * 获取学生班级列表
     *
     * @param classInfoList
     * @param studentId
     */
    public synchronized void fetchClassesByStudent(int studentId, final List<ClassInfo> classInfoList,
                                                   final RankRequest.RankCallback callback) {
        String apiSuffix = "/student_id/" + studentId;
        requestClasses(apiSuffix, classInfoList, callback);
    }

    /**
     * Shared by both class-list methods. Calling it from another synchronized method of the same
     * object does not block, because Java monitors are reentrant.
     */
    private synchronized void requestClasses(String apiSuffix,
                                             final List<ClassInfo> classInfoList,
                                             final RankRequest.RankCallback callback) {
        JsonObjectRequest request = new JsonObjectRequest(0, ApiUrls.CLASS_LIST + apiSuffix,
                null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                dataHandler.parseClassInfoList(response, classInfoList,
                        new ResponseListener(callback));
            }

        }, new ErrorListener(callback));
        NetworkConfig.add(request, this.requestTag);
    }

    /**
     * 通过班级码获取班级信息
     *
     * @param classInfo
     * @param classCode
     * @param callback
     */
    public synchronized void fetchClassByCode(final ClassInfo classInfo,
                                              String classCode,
                                              final RankRequest.RankCallback callback) {
        // classCode is inserted into the URL without encoding, and the caller's ClassInfo is
        // passed to parseClassInfo.
        String apiSuffix = "/class_code/" + classCode;
        JsonObjectRequest request = new JsonObjectRequest(0, ApiUrls.CLASS_BY_CODE + apiSuffix,
                null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                dataHandler.parseClassInfo(classInfo, response,
                        new ResponseListener(callback));
            }

        }, new ErrorListener(callback));
        NetworkConfig.add(request, this.requestTag);
    }

    /**
     * 获取老师消息列表
     *
     * @param messageList
     * @param teacherId
     * @param callback
     */
    public synchronized void fetchTeacherMessages(int teacherId,
                                                  final List<Message> messageList,
                                                  final RankRequest.RankCallback callback) {
        // Teacher and student messages use different endpoints, but both are handled by the same
        // parseMessages call.
        String apiSuffix = "/teacher_id/" + teacherId;
        JsonObjectRequest request = new JsonObjectRequest(0, ApiUrls.TEACHER_MESSAGES + apiSuffix,
                null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                dataHandler
                        .parseMessages(response, messageList, new ResponseListener(callback));
            }

        }, new ErrorListener(callback));
        NetworkConfig.add(request, this.requestTag);
    }

    /**
     * 获取学生消息列表
     *
     * @param studentId
     * @param classId
     * @param messageList
     * @param callback
     */
    public synchronized void fetchStudentMessages(int studentId, int classId,
                                                  final List<Message> messageList,
                                                  final RankRequest.RankCallback callback) {
        // Student messages are scoped by both student_id and class_id.
        String apiSuffix = "/student_id/" + studentId + "/class_id/" + classId;
        JsonObjectRequest request = new JsonObjectRequest(0, ApiUrls.STUDENT_MESSAGES + apiSuffix,
                null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                dataHandler
                        .parseMessages(response, messageList, new ResponseListener(callback));
            }

        }, new ErrorListener(callback));
        NetworkConfig.add(request, this.requestTag);
    }

    /**
     * 老师处理消息
     *
     * @param newsId
     * @param teacherId
     * @param callback
     */
    public synchronized void fetchNewsForTeacher(int newsId, int teacherId,
                                                 final RankRequest.RankCallback callback) {
        // -1 for studentId tells requestNews to leave out the student_id segment.
        requestNews(newsId, teacherId, -1, callback);
    }

    /**
     * 学生处理消息
     *
     * @param newsId
     * @param studentId
     * @param callback
     */
    public synchronized void fetchNewsForStudent(int newsId, int studentId,
                                                 final RankRequest.RankCallback callback) {
        // -1 for teacherId tells requestNews to leave out the teacher_id segment.
        requestNews(newsId, -1, studentId, callback);
    }

    private synchronized void requestNews(int newsId, int teacherId,
                                          int studentId, final RankRequest.RankCallback callback) {
        // Starts from news_id and then appends only the ids that are not -1. For example, newsId 5
        // and teacherId 8 give "/news_id/5/teacher_id/8".
        String apiSuffix = "/news_id/" + newsId;
        // Each id is checked on its own, so if both were -1 only the news_id segment would be
        // sent.
        if (teacherId != -1) {
            apiSuffix += "/teacher_id/" + teacherId;
        }
        if (studentId != -1) {
            apiSuffix += "/student_id/" + studentId;
        }
        JsonObjectRequest request = new JsonObjectRequest(0, ApiUrls.NEWS + apiSuffix,
                null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                // The response is handled as a delete acknowledgement, the same way requestAck
                // handles its responses.
                dataHandler.acknowledgeDelete(response, new ResponseListener(callback));
            }

        }, new ErrorListener(callback));
        NetworkConfig.add(request, this.requestTag);
    }

    /**
     * 获取作业报告
     *
     * @param courseId
     * @param studentId
     * @param classId
     * @param homework
     * @param homeworkResponse
     * @param recordList
     * @param compositionList
     * @param callback
     */
    public synchronized void fetchHomeworkDetail(int courseId, int studentId, int classId,
                                                 final Homework homework,
                                                 final HomeworkResponse homeworkResponse,
                                                 final List<Record> recordList,
                                                 final List<CompositionInfo> compositionList,
                                                 final RankRequest.RankCallback callback) {
        // courseId fills the homework_id segment. The four target objects are then all passed
        // together to parseHomeworkDetail.
        String apiSuffix = "/student_id/" + studentId + "/class_id/"
                + classId + "/homework_id/" + courseId;
        JsonObjectRequest request = new JsonObjectRequest(0, ApiUrls.HOMEWORK_DETAIL + apiSuffix,
                null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                dataHandler
                        .parseHomeworkDetail(response, homework,
                                homeworkResponse, recordList, compositionList,
                                new ResponseListener(callback));
            }

        }, new ErrorListener(callback));
        NetworkConfig.add(request, this.requestTag);
    }

    /**
     * 获取亲子圈消息数量
     *
     * @param user_id
     * @param identity
     * @param timestamp
     * @param callback
     */
    public synchronized void fetchMomentNews(int user_id, int identity, String timestamp, final MomentNewsNum momentNewsNum, final RankRequest.RankCallback callback) {
        // A Map of Object values keeps user_id and identity as JSON numbers. The String maps used
        // by the comment methods send them as text.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("user_id", user_id);
        map.put("identity", identity);
        // timestamp is put into the map even when it is null, unlike in the album methods, which
        // leave it out.
        map.put("timestamp", timestamp);
        JSONObject jsonObject = new JSONObject(map);
        JsonObjectRequest request = new JsonObjectRequest(1, ApiUrls.MOMENT_NEWS,
                jsonObject, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                // The raw response is logged under the class tag before it is parsed.
                Logger.debug(tag, response.toString());
                dataHandler.parseMomentNews(response, momentNewsNum, new ResponseListener(callback));
            }

        }, new ErrorListener(callback));
        NetworkConfig.add(request, this.requestTag);
    }

    /**
     * 亲子圈首页相册
     *
     * @param user_id
     * @param identity
     * @param offset
     * @param limit
     * @param timestamp       为空时不传
     * @param momentAlbumInfo
     * @param callback
     */
    public synchronized void fetchMomentAlbum(int user_id, final int identity, int offset, int limit, String timestamp, final MomentAlbumRequestInfo momentAlbumInfo, final RankRequest.RankCallback callback) {
        // offset and limit page through the album. The body is sent with method 1, POST.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("user_id", user_id);
        map.put("identity", identity);
        map.put("offset", offset);
        map.put("limit", limit);
        // A null timestamp leaves the key out of the body.
        if (timestamp != null) {
            map.put("timestamp", timestamp);
        }

        JSONObject jsonObject = new JSONObject(map);
        JsonObjectRequest request = new JsonObjectRequest(1, ApiUrls.MOMENT_ALBUM,
                jsonObject, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                Logger.debug(tag, response.toString());
                dataHandler.parseMomentAlbum(response, momentAlbumInfo, identity, new ResponseListener(callback));
            }

        }, new ErrorListener(callback));
        NetworkConfig.add(request, this.requestTag);
    }

    /**
     * 分页查询亲子圈相册
     *
     * @param user_id
     * @param identity
     * @param offset
     * @param limit
     * @param timestamp       为空时不传
     * @param momentAlbumInfo
     * @param callback
     */
    public synchronized void fetchMomentAlbumPage(int user_id, final int identity, int offset, int limit, String timestamp, final MomentAlbumRequestInfo momentAlbumInfo, final RankRequest.RankCallback callback) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("user_id", user_id);
        map.put("identity", identity);
        map.put("offset", offset);
        map.put("limit", limit);
        if (timestamp != null) {
            map.put("timestamp", timestamp);
        }

        JSONObject jsonObject = new JSONObject(map);
        // The same body and parsing as fetchMomentAlbum; only the endpoint differs,
        // MOMENT_ALBUM_PAGE.
        JsonObjectRequest request = new JsonObjectRequest(1, ApiUrls.MOMENT_ALBUM_PAGE,
                jsonObject, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                Logger.debug(tag, response.toString());
                dataHandler.parseMomentAlbum(response, momentAlbumInfo, identity, new ResponseListener(callback));
            }

        }, new ErrorListener(callback));
        NetworkConfig.add(request, this.requestTag);
    }

    /**
     * 社区feed流
     *
     * @param community_id
     * @param user_id
     * @param identity
     * @param momentAlbumInfo
     * @param callback
     */
    public synchronized void fetchCommunityMoments(int community_id, int user_id, int identity, final MomentAlbumRequestInfo momentAlbumInfo, final RankRequest.RankCallback callback) {
        // Posts to the same MOMENT_ALBUM endpoint, but with community_id and without offset, limit
        // or timestamp.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("community_id", community_id);
        map.put("user_id", user_id);
        map.put("identity", identity);

        JSONObject jsonObject = new JSONObject(map);
        JsonObjectRequest request = new JsonObjectRequest(1, ApiUrls.MOMENT_ALBUM,
                jsonObject, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                Logger.debug(tag, response.toString());
                // identity is passed to parseMomentAlbum, so the parser reads the response with
                // the same identity that was sent.
                dataHandler.parseMomentAlbum(response, momentAlbumInfo, identity, new ResponseListener(callback));
            }

        }, new ErrorListener(callback));
        NetworkConfig.add(request, this.requestTag);
    }

    /**
     * 按类型查询亲子圈动态
     *
     * @param type
     * @param user_id
     * @param state           作为identity提交
     * @param release_id
     * @param release_state   作为release_identity提交
     * @param offset
     * @param limit
     * @param timestamp
     * @param momentAlbumInfo
     * @param callback
     */
    public synchronized void fetchMomentReleases(String type, int user_id, final int state,
                                                 int release_id, int release_state, int offset, int limit,
                                                 String timestamp, final MomentAlbumRequestInfo momentAlbumInfo, final RankRequest.RankCallback callback) {
        // The body carries both the viewer's and the publisher's ids and identities. state is sent
        // as identity and release_state as release_identity.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("type", type);
        map.put("user_id", user_id);
        map.put("identity", state);
        map.put("release_id", release_id);
        map.put("release_identity", release_state);
        map.put("offset", offset);
        map.put("limit", limit);
        // timestamp is added unconditionally here, even when it is null.
        map.put("timestamp", timestamp);
        JSONObject jsonObject = new JSONObject(map);
        JsonObjectRequest request = new JsonObjectRequest(1, ApiUrls.MOMENT_ALBUM,
                jsonObject, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                Logger.debug(tag, response.toString());
                // state, the value sent as identity, is also the identity handed to the parser.
                dataHandler.parseMomentAlbum(response, momentAlbumInfo, state, new ResponseListener(callback));
            }

        }, new ErrorListener(callback));
        NetworkConfig.add(request, this.requestTag);
    }

    /**
     * 设置收藏
     *
     * @param info_id
     * @param user_id
     * @param state   作为remove提交
     */
    public synchronized void setMomentFavorite(int info_id, int user_id, int identity, int state,
                                               final RankRequest.RankCallback callback) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("info_id", info_id);
        map.put("user_id", user_id);
        map.put("identity", identity);
        // state is sent under the key remove, so its value decides whether the favorite is added
        // or removed.
        map.put("remove", state);

        JSONObject jsonObject = new JSONObject(map);
        JsonObjectRequest request = new JsonObjectRequest(1, ApiUrls.MOMENT_FAVORITE,
                jsonObject, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                dataHandler.acknowledge(response, new ResponseListener(callback));
            }

        }, new ErrorListener(callback));
        NetworkConfig.add(request, this.requestTag);
    }

    /**
     * 修改亲子圈信息的身份标识
     *
     * @param info_id
     * @param user_id
     * @param identity 1提交"_t"，其余提交"_s"
     */
    public synchronized void setMomentIdentity(int info_id, int user_id, int identity,
                                               final RankRequest.RankCallback callback) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("info_id", info_id);
        map.put("user_id", user_id);
        // Only 1 maps to "_t". Every other identity value, including 0 and negatives, is sent as
        // "_s".
        map.put("identity", identity == 1 ? "_t" : "_s");

        JSONObject jsonObject = new JSONObject(map);
        JsonObjectRequest request = new JsonObjectRequest(1, ApiUrls.MOMENT_IDENTITY,
                jsonObject, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                dataHandler.acknowledge(response, new ResponseListener(callback));
            }

        }, new ErrorListener(callback));
        NetworkConfig.add(request, this.requestTag);
    }

    /**
     * 只需确认结果的请求(删除等)
     */
    public synchronized void requestAck(String url, final RankRequest.RankCallback callback) {
        // The caller supplies the complete URL. It is sent as a GET with no body, and the response
        // is read through acknowledgeDelete.
        JsonObjectRequest request = new JsonObjectRequest(0, url, null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                dataHandler.acknowledgeDelete(response, new ResponseListener(callback));
            }

        }, new ErrorListener(callback));
        NetworkConfig.add(request, this.requestTag);
    }
}
