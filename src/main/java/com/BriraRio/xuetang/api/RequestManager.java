package com.BriraRio.xuetang.api;

import android.content.Context;

import com.BriraRio.callback.BaseRequest;
import com.BriraRio.data.Model;
import com.BriraRio.xuetang.constants.UserRole;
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
import com.BriraRio.xuetang.data.StudentListInfo;
import com.BriraRio.xuetang.data.XtUserDataControl;
import com.solvolix.net.ResponseCallback;

import java.util.List;
import java.util.Map;

/**
 * <学堂请求管理> 包装 XuetangApiClient, 结果统一回调 ResultCallback.
 */
public class RequestManager extends BaseRequest {

    private Context context;

    private XuetangApiClient client;

    private com.solvolix.net.RequestManager modelClient;

    public RequestManager(Context context, Object data) {
        super(context, data);
        this.context = context;
        client = new XuetangApiClient(context, data);
    }

    private ResponseHandler handler(ResultCallback callback) {
        return new ResponseHandler(context, callback);
    }

    /**
     * 以表单请求并解析为Model
     */
    public <T extends Model> void request(int method, String url, Map<String, String> params,
                                          Class<T> clazz, ResponseCallback<T> callback) {
        if (modelClient == null) {
            modelClient = new com.solvolix.net.RequestManager(context, data);
        }
        modelClient.request(method, url, params, clazz, callback);
    }

    public void cancelAll() {
        cancel();
    }

    // 用户
    public void selectRole(XtUserDataControl dataControl, String type, String userId, ResultCallback callback) {
        client.fetchUserData(dataControl, type, userId, null, handler(callback));
    }

    public void switchStudent(XtUserDataControl dataControl, String type, String userId, String studentId,
                              ResultCallback callback) {
        client.fetchUserData(dataControl, type, userId, studentId, handler(callback));
    }

    public void updateStudentInfo(int studentId, String name, String birthday, int sex, ResultCallback callback) {
        client.updateStudentDetails(studentId, name, birthday, sex, handler(callback));
    }

    public void updateTeacherName(int teacherId, String name, ResultCallback callback) {
        client.updateTeacherName(teacherId, name, handler(callback));
    }

    // 学校和班级
    public void searchSchools(List<Schools> schools, String city, String searchKey, int limit, int offset,
                              ResultCallback callback) {
        client.fetchSchools(schools, city, searchKey, limit, offset, handler(callback));
    }

    public void createClass(String schoolId, int userId, String name, String birthday, int classNum, int grade,
                            ResultCallback callback) {
        client.fetchTeacherStudentList(schoolId, userId, name, birthday, classNum, grade, handler(callback));
    }

    public void changeClass(int teacherId, int classId, int schoolId, int classNum, int grade,
                            ResultCallback callback) {
        client.fetchTeacherClassGrade(teacherId, classId, schoolId, classNum, grade, handler(callback));
    }

    public void requestClassList(int teacherId, List<ClassInfo> classes, ResultCallback callback) {
        client.fetchClassesByTeacher(teacherId, classes, handler(callback));
    }

    public void findClassByCode(ClassInfo classInfo, String classCode, ResultCallback callback) {
        client.fetchClassByCode(classInfo, classCode, handler(callback));
    }

    public void joinClass(int studentId, int classId, ResultCallback callback) {
        client.fetchStudentClassRecord(studentId, classId, handler(callback));
    }

    public void requestStudentList(String userType, int classId, int teacherId, List<StudentListInfo> list,
                                   ResultCallback callback) {
        client.fetchStudentList(userType, classId, teacherId, list, handler(callback));
    }

    public void changeOnDuty(String userType, int teacherId, int studentId, int classId, ResultCallback callback) {
        client.fetchClassMember(userType, teacherId, studentId, classId, handler(callback));
    }

    public void setMonitorOnDutyTime(int classId, int endTime, ResultCallback callback) {
        client.fetchClassEndRecords(classId, endTime, handler(callback));
    }

    /** 结果为值日截止时间 */
    public void getMonitorOnDutyTime(String type, int classId, ResultCallback callback) {
        client.fetchClassById(type, classId, handler(callback));
    }

    public void logoffClass(String teacherId, String classId, ResultCallback callback) {
        client.requestAck(ApiUrls.LOGOFF_CLASS + "/teacher_id/" + teacherId + "/class_id/" + classId,
                handler(callback));
    }

    /** 把学生(逗号分隔的id)移出班级 */
    public void deleteStudent(int classId, String studentIds, ResultCallback callback) {
        client.requestAck(ApiUrls.DELETE_STUDENT + "/class_id/" + classId + "/student_id/" + studentIds,
                handler(callback));
    }

    // 作业和消息
    public void loadPage(int teacherId, int page, List<HomeworkProgress> progressList, ResultCallback callback) {
        client.fetchHomeworkProgress(teacherId, page, progressList, handler(callback));
    }

    public void loadHomeworkStatus(String homeworksId, List<HomeworkStatusInfo> list, ResultCallback callback) {
        client.fetchHomeworkStatus(homeworksId, list, handler(callback));
    }

    public void loadHomeworks(List<StudentHomeWork> list, int studentId, String classId, ResultCallback callback) {
        client.fetchStudentHomework(list, studentId, classId, handler(callback));
    }

    public void loadHomeworkDetail(int homeworkId, int studentId, int classId, Homework homework,
                                   HomeworkResponse response, List<Record> records,
                                   List<CompositionInfo> compositions, ResultCallback callback) {
        client.fetchHomeworkDetail(homeworkId, studentId, classId, homework, response, records, compositions,
                handler(callback));
    }

    public void loadTeacherMessages(int teacherId, List<Message> list, ResultCallback callback) {
        client.fetchTeacherMessages(teacherId, list, handler(callback));
    }

    public void getStudentMessages(int studentId, int classId, List<Message> list, ResultCallback callback) {
        client.fetchStudentMessages(studentId, classId, list, handler(callback));
    }

    public void markMessageRead(int newsId, int teacherId, ResultCallback callback) {
        client.fetchNewsForTeacher(newsId, teacherId, handler(callback));
    }

    public void fetchNewsForStudent(int newsId, int studentId, ResultCallback callback) {
        client.fetchNewsForStudent(newsId, studentId, handler(callback));
    }

    // 练习和评论
    public void getCompositionList(List<CompositionInfo> compositions, int studentId, ResultCallback callback) {
        client.fetchCompositionsByStudent(compositions, studentId, handler(callback));
    }

    public void getCompositionInfo(CompositionInfo composition, int userId, int identity, int compositionId,
                                   ResultCallback callback) {
        client.fetchComposition(composition, userId, identity, compositionId, handler(callback));
    }

    public void deleteComposition(int compositionId, ResultCallback callback) {
        client.requestAck(ApiUrls.DELETE_COMPOSITION + "/composition_id/" + compositionId, handler(callback));
    }

    public void getComments(List<Comments> comments, String type, int targetId, ResultCallback callback) {
        client.fetchComments(comments, type, targetId, handler(callback));
    }

    public void postComment(String type, String targetId, String content, UserRole identity, int observerUserId,
                            int commentId, boolean markedForRemove, ResultCallback callback) {
        client.postComment(type, targetId, content, observerUserId, identity, commentId, markedForRemove,
                handler(callback));
    }

    public void praiseComposition(String type, int targetId, int markFlag, int identity, int userId,
                                  ResultCallback callback) {
        client.updateCommentFlag(type, targetId, markFlag, identity, userId, handler(callback));
    }

    // 课程和录音
    public void fetchLessons(String schoolYear, List<Lesson> data, List<List<Lesson>> lessons, int studentId,
                             String category, ResultCallback callback) {
        client.fetchLessons(schoolYear, data, lessons, studentId, category, handler(callback));
    }

    public void requestRecommend(List<ExpandInfo> recommends, List<List<ExpandInfo>> units, int classId,
                                 ResultCallback callback) {
        client.fetchExpandInfo(recommends, units, classId, handler(callback));
    }

    public void loadRecord(String studentId, String lessonsId, Record record, ResultCallback callback) {
        client.fetchRecord(studentId, lessonsId, record, handler(callback));
    }

    public void loadRecords(String studentId, List<Record> records, ResultCallback callback) {
        client.fetchRecords(studentId, records, handler(callback));
    }

    public void deleteRecords(int[] recordIds, ResultCallback callback) {
        StringBuilder ids = new StringBuilder();
        for (int i = 0; i < recordIds.length; i++) {
            ids.append(i == 0 ? "" : ",").append(recordIds[i]);
        }
        client.requestAck(ApiUrls.DELETE_RECORD_URL + "/tape_id/" + ids, handler(callback));
    }

    // 班级圈
    public void requestMomentNewsNum(int userId, int identity, String timestamp, MomentNewsNum newsNum,
                                     ResultCallback callback) {
        client.fetchMomentNews(userId, identity, timestamp, newsNum, handler(callback));
    }

    public void requestMomentList(int userId, int identity, int offset, int limit, String timestamp,
                                  MomentAlbumRequestInfo info, ResultCallback callback) {
        client.fetchMomentAlbum(userId, identity, offset, limit, timestamp, info, handler(callback));
    }

    public void requestCollectionList(int userId, int identity, int offset, int limit, String timestamp,
                                      MomentAlbumRequestInfo info, ResultCallback callback) {
        client.fetchMomentAlbumPage(userId, identity, offset, limit, timestamp, info, handler(callback));
    }

    public void requestMoment(int momentId, int userId, int identity, MomentAlbumRequestInfo info,
                              ResultCallback callback) {
        client.fetchCommunityMoments(momentId, userId, identity, info, handler(callback));
    }

    public void requestAlbum(String type, int userId, int identity, int releaseId, int releaseState, int offset,
                             int limit, String timestamp, MomentAlbumRequestInfo info, ResultCallback callback) {
        client.fetchMomentReleases(type, userId, identity, releaseId, releaseState, offset, limit, timestamp, info,
                handler(callback));
    }

    public void collectMoment(int momentId, int userId, int identity, int state, ResultCallback callback) {
        client.setMomentFavorite(momentId, userId, identity, state, handler(callback));
    }

    public void deleteMoment(int momentId, int userId, int identity, ResultCallback callback) {
        client.setMomentIdentity(momentId, userId, identity, handler(callback));
    }
}
