/*
 * Turns JSON responses from the server into the app's data objects and reports each outcome
 * through a StatusListener. Every public method that takes a listener first calls the inherited
 * checkStatusCode and goes on only when it returns 0. It then fills lists or objects that the
 * caller passed in, and ends with onStatus(0, ...), or onStatus(4, "") in many methods when the
 * expected array is absent. Only the Context is set at construction. The XtUserDataControl and
 * UserDbManager fields are created inside saveRegistration, and XtUserDataControl also inside
 * parseMomentAlbum, each time those paths run.
 */
package com.BriraRio.xuetang.api;

import android.content.Context;

import com.BriraRio.dao.UserDbManager;
import com.BriraRio.data.Series;
import com.BriraRio.data.User;
import com.telvitor.net.json.JsonHelper;
import com.BriraRio.net.json.JsonUtils;
import com.book.utils.Base64Util;
import com.book.utils.NetworkUtils;
import com.BriraRio.xuetang.constants.UserRole;
import com.BriraRio.xuetang.constants.CommonUtils;
import com.BriraRio.xuetang.data.CityInfo;
import com.BriraRio.xuetang.data.ClassInfo;
import com.BriraRio.xuetang.data.Comments;
import com.BriraRio.xuetang.data.CommonMoment;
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
import com.BriraRio.xuetang.data.UserInfoInMoment;
import com.BriraRio.xuetang.data.XtUserDataControl;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parser built on JsonHelper, whose getString, getInt, getJsonArray, getJsonObject,
 * getJsonObjectByKey and checkStatusCode it uses throughout. Results go into caller-owned objects
 * rather than return values. Only parseExpandInfos returns a list, and it is the one public method
 * that skips the status check.
 */
public class ResponseParser extends JsonHelper {
	
	/**
	 * Marker values for a unit's "type" field. parseUnitLessons compares each unit's type with
	 * LESSON_TAG to decide whether that unit also carries a nested "lessons" array.
	 */
	public class TypeTags {
		public static final String UNIT_TAG = "_isUnit";
		public static final String LESSON_TAG = "_isLesson";
	}

    /**
     * Local store for the logged-in teacher or student. It is replaced by a fresh instance on each
     * successful saveRegistration and on the fallback path of parseMomentAlbum, so it is null
     * until one of those runs.
     */
    private XtUserDataControl dataControl;
    /**
     * Kept for building the data-control and database helpers on demand; the constructor stores
     * nothing else.
     */
    private Context context;
    /**
     * Only created and read inside saveRegistration, where it supplies the current user's id for
     * the saved profile.
     */
    private UserDbManager userDao;

    /**
     * Only stores the context. Methods that need local storage build their helpers themselves, so
     * no set-up call is required before using any parser method.
     */
    public ResponseParser(Context context) {
        this.context = context;
    }

    /**
     * Saves the teacher or student profile returned after registration. A registrationstatus of 1
     * means profile JSON follows and is copied into the local store; any other value stores an
     * empty profile of the chosen role. type must be non-null: "t" selects the teacher path and
     * every other value the student path.
     */
    public void saveRegistration(XtUserDataControl dataControl, JSONObject jsonObject, String type, StatusListener listener){
        int code = checkStatusCode(jsonObject, listener);
        if (code == 0) {
            // Fresh helpers are made on every successful call, replacing whatever an earlier call
            // or parseMomentAlbum left in the fields.
            this.dataControl  = new XtUserDataControl(context);
            this.userDao = new UserDbManager(context);
            if(getInt(jsonObject,"registrationstatus")==1) {
                String student = getString(jsonObject,"student_info");
                String teacher = getString(jsonObject,"teacher_info");
                // The user id written into the profile comes from the local database, not the
                // response, so a current user must already exist there; mUser is dereferenced
                // below without a check.
                User mUser = userDao.getCurrentUser();
                // When neither profile string is present, status 4 is sent and nothing is saved.
                // Note that this check is made before the role is chosen, so for a teacher
                // response only teacher_info matters after this point.
                if(student == null && teacher == null){
                	listener.onStatus(4, "");
                	return;
                }
                try {
                    // Calling equals on type means a null type throws before anything is saved,
                    // even though the status check passed.
                    if(type.equals("t")) {
                        // teacher_info arrives as a JSON string rather than a nested object, so it
                        // is parsed a second time here. A parse failure is caught below, nothing
                        // is saved, and status 0 is still reported.
                        JSONObject t= new JSONObject(teacher);
                        TeacherInfo teacherInfo =new TeacherInfo();
                        teacherInfo.setCourse(getString(t,"course"));
                        teacherInfo.setIco(getString(t,"ico"));
                        teacherInfo.setIdentity(getString(t, "identity"));
                        teacherInfo.setName(NetworkUtils.decodeText(getString(t, "name")));
                        teacherInfo.setTeacher_id(getString(t,"teacher_id"));
                        teacherInfo.setUserId(mUser.getUserId());
                        // sch_id and news go through CommonUtils conversions, while the student
                        // branch uses Integer.valueOf directly, which throws NumberFormatException
                        // on non-numeric text; that exception is not covered by the JSONException
                        // catch.
                        teacherInfo.setSch_id(CommonUtils.toInt(getString(t,"sch_id")));
                        teacherInfo.setNumNews(CommonUtils.toIntOrZero(JsonUtils.getField(t, "news")));
                        this.dataControl.saveTeacherInfo(teacherInfo);
                    }else{
                        // Same second parse for student_info. If the string is malformed the catch
                        // swallows the error and the student record is not saved, yet status 0 is
                        // sent.
                        JSONObject s= new JSONObject(student);
                        StudentInfo mStudentInfo= new StudentInfo();
                        // gender and student_id must be numeric strings: Integer.valueOf throws
                        // NumberFormatException otherwise, and that escapes the JSONException
                        // handler below.
                        mStudentInfo.setGender(Integer.valueOf(getString(s, "gender")));
                        mStudentInfo.setStudent_id(Integer.valueOf(getString(s, "student_id")));
                        mStudentInfo.setClass_id(getInt(s, "class_id"));
                        // Only the name is passed through decodeText; nickname and the other text
                        // fields are stored exactly as received.
                        mStudentInfo.setName(NetworkUtils.decodeText(getString(s, "name")));
                        mStudentInfo.setNickname(getString(s, "nickname"));
                        mStudentInfo.setIco(getString(s, "ico"));
                        mStudentInfo.setBirthday(getString(s, "birthday"));
                        mStudentInfo.setAdd_time(getString(s, "add_time"));
                        mStudentInfo.setStudentNumber(getString(s, "s_number"));
                        mStudentInfo.setS2_stuid(getString(s, "s2_stuid"));
                        mStudentInfo.setS2_name(getString(s,"s2_name"));
                        mStudentInfo.setAdd_time(getString(s, "add_time"));
                        mStudentInfo.setMark(getString(s, "mark"));
                        mStudentInfo.setClassnum(getString(s, "class"));
                        mStudentInfo.setGrade(getString(s, "grade"));
                        mStudentInfo.setNz_beans(getString(s, "nz_beans"));
                        mStudentInfo.setNews(getString(s, "news"));
                        mStudentInfo.setUserId(mUser.getUserId());
                        mStudentInfo.setModule(getString(s, "module"));
                        this.dataControl.saveStudentInfo(mStudentInfo);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }else{
              if(!type.equals("t")){
            	  StudentInfo mStudentInfo = new StudentInfo();
            	  this.dataControl.saveStudentInfo(mStudentInfo);
              }else{
            	  TeacherInfo teacherInfo = new TeacherInfo();
            	  this.dataControl.saveTeacherInfo(teacherInfo);
              }
            }
            // Reached after the success path, the empty-profile path and a caught JSON error
            // alike, so status 0 alone does not prove that a filled profile was stored.
            listener.onStatus(0,"");
        }
    }

    /**
     * Replaces the contents of mlist with the compositions in the response. synchronized
     * serialises calls on this parser instance, so two refreshes of the same list through this
     * method cannot interleave their clear and add steps; the other methods here are not
     * synchronized.
     */
    public synchronized void parseCompositionList(List<CompositionInfo> mlist, JSONObject jsonObject, StatusListener listener) {
        int code = checkStatusCode(jsonObject, listener);
        if (code == 0) {
            // The list is cleared before the array check, so a response without "compositions"
            // leaves mlist empty and reports 4.
            if(!mlist.isEmpty()){
                mlist.clear();
            }
            JSONArray array = getJsonArray(jsonObject, "compositions");
            if(array == null){
            	listener.onStatus(4, "");
            	return;
            }
            for(int i=0;i<array.length();i++){
                JSONObject object = getJsonObject(array,i);
                CompositionInfo mCompositionInfo=new CompositionInfo();
                String title = getString(object, "title");
                // text is decoded only when present; a missing text becomes "" rather than being
                // passed to decodeText. The title is stored undecoded here, unlike
                // parseCompositionInfo.
                String text = getString(object, "text")==null?"":NetworkUtils.decodeText(getString(object, "text"));
                String score = getString(object, "score");
                String create_time = getString(object, "create_time");
                String type = getString(object, "type");
                int praise_num = getInt(object, "praise_num");
                int id = getInt(object,"id");
                // In this response picture_url holds plain strings, whereas parseCompositionInfo
                // reads objects with a "url" field.
                JSONArray jlist = getJsonArray(object,"picture_url");
                ArrayList<String> list = new ArrayList<String>();
                if(jlist != null){
                    for(int j = 0;j<jlist.length();j++){
                        // An element that cannot be read is logged and skipped, so the picture
                        // list can be shorter than the JSON array.
                        try {
                            list.add((String) jlist.get(j));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // The picture list is set only when the array exists; otherwise the new object
                    // keeps whatever default CompositionInfo gives it.
                    mCompositionInfo.setPicture_url(list);
                }
                mCompositionInfo.setText(text);
                mCompositionInfo.setId(id);
                mCompositionInfo.setType(type);
                mCompositionInfo.setTitle(title);
                mCompositionInfo.setScore(score);
                mCompositionInfo.setCreateTime(create_time);
                mCompositionInfo.setPraise_num(praise_num);
                mlist.add(mCompositionInfo);
            }
            listener.onStatus(0, "");
        }

    }

    /**
     * Fills one CompositionInfo from the "compositionInfo" object. Any JSONException, including a
     * missing object, stops the copying part-way, yet status 0 is still sent afterwards.
     */
    public void parseCompositionInfo(CompositionInfo mCompositionInfo, JSONObject jsonObject, StatusListener listener){
        int code = checkStatusCode(jsonObject, listener);
        if (code == 0) {
            try {
            	// getJSONObject from org.json throws JSONException when the key is missing or is
            	// not an object, so that case goes to the catch below.
            	JSONObject object = jsonObject.getJSONObject("compositionInfo");
            	if(object == null){
            		listener.onStatus(4, "");
            		return;
            	}
                // Pictures here are objects, and only each one's "url" value is kept. A missing
                // array still results in an empty list being set below.
                JSONArray jsonArray = getJsonArray(object, "picture_url");
                ArrayList<String> list = new ArrayList<String>();
                if(jsonArray!=null){
                    if(list!=null){
                    	list.clear();
                    }
                    for(int i =0;i< jsonArray.length();i++){
                        // The cast assumes every element is an object; a JSONException from get
                        // leaves the remaining fields unset.
                        JSONObject picture_url = (JSONObject) jsonArray.get(i);
                        
                        list.add(getString(picture_url,"url"));
                    }
                }
                mCompositionInfo.setId(getInt(object,"id"));
                mCompositionInfo.setPraise_num(getInt(object,"praise_num"));
                mCompositionInfo.setPicture_url(list);
                mCompositionInfo.setPraise_statue(getInt(object, "praise_statue"));
                mCompositionInfo.setScore(getString(object, "score"));
                // Both text and title are decoded here, unlike the list parser, which decodes only
                // text.
                mCompositionInfo.setText(NetworkUtils.decodeText(getString(object, "text")));
                mCompositionInfo.setTitle(NetworkUtils.decodeText(getString(object, "title")));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            listener.onStatus(0,"");
        }
    }

    /**
     * Appends one Comments entry per element of "comments" without clearing mList, so calling it
     * twice for the same list duplicates entries. A missing array reports 4 and adds nothing.
     */
    public void parseComments(List<Comments> mList, String praise_status, JSONObject jsonObject, StatusListener listener) {
        int code = checkStatusCode(jsonObject, listener);
        if (code == 0) {
            JSONArray array = getJsonArray(jsonObject,"comments");
                if(array == null){
                	listener.onStatus(4, "");
                	return;
                }
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = getJsonObject(array, i);
                    Comments comment  = new Comments();
                    comment.setIco(getString(object, "ico"));
                    comment.setName(getString(object, "name"));
                    comment.setGender(getInt(object, "gender"));
                    comment.setId(getInt(object, "id"));
                    comment.setIdentity(getInt(object, "identity"));
                    comment.setContent(getString(object, "content"));
                    comment.setObserver_user_id(getInt(object,"observer_user_id"));
                    mList.add(comment);
                }
                listener.onStatus(0, "");
        }
    }

    /**
     * Used for responses that carry no payload: the only result is the status, and only 0 is sent
     * from here.
     */
    public void acknowledge(JSONObject jsonObject, StatusListener listener) {
        int code = checkStatusCode(jsonObject, listener);
        if (code == 0) {
            listener.onStatus(0, "");
        }
    }

    /**
     * Passes the class code from the "result" object to the listener as the message text of status
     * 0, instead of storing it in an object.
     */
    public void parseClassCode(JSONObject jsonObject, StatusListener listener) {
        int code = checkStatusCode(jsonObject, listener);
        if (code == 0) {
            JSONObject json =getJsonObjectByKey(jsonObject,"result");
            JSONObject classInfo =  json;
            listener.onStatus(0, getString(classInfo,"class_code"));
        }
    }


    /**
     * Copies the "class_info" object into mClassInfo. c_class, class_id and c_grade must be
     * numeric strings, because Integer.parseInt throws NumberFormatException on anything else.
     */
    public void parseClassInfo(ClassInfo mClassInfo, JSONObject jsonObject, StatusListener listener) {
        int code = checkStatusCode(jsonObject, listener);
        if (code == 0) {
            JSONObject jsonObject1=getJsonObjectByKey(jsonObject,"class_info");
            mClassInfo.setClass_num(Integer.parseInt(getString(jsonObject1,"c_class")));
            mClassInfo.setClass_id(Integer.parseInt(getString(jsonObject1,"class_id")));
            mClassInfo.setGrade(Integer.parseInt(getString(jsonObject1,"c_grade")));
            mClassInfo.setSchool_name(getString(jsonObject1,"sch_name"));
            listener.onStatus(0,"");
        }
    }

    /**
     * Delivers the response timestamp as the message of status 0.
     */
    public void parseTimestamp(String flag, JSONObject jsonObject, StatusListener listener) {
        String timestamp = "";
        int code = checkStatusCode(jsonObject, listener);
        if (code == 0) {
            timestamp = getString(jsonObject,"timestamp");
            // a missing timestamp is reported as a very large value
            if (timestamp == null || timestamp.equals("")) {
                timestamp = "9999999999999999999999";
            }
            listener.onStatus(0, timestamp);
        }
    }

    /**
     * The id is both stored on mUser and sent as the message text. A non-numeric student_id makes
     * Integer.valueOf throw before the listener is called.
     */
    public void parseStudentId(StudentInfo mUser, JSONObject jsonObject, StatusListener listener) {
        int code = checkStatusCode(jsonObject, listener);
        if (code == 0) {
            String stuId = getString(jsonObject,"student_id");
            mUser.setStudent_id(Integer.valueOf(stuId));
            listener.onStatus(0,stuId);
        }
    }

    /**
     * Appends one StudentHomeWork per element of "news"; nothing is cleared first, and a missing
     * array reports 4.
     */
    public void parseStudentHomeworks(List<StudentHomeWork> stuHomeWorkList, JSONObject jsonObject, StatusListener listener) {
        int code = checkStatusCode(jsonObject, listener);
        if (code == 0) {
            JSONArray array = getJsonArray(jsonObject,"news");
            if(array == null){
            	listener.onStatus(4, "");
            	return;
            }
            for(int i=0;i<array.length();i++){
                JSONObject mJsonObject= getJsonObject(array,i);
                StudentHomeWork mStudentHomeWork = new StudentHomeWork();
                mStudentHomeWork.setCreate_time(getString(mJsonObject, "create_time"));
                mStudentHomeWork.setFinished_homework_id(getInt(mJsonObject,"finished_homework_id"));
                mStudentHomeWork.setHomework_id(getInt(mJsonObject, "homework_id"));
                mStudentHomeWork.setText(getString(mJsonObject,"text"));
                mStudentHomeWork.setTitle(getString(mJsonObject,"title"));
                stuHomeWorkList.add(mStudentHomeWork);
            }
            listener.onStatus(0, "");
        }
    }

    /**
     * Same pattern as acknowledge: only the status check, then status 0.
     */
    public void notifyDone(JSONObject jsonObject, StatusListener listener) {
        int code = checkStatusCode(jsonObject, listener);
        if (code == 0) {
            listener.onStatus(0, "");
        }
    }

    /**
     * Replaces the contents of list with the schools in the response. The null check comes before
     * the clear, so a response without "school" leaves the caller's list as it was.
     */
    public void parseSchools(List<Schools> list, JSONObject jsonObject, StatusListener listener) {
        int code = checkStatusCode(jsonObject, listener);
        if (code == 0) {
            JSONArray jsonArray = getJsonArray(jsonObject,"school");
                if (jsonArray == null){
                	listener.onStatus(4, "");
                	return;
                }
                if (!list.isEmpty()){
                    list.clear();
                }
                for (int i = 0; i < jsonArray.length(); i ++) {
                    JSONObject jo = getJsonObject(jsonArray, i);
                    Schools mSchools =new Schools();
                    mSchools.setSch_id(getString(jo,"sch_id"));
                    mSchools.setSch_name(getString(jo,"sch_name"));
                    list.add(mSchools);
                }
                listener.onStatus(0, "");
        }
    }

    /**
     * Same replace pattern as parseSchools: a missing "cities" array reports 4 and keeps the
     * previous contents. area_id and area_name are mapped to the city id and name.
     */
    public void parseCities(List<CityInfo> list , JSONObject jsonObject, StatusListener listener) {
        int code = checkStatusCode(jsonObject, listener);
        if (code == 0) {
            JSONArray array = getJsonArray(jsonObject,"cities");
            if(array == null){
            	listener.onStatus(4, "");
                return;
            }
            if (list.size()>0)
                list.clear();
            for (int i=0;i<array.length();i++) {
                JSONObject jo = getJsonObject(array,i);
                CityInfo mCityInfo = new CityInfo();
                mCityInfo.setCity_id(getString(jo,"area_id"));
                mCityInfo.setCity_name(getString(jo,"area_name"));
                list.add(mCityInfo);
            }
            listener.onStatus(0,"");
        }
    }

    /**
     * Replaces the contents of list with the "class" array. A missing array keeps the old entries.
     * Each entry's integers are read with getInt, unlike parseClassInfoList, which reads the same
     * kind of data through CommonUtils.toInt.
     */
    public void parseClassList(List<ClassInfo> list, JSONObject jsonObject, StatusListener listener) {
        int code = checkStatusCode(jsonObject, listener);
        if (code == 0) {
            JSONArray array = getJsonArray(jsonObject,"class");
            if(array == null){
            	listener.onStatus(4, "");
            	return;
            }
            if(list.size()>0)
                list.clear();
            for (int i=0;i<array.length();i++) {
                JSONObject jo = getJsonObject(array,i);
                ClassInfo mClassInfo = new ClassInfo();
                mClassInfo.setClass_id(getInt(jo,"class_id"));
                mClassInfo.setClass_num(getInt(jo,"class"));
                mClassInfo.setGrade(getInt(jo,"grade"));
                mClassInfo.setRepeat(getInt(jo,"repeat"));
                mClassInfo.setStudent_num(getInt(jo,"students_num"));
                mClassInfo.setT_name(getString(jo,"t_name"));
                list.add(mClassInfo);
            }
            listener.onStatus(0, "");
        }
    }

    /**
     * Only tests whether "result" is an array: an absent array gives 4, while an empty array still
     * gives 0.
     */
    public void checkResultPresent(JSONObject jsonObject, StatusListener listener) {
        int code = checkStatusCode(jsonObject, listener);
        if (code == 0) {
            JSONArray jsonArray = getJsonArray(jsonObject,"result");
            if (jsonArray == null){
                listener.onStatus(4, "");
            }else{
                listener.onStatus(0, "");
            }
        }
    }

    /**
     * Fills two outputs. infoList gets the flat "default_recommendation" items, and infoLessonList
     * gets one list for each inner array of "unit_recommendation". Both are appended to, never
     * cleared. Example: default with 2 items and unit_recommendation [[a],[b,c]] adds 2 items to
     * infoList and two lists, of sizes 1 and 2, to infoLessonList.
     */
    public void parseRecommendations(JSONObject jsonObject, List<ExpandInfo> infoList, List<List<ExpandInfo>> infoLessonList, StatusListener listener) {
        if(checkStatusCode(jsonObject,listener) == 0){
            JSONArray test = getJsonArray(jsonObject, "default_recommendation");

            // No default list: only unit recommendations are read, and if those are missing too
            // the method ends early.
            if(test == null){
                JSONArray array = getJsonArray(jsonObject, "unit_recommendation");
                if (array == null){

                    // Unlike most parsers here, having nothing reports status 0 with a text
                    // message instead of 4, and both lists stay untouched.
                    listener.onStatus(0, "暂无任何内容");
                    return;
                }
                JSONArray jsonArray=  new JSONArray();
                for(int i= 0;i<array.length();i++){
                    try {
                        // getJSONArray throws when an element is not itself an array; that element
                        // is logged and skipped, so infoLessonList can have fewer entries than the
                        // outer array.
                        jsonArray = array.getJSONArray(i);
                        List<ExpandInfo> list = parseExpandInfos(jsonArray);
                        infoLessonList.add(list);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }else{
                // The default items are added first, then the unit recommendations are read
                // exactly as in the branch above, except that a missing unit array is simply
                // skipped.
                infoList.addAll(parseExpandInfos(test));
                JSONArray array = getJsonArray(jsonObject, "unit_recommendation");

                if (array != null){
                    JSONArray jsonArray=  new JSONArray();
                    for(int i= 0;i<array.length();i++){
                        try {
                            jsonArray = array.getJSONArray(i);
                            List<ExpandInfo> list = parseExpandInfos(jsonArray);
                            infoLessonList.add(list);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            listener.onStatus(0,"");

        }
    }

    /**
     * Builds one Lesson per unit in lessonList. Units whose type equals LESSON_TAG also add one
     * entry to epubList: a list of their nested lessons, or null. The two outputs line up only
     * when every unit is of the lesson type. Example: units [A (lesson type, 2 lessons), B
     * (other)] give lessonList [A, B] and epubList [[l1, l2]].
     */
    public void parseUnitLessons(JSONObject jsonObject, List<Lesson> lessonList, List<List<Lesson>> epubList, StatusListener listener){
        if(checkStatusCode(jsonObject,listener) == 0){
            JSONArray array = getJsonArray(jsonObject, "unit");
            if (array == null){
                listener.onStatus(4, "");
                return;
            }
            for(int i = 0;i<array.length();i++){
                JSONObject obj = getJsonObject(array, i);
                String unitIndex  = getString(obj, "unit");
                String type = getString(obj, "type");
                // type is dereferenced directly, so every unit needs a "type" field.
                if (type.equals(TypeTags.LESSON_TAG)) {
                    JSONArray epub = getJsonArray(obj, "lessons");
                    // A lesson-type unit without a "lessons" array still adds a null slot, so each
                    // lesson-type unit takes exactly one position in epubList.
                    if (epub != null ) {
                        List<Lesson> list = new ArrayList<Lesson>();
                        for (int j = 0; j < epub.length(); j++) {
                            Lesson mLesson = new Lesson();
                            JSONObject objEpub = getJsonObject(epub, j);
                            String unit = getString(objEpub, "id");
                            String goods_name = getString(objEpub, "goods_name");
                            String epubSize = getString(objEpub, "files_size");
                            String epubSizeSd = getString(objEpub, "files_size_sd");
                            String epubDir = getString(objEpub, "files_dir");
                            String epubDirSd = getString(objEpub, "files_dir_sd");
                            String image_url = getString(objEpub, "thumb_url");
                            String series_id = getString(objEpub, "series_id");
                            String series_name = getString(objEpub, "series_name");
                            // The nested lesson's "id" becomes the lesson id and "goods_id"
                            // becomes the item id. Its position comes from "lesson" through
                            // toIntOrZero, which is set a few lines below.
                            mLesson.setLessonId(CommonUtils.toIntOrZero(unit));
                            mLesson.setId(CommonUtils.toInt(getString(objEpub,"goods_id")));
                            mLesson.setName(goods_name);
                            // The SD size and path setters receive the same files_size and
                            // files_dir values as the main ones.
                            mLesson.setTotalSize(epubSize);
                            mLesson.setFileSizeSd(epubSize);
                            mLesson.setFilePath(epubDir);
                            mLesson.setFileUrlForSD(epubDir);
                            mLesson.setIndex(CommonUtils.toIntOrZero(getString(objEpub, "lesson")));
                            mLesson.setThumbPath(image_url);
                            // Every lesson is given the fixed ".ygb" extension for both storage
                            // locations; the response carries no extension.
                            mLesson.setExtSd(".ygb");
                            mLesson.setExt(".ygb");
                            mLesson.setImagePath(JsonUtils.getField(objEpub,"img_original"));
                            Series mSeries = new Series();
                            mSeries.setId(CommonUtils.toInt(series_id));
                            mSeries.setName(series_name);
                            mLesson.setSeries(mSeries);
                            list.add(mLesson);
                        }
                        epubList.add(list);
                    }else{
                        epubList.add(null);
                    }

                }

                // Every unit, whatever its type, also becomes a Lesson in lessonList, indexed by
                // the unit number that was read earlier.
                Lesson mLesson = new Lesson();
                mLesson.setId(CommonUtils.toInt(getString(obj, "goods_id")));
                mLesson.setName(JsonUtils.getField(obj,"unit_name"));
                // setFileSizeSd and setFileUrlForSD are each called twice in this block, and the
                // later call wins, so they end up holding files_size and files_dir.
                mLesson.setFileSizeSd(JsonUtils.getField(obj, "files_size_sd"));
                mLesson.setFileUrlForSD(JsonUtils.getField(obj,"files_dir_sd"));
                mLesson.setTotalSize(JsonUtils.getField(obj, "files_size"));
                mLesson.setFileSizeSd(JsonUtils.getField(obj, "files_size"));
                mLesson.setFilePath(JsonUtils.getField(obj,"files_dir"));
                mLesson.setFileUrlForSD(JsonUtils.getField(obj,"files_dir"));
                mLesson.setIndex(CommonUtils.toIntOrZero(unitIndex));
                mLesson.setThumbPath(JsonUtils.getField(obj,"thumb_url"));
                mLesson.setImagePath(JsonUtils.getField(obj,"img_original"));
                mLesson.setExtSd(".ygb");
                mLesson.setExt(".ygb");
                Series mSeries = new Series();
                mSeries.setId(CommonUtils.toInt(JsonUtils.getField(obj,"series_id")));
                mSeries .setName(JsonUtils.getField(obj,"series_name"));
                mLesson.setSeries(mSeries);
                // The unit's Series is built from the unit's own series_id and series_name,
                // separately from the series of its nested lessons.
                lessonList.add(mLesson);
            }

            listener.onStatus(0,"");
        }
    }

    /**
     * Converts an array of recommendation objects into a new list, in array order. It does no
     * status check and requires a non-null array, since length() is called on it directly. Only id
     * and is_vip_goods are read as ints; every other field is copied as a string.
     */
    public List<ExpandInfo> parseExpandInfos(JSONArray array) {
        List<ExpandInfo> list = new ArrayList<ExpandInfo>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject jsonObject = getJsonObject(array, i);
            ExpandInfo mExpandInfo = new ExpandInfo();
            mExpandInfo.setId(getInt(jsonObject, "id"));
            mExpandInfo.setPrice(getString(jsonObject,"price"));
            mExpandInfo.setName(getString(jsonObject, "name"));
            mExpandInfo.setPubdate(getString(jsonObject, "pubdate"));
            mExpandInfo.setOrientation(getString(jsonObject, "orientation"));
            mExpandInfo.setUpdatetime(getString(jsonObject, "updatetime"));
            mExpandInfo.setDesc(getString(jsonObject,"desc"));
            mExpandInfo.setImage(getString(jsonObject, "image"));
            mExpandInfo.setThumb(getString(jsonObject, "thumb"));
            mExpandInfo.setAge_from(getString(jsonObject, "age_from"));
            mExpandInfo.setAge_to(getString(jsonObject, "age_to"));
            mExpandInfo.setPublisher_id(getString(jsonObject, "publisher_id"));
            mExpandInfo.setPublisher_name(getString(jsonObject, "publisher_name"));
            mExpandInfo.setPublisher_short_name(getString(jsonObject, "publisher_short_name"));
            mExpandInfo.setSeries_id(getString(jsonObject, "series_id"));
            mExpandInfo.setSeries_name(getString(jsonObject, "series_name"));
            mExpandInfo.setCategory_id(getString(jsonObject, "category_id"));
            mExpandInfo.setSize(getString(jsonObject, "size"));
            mExpandInfo.setSize_sd(getString(jsonObject, "size_sd"));
            mExpandInfo.setSize_tr(getString(jsonObject, "size_tr"));
            mExpandInfo.setScore_average(getString(jsonObject, "score_average"));
            mExpandInfo.setRaters(getString(jsonObject, "raters"));
            mExpandInfo.setFree_tag(getString(jsonObject, "free_tag"));
            mExpandInfo.setEpub_list(getString(jsonObject, "epub_list"));
            mExpandInfo.setIs_vip_goods(getInt(jsonObject,"is_vip_goods"));
            list.add(mExpandInfo);
        }
        return list;
    }

    /**
     * Sends the response's "number" field as the message of status 0; nothing is stored.
     */
    public void parseNumberResult(JSONObject jsonObject, StatusListener listener) {
        int code = checkStatusCode(jsonObject, listener);
        if (code == 0) {
            listener.onStatus(0,getString(jsonObject,"number"));
        }
    }

    /**
     * Shared helper for parseRecordResult, parseRecordList and parseHomeworkDetail. A null object
     * leaves mRecord untouched. The id goes through toInt, while lesson and unit go through
     * toIntOrZero.
     */
    private void parseRecord(JSONObject jsonObject, Record mRecord){
        if (jsonObject != null) {
            String id = getString(jsonObject, "id");
            String tapeUrl=getString(jsonObject,"tape_url");
            String uploadTime = getString(jsonObject, "upload_time");
            String lesson= getString(jsonObject,"lesson");
            String unit=getString(jsonObject,"unit");
            mRecord.setRecordId(CommonUtils.toInt(id));
            mRecord.setUrl(tapeUrl);
            mRecord.setCreateTime(uploadTime);
            mRecord.setLesson(CommonUtils.toIntOrZero(lesson));
            mRecord.setUnit(CommonUtils.toIntOrZero(unit));
        }
    }

    /**
     * Fills mRecord from the first element of "tapes" only; any further tapes are ignored. A
     * missing array still reports 0 and leaves the record unchanged, unlike parseRecordList, which
     * reports 4.
     */
    public void parseRecordResult(JSONObject jsonObject, Record mRecord, StatusListener listener) {
        int code = checkStatusCode(jsonObject, listener);
        if (code == 0) {
            JSONArray array = getJsonArray(jsonObject,"tapes");
            if (array == null){
                listener.onStatus(0,"");
            }else{
                JSONObject jo = getJsonObject(array,0);
                // parseRecord tolerates a null object, so a first element that cannot be read
                // leaves mRecord unchanged.
                parseRecord(jo, mRecord);
                listener.onStatus(0,"");
            }
        }
    }

    /**
     * Appends a new Record for each tape without clearing mRecordList. A missing "tapes" array
     * reports 4.
     */
    public void parseRecordList(JSONObject jsonObject, List<Record> mRecordList, StatusListener listener) {
        int code = checkStatusCode(jsonObject, listener);
        if (code == 0) {
            JSONArray array = getJsonArray(jsonObject,"tapes");
            if(array == null){
            	listener.onStatus(4, "");
            	return;
            }
            for(int i=0;i<array.length();i++){
                JSONObject json = getJsonObject(array, i);
                Record mRecord = new Record();
                parseRecord(json, mRecord);
                mRecordList.add(mRecord);
            }
            listener.onStatus(0,"");
        }
    }

    /**
     * Payload-free acknowledgement, same shape as acknowledge.
     */
    public void notifyHomeworkSaved(JSONObject jsonObject, StatusListener listener) {
        int code = checkStatusCode(jsonObject, listener);
        if (code == 0) {
            listener.onStatus(0, "");
        }
    }

    /**
     * Appends one HomeworkProgress per element of "progress" and reports, as the message of status
     * 0, the largest number of classes seen in any single item. Example: items whose class_arr
     * lengths are 2, 5 and 0 give the message "5".
     */
    public void parseHomeworkProgress(JSONObject jsonObject, List<HomeworkProgress> list, StatusListener listener) {
        int code = checkStatusCode(jsonObject, listener);
        if (code == 0) {
            JSONArray array = getJsonArray(jsonObject,"progress");
            if(array == null){
                listener.onStatus(4, "");
                return;
            }
            // Running maximum over the class_arr lengths; it stays 0 when no item has classes.
            int maxClasses = 0;

            for(int i=0;i<array.length();i++){
                JSONObject  obj= getJsonObject(array, i);
                HomeworkProgress mHomeworkProgress = new HomeworkProgress();
                mHomeworkProgress.setHomeworksId(JsonUtils.getField(obj,"homework_id_str"));
                mHomeworkProgress.setClassesId(JsonUtils.getField(obj, "class_id_arr"));
                mHomeworkProgress.setTitle(JsonUtils.getField(obj, "h_title"));
                mHomeworkProgress.setContent(JsonUtils.getField(obj, "h_text"));
                JSONArray classesArray= getJsonArray(obj, "class_arr");
                // Progress entries are attached only for a non-empty class_arr; otherwise the item
                // keeps whatever default progress list HomeworkProgress gives it.
                if(classesArray != null && classesArray.length() > 0) {
                    maxClasses = Math.max(maxClasses, classesArray.length());
                    // The list is created before the loop because the loop adds to it through
                    // getProgresses().
                    mHomeworkProgress.setProgresses(new ArrayList<HomeworkProgress.Progress>());
                    for(int k = 0; k < classesArray.length(); k ++) {
                        JSONObject classObj = getJsonObject(classesArray, k);
                        HomeworkProgress.Progress progress = new HomeworkProgress.Progress();
                        progress.setClassId(CommonUtils.toInt(JsonUtils.getField(classObj, "class_id")));
                        progress.setGrade(CommonUtils.toIntOrZero(JsonUtils.getField(classObj, "c_grade")));
                        progress.setClassnum(CommonUtils.toIntOrZero(JsonUtils.getField(classObj, "c_class")));
                        progress.setTotalnum(CommonUtils.toIntOrZero(JsonUtils.getField(classObj, "total")));
                        progress.setFinishednum(CommonUtils.toIntOrZero(JsonUtils.getField(classObj, "finish_total")));
                        progress.setRepeat(CommonUtils.toIntOrZero(JsonUtils.getField(classObj, "c_repeat")));
                        mHomeworkProgress.getProgresses().add(progress);
                    }
                }
                list.add(mHomeworkProgress);
            }
            listener.onStatus(0, "" + maxClasses);
        }
    }

    /**
     * Payload-free acknowledgement, same shape as acknowledge.
     */
    public void acknowledgeSubmit(JSONObject jsonObject, StatusListener listener) {
        int code = checkStatusCode(jsonObject, listener);
        if (code == 0) {
            listener.onStatus(0, "");
        }
    }

    /**
     * Appends one HomeworkStatusInfo per element of "submit_info". Each carries its class data,
     * the homework itself with its picture urls, and the lists of students who submitted and who
     * did not; parseStudentList builds those lists.
     */
    public void parseHomeworkStatus(JSONObject jsonObject, List<HomeworkStatusInfo> list, StatusListener listener) {
        int code = checkStatusCode(jsonObject, listener);
        if (code == 0) {
            JSONArray array = getJsonArray(jsonObject,"submit_info");
            if(array == null){
                listener.onStatus(4, "");
                return;
            }
            for(int i=0;i<array.length();i++){
                JSONObject obj = getJsonObject(array,i);
                HomeworkStatusInfo mHomeworkStatusInfo = new HomeworkStatusInfo();
                mHomeworkStatusInfo.setClassId(CommonUtils.toInt(JsonUtils.getField(obj, "class_id")));
                mHomeworkStatusInfo.setGrade(CommonUtils.toIntOrZero(JsonUtils.getField(obj, "c_grade")));
                mHomeworkStatusInfo.setClassnum(CommonUtils.toIntOrZero(JsonUtils.getField(obj, "c_class")));
                mHomeworkStatusInfo.setRepeat(CommonUtils.toIntOrZero(JsonUtils.getField(obj, "c_repeat")));

                Homework mHomework = new Homework();
                mHomework.setUid(CommonUtils.toInt(JsonUtils.getField(obj, "id")));
                mHomework.setName(JsonUtils.getField(obj,"h_title"));
                mHomework.setContent(JsonUtils.getField(obj, "h_text"));
                mHomework.setCreateTime(JsonUtils.getField(obj, "create_time"));
                JSONArray picArray= getJsonArray(obj, "pic");
                // Images are set only when "pic" is non-empty. setImages receives the same list
                // object on every pass, so the homework ends with all of the urls.
                if( picArray != null && picArray.length() > 0) {

                    ArrayList<String> images = new ArrayList<String>();
                    for (int k = 0; k < picArray.length(); k++) {
                        JSONObject picObj = getJsonObject(picArray, k);
                        images.add(JsonUtils.getField(picObj, "url"));
                        mHomework.setImages(images);
                    }
                }
                mHomeworkStatusInfo.setHomework(mHomework);

                JSONArray submitArray= getJsonArray(obj, "submit");
                // The committed and uncommitted lists are set only when their arrays are
                // non-empty; otherwise those fields keep their defaults.
                if(submitArray != null  && submitArray.length() > 0) {

                    mHomeworkStatusInfo.setCommittedList(parseStudentList(submitArray));
                }
                JSONArray noSubmitArray= getJsonArray(obj, "unsubmit");
                if( noSubmitArray != null && noSubmitArray.length() > 0){

                    mHomeworkStatusInfo.setUncommittedList(parseStudentList(noSubmitArray));
                }
                list.add(mHomeworkStatusInfo);
            }
            listener.onStatus(0,"");
        }
    }

    /**
     * Builds the short student entries used for the submit and unsubmit lists: id, decoded name
     * and nickname only.
     */
    private List<StudentInfo> parseStudentList(JSONArray array) {
        List<StudentInfo> list = new ArrayList<StudentInfo>();
        for(int i = 0; i < array.length(); i ++) {
            StudentInfo studentInfo = new StudentInfo();
            JSONObject obj = getJsonObject(array, i);
            studentInfo.setStudent_id(CommonUtils.toInt(JsonUtils.getField(obj, "student_id")));
            studentInfo.setName(NetworkUtils.decodeText(JsonUtils.getField(obj, "s_name")));
            studentInfo.setNickname(JsonUtils.getField(obj, "s_nickname"));
            list.add(studentInfo);
        }
        return list;
    }

    /**
     * Appends one StudentListInfo per element of "student_list". With role "s" each entry gets the
     * teacher's details; with any other role it gets the class number, class id and grade. Each
     * entry's "student" array becomes its student list. mRole must be non-null.
     */
    public void parseStudentListInfo(String mRole, JSONObject jsonObject, List<StudentListInfo> studentListInfo, StatusListener listener) {
        int code = checkStatusCode(jsonObject, listener);
        if (code == 0) {
            JSONArray array = getJsonArray(jsonObject, "student_list");
            if(array == null){
            	listener.onStatus(4, "");
            	return;
            }
                for (int i=0;i<array.length();i++) {
                    JSONObject obj = getJsonObject(array,i);
                    StudentListInfo studentList = new StudentListInfo();
                    try {
                        // The "teacher" field is a JSON string that is parsed again here. If that
                        // parse fails, the empty catch also skips the class fields for non-"s"
                        // roles, because they sit in the same try block.
                        JSONObject jsonObject1 = new JSONObject(JsonUtils.getField(obj,"teacher"));
                        if(mRole.equals("s")) {
                            TeacherInfo mTeacherInfo = new TeacherInfo();
                            mTeacherInfo.setName(NetworkUtils.decodeText(JsonUtils.getField(jsonObject1,"t_name")));
                            mTeacherInfo.setTeacher_id(JsonUtils.getField(jsonObject1,"teacher_id"));
                            mTeacherInfo.setIco(JsonUtils.getField(jsonObject1,"t_ico"));
                            mTeacherInfo.setSchName(JsonUtils.getField(jsonObject1,"sch_name"));
                            studentList.setmTeacherInfo(mTeacherInfo);
                        }else{
                            // These parseInt calls throw NumberFormatException on non-numeric
                            // text, which the JSONException catch does not handle.
                            studentList.setC_class(Integer.parseInt(JsonUtils.getField(obj,"c_class")));
                            studentList.setClass_id(Integer.parseInt(JsonUtils.getField(obj,"class_id")));
                            studentList.setC_grade(Integer.parseInt(JsonUtils.getField(obj,"c_grade")));
                        }
                    } catch (JSONException e) {
                    }
                    JSONArray studentArray = getJsonArray(obj,"student");
                    // Without a "student" array the entry is still added below, just with no
                    // student list set.
                    if(studentArray!= null){
                    List<StudentInfo> studentList3 = new ArrayList<StudentInfo>();
                        for (int l =0;l< studentArray.length();l++){
                            StudentInfo mStudentInfo = new StudentInfo();
                            JSONObject jsonObject2 = getJsonObject(studentArray, l);

                            mStudentInfo.setStudent_id(CommonUtils.toInt(JsonUtils.getField(jsonObject2,"student_id")));
                            mStudentInfo.setName(NetworkUtils.decodeText(JsonUtils.getField(jsonObject2,"s_name")));
                            mStudentInfo.setIco(JsonUtils.getField(jsonObject2,"s_ico"));
                            mStudentInfo.setStudentNumber(JsonUtils.getField(jsonObject2,"s_number"));
                            mStudentInfo.setNickname(JsonUtils.getField(jsonObject2,"s_nickname"));
                            // Only the "s" role reads class id, class and grade from each student;
                            // other roles take these from the entry itself above.
                            if(mRole.equals("s")){
                                mStudentInfo.setClass_id(Integer.parseInt(JsonUtils.getField(jsonObject2,"class_id")));
                                mStudentInfo.setClassnum(JsonUtils.getField(jsonObject2,"c_class"));
                                mStudentInfo.setGrade(JsonUtils.getField(jsonObject2,"c_grade"));
                            }
                            // s_user_id, s_gender and is_monitor must be numeric strings;
                            // Integer.parseInt throws on anything else and aborts the whole
                            // method.
                            mStudentInfo.setUserId(Integer.parseInt(JsonUtils.getField(jsonObject2,"s_user_id")));
                            mStudentInfo.setGender(Integer.parseInt(JsonUtils.getField(jsonObject2,"s_gender")));
                            mStudentInfo.setAdd_time(JsonUtils.getField(jsonObject2,"s_add_time"));
                            mStudentInfo.setBirthday(JsonUtils.getField(jsonObject2,"s_birthday"));
                            mStudentInfo.setIs_monitor(Integer.parseInt(JsonUtils.getField(jsonObject2,"is_monitor")));
                            studentList3.add(mStudentInfo);
                        }
                        studentList.setmList(studentList3);
                    }
                    // Every element of the array produces exactly one entry, whether or not its
                    // teacher data or student array could be read.
                    studentListInfo.add(studentList);
                }
            listener.onStatus(0,"");
        }
    }

    /**
     * Copies the "student_info" object into mStudentInfo. A missing object throws JSONException
     * and reaches the catch. Setters that already ran keep their values, and status 0 is still
     * sent.
     */
    public void parseStudentInfo(JSONObject jsonObject, StudentInfo mStudentInfo, StatusListener listener) {
        int code = checkStatusCode(jsonObject, listener);
        if(code == 0){
            try {
                JSONObject jsonObject2 = jsonObject.getJSONObject("student_info");
                if(jsonObject2 == null){
                	listener.onStatus(4, "");
                	return;
                }
                mStudentInfo.setName(NetworkUtils.decodeText(JsonUtils.getField(jsonObject2, "s_name")));
                // class_id, age and student_id must be numeric strings for Integer.parseInt;
                // NumberFormatException is not caught here.
                mStudentInfo.setClass_id(Integer.parseInt(JsonUtils.getField(jsonObject2, "class_id")));
                mStudentInfo.setAge(Integer.parseInt(JsonUtils.getField(jsonObject2, "age")));
                mStudentInfo.setNickname(JsonUtils.getField(jsonObject2,"s_nickname"));
                mStudentInfo.setGrade(JsonUtils.getField(jsonObject2, "c_grade"));
                mStudentInfo.setClassnum(JsonUtils.getField(jsonObject2, "c_class"));
                mStudentInfo.setIco(JsonUtils.getField(jsonObject2, "s_ico"));
                mStudentInfo.setBirthday(JsonUtils.getField(jsonObject2, "s_birthday"));
                mStudentInfo.setStudent_id(Integer.parseInt(JsonUtils.getField(jsonObject2, "student_id")));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            listener.onStatus(0,"");
        }

    }

    /**
     * Payload-free acknowledgement, same shape as acknowledge.
     */
    public void acknowledgeJoin(JSONObject jsonObject, StatusListener listener) {
        int code = checkStatusCode(jsonObject, listener);
        if (code == 0) {
            listener.onStatus(0, "");
        }
    }

    /**
     * Appends one ClassInfo per element of "class" without clearing the list. It also keeps school
     * id, school name, class code and creation date, which parseClassList does not read.
     */
    public void parseClassInfoList(JSONObject jsonObject, List<ClassInfo> list, StatusListener listener) {
        int code = checkStatusCode(jsonObject, listener);
        if (code == 0) {
            JSONArray array = getJsonArray(jsonObject,"class");
            if(array == null){
            	listener.onStatus(4, "");
                return;
            }
            for(int i = 0;i < array.length();i ++){
                JSONObject obj = getJsonObject(array,i);

                ClassInfo mClasses = new ClassInfo();
                mClasses.setClass_id(CommonUtils.toInt(JsonUtils.getField(obj, "class_id")));
                mClasses.setSchool_id(CommonUtils.toInt(JsonUtils.getField(obj, "sch_id")));
                mClasses.setGrade(CommonUtils.toInt(JsonUtils.getField(obj, "grade")));
                mClasses.setSchool_name(JsonUtils.getField(obj,"sch_name"));
                mClasses.setClass_code(JsonUtils.getField(obj, "class_code"));
                mClasses.setClass_num(CommonUtils.toInt(JsonUtils.getField(obj,"class")));
                // repeat goes through toIntOrZero, while the other numeric fields use toInt.
                mClasses.setRepeat(CommonUtils.toIntOrZero(JsonUtils.getField(obj,"repeat")));
                mClasses.setCreate_date(JsonUtils.getField(obj,"create_date"));

                list.add(mClasses);
            }
            listener.onStatus(0,"");
        }
    }

    /**
     * Appends one Message per element of "news". is_read and has_finished count as true only when
     * they equal 1; any other value gives false.
     */
    public void parseMessages(JSONObject jsonObject, List<Message> list, StatusListener listener) {
        int code = checkStatusCode(jsonObject, listener);
        if (code == 0) {
            JSONArray array = getJsonArray(jsonObject, "news");
            if(array == null){
                listener.onStatus(4, "");
                return;
            }
            for(int i =0; i < array.length(); i ++) {
                JSONObject obj = getJsonObject(array,i);

                Message mMessage =new Message();
                mMessage.setUid(CommonUtils.toInt(JsonUtils.getField(obj, "id")));
                mMessage.setTeacherId(CommonUtils.toInt(JsonUtils.getField(obj, "teacher_id")));
                mMessage.setHomeworkId(CommonUtils.toInt(JsonUtils.getField(obj, "homework_id")));
                mMessage.setTitle(JsonUtils.getField(obj, "title"));
                mMessage.setMessage(JsonUtils.getField(obj, "content"));
                mMessage.setType(CommonUtils.toInt(JsonUtils.getField(obj, "type")));
                mMessage.setCreateTime(JsonUtils.getField(obj,"add_time"));
                mMessage.setReaded(CommonUtils.toIntOrZero(JsonUtils.getField(obj,"is_read")) == 1);
                mMessage.setCompleted(CommonUtils.toIntOrZero(JsonUtils.getField(obj,"has_finished")) == 1);
                list.add(mMessage);
            }
            listener.onStatus(0,"");
        }
    }

    /**
     * Payload-free acknowledgement, same shape as acknowledge.
     */
    public void acknowledgeDelete(JSONObject jsonObject, StatusListener listener) {
        int code = checkStatusCode(jsonObject, listener);
        if (code == 0) {
            listener.onStatus(0, "");
        }
    }

    /**
     * Reads "homework_info" into up to four outputs: the homework, the submitted answer text and
     * pictures, the submitted tapes and the submitted compositions. homework is always written to
     * when its object exists. homeworkResponse, recordList and compositionList may each be null,
     * in which case that part of the response is skipped. Lists are appended to, not cleared.
     */
    public void parseHomeworkDetail(JSONObject jsonObject, Homework homework, HomeworkResponse homeworkResponse,
                                    List<Record> recordList, List<CompositionInfo> compositionList, StatusListener listener) {
        int code = checkStatusCode(jsonObject, listener);
        if (code == 0) {
            JSONObject homeworkInfo=  getJsonObjectByKey(jsonObject,"homework_info");
            JSONObject obj =  getJsonObjectByKey(homeworkInfo,"homework");
            if(obj != null) {
                homework.setUid(CommonUtils.toInt(JsonUtils.getField(obj, "id")));
                homework.setName(JsonUtils.getField(obj, "h_title"));
                homework.setContent(JsonUtils.getField(obj, "h_text"));
                homework.setCreateTime(JsonUtils.getField(obj, "create_time"));
                JSONArray picArray = getJsonArray(obj, "pic");
                // Picture urls are appended only when homework already holds a non-null image
                // list. This method never creates that list, so the caller must supply one to
                // receive urls.
                if (picArray != null && picArray.length() > 0 && homework.getImages() != null) {
                    for ( int i = 0; i < picArray.length(); i ++) {
                        JSONObject picObj = getJsonObject(picArray, i);
                        homework.getImages().add(JsonUtils.getField(picObj, "url"));
                    }
                }
            }
            if (homeworkResponse != null) {
                JSONObject submitObj = getJsonObjectByKey(homeworkInfo, "submit_homework");
                if (submitObj != null) {
                    homeworkResponse.setText(JsonUtils.getField(submitObj, "text"));
                    JSONArray submitPicArray = getJsonArray(submitObj, "pic");
                    if (submitPicArray != null && submitPicArray.length() > 0) {
                        // The response gets a new image list whenever it has pictures, replacing
                        // any list it held before.
                        homeworkResponse.setImages(new ArrayList<String>());
                        for (int i = 0; i < submitPicArray.length(); i ++) {
                            JSONObject picObj = getJsonObject(submitPicArray, i);
                            homeworkResponse.getImages().add(JsonUtils.getField(picObj, "url"));
                        }
                    }
                }
            }
            if (recordList != null) {
                JSONArray tapeArray = getJsonArray(homeworkInfo, "submit_tapes");
                if (tapeArray != null && tapeArray.length() > 0) {
                    for (int i = 0; i < tapeArray.length(); i ++) {
                        Record record = new Record();
                        // Each tape goes through parseRecord, the same mapping that
                        // parseRecordList uses.
                        parseRecord(getJsonObject(tapeArray, i), record);
                        recordList.add(record);
                    }
                }
            }
            if (compositionList != null) {
                JSONArray compositionArray = getJsonArray(homeworkInfo, "submit_composition");
                if (compositionArray != null && compositionArray.length() > 0) {
                    for (int i = 0; i < compositionArray.length(); i ++) {
                        CompositionInfo composition = new CompositionInfo();
                        JSONObject compositionObj = getJsonObject(compositionArray, i);
                        composition.setId(CommonUtils.toInt(JsonUtils.getField(compositionObj, "id")));
                        // Composition text is stored undecoded here, unlike parseCompositionInfo.
                        // Its pictures are objects whose "url" values are collected into a new
                        // list.
                        composition.setText(JsonUtils.getField(compositionObj, "text"));
                        composition.setTitle(JsonUtils.getField(compositionObj, "title"));
                        composition.setType(JsonUtils.getField(compositionObj, "type"));
                        JSONArray picArray = getJsonArray(compositionObj, "pic");
                        if (picArray != null && picArray.length() > 0) {
                            composition.setPicture_url(new ArrayList<String>());
                            for (int j = 0; j < picArray.length(); j ++) {
                                JSONObject picObj = getJsonObject(picArray, j);
                                composition.getPicture_url().add(JsonUtils.getField(picObj, "url"));
                            }
                        }
                        compositionList.add(composition);
                    }
                }
            }
            listener.onStatus(0, "");
        }
    }

    /**
     * Copies the unread-message count and timestamp from "new_message" into mMomentNewsNum, then
     * reports 0.
     */
    public void parseMomentNews(JSONObject jsonObject, MomentNewsNum mMomentNewsNum, StatusListener listener) {
        int code = checkStatusCode(jsonObject, listener);
        if(code == 0){
            JSONObject jsonObject2 = getJsonObjectByKey(jsonObject,"new_message");
            mMomentNewsNum.setNum(CommonUtils.toInt(JsonUtils.getField(jsonObject2, "message_num")));
            mMomentNewsNum.setTimesTamp(JsonUtils.getField(jsonObject2, "timestamp"));
            listener.onStatus(0, "");
        }
    }

    /**
     * Fills momentAlbumRequestInfo with the timestamp, the viewing user and the list of moments.
     * The viewing user is also used to mark each moment as liked or commented by that user.
     * identity is consulted only when the response has no "personal_info".
     */
    public void parseMomentAlbum(JSONObject jsonObject, MomentAlbumRequestInfo momentAlbumRequestInfo, int identity,StatusListener listener) {
        int code = checkStatusCode(jsonObject, listener);
            if(code == 0){
                JSONObject result = getJsonObjectByKey(jsonObject,"result");
                // A missing "result" gives an empty timestamp, an empty user and an empty moment
                // list, yet status 0 is still sent.
                momentAlbumRequestInfo.setTimesTamp( result!=null?JsonUtils.getField(result,"timestamp"):"" );
                UserInfoInMoment mUserInfoInMoment =new UserInfoInMoment();
                if(result != null){
                    JSONObject userInfoInMoment = getJsonObjectByKey(result,"personal_info");
                    if(userInfoInMoment != null) {
                        // Only a type of "_t" marks the user as a teacher; the getField result
                        // must be non-null, because equals is called on it.
                        mUserInfoInMoment.setTeacher(JsonUtils.getField(userInfoInMoment,"type").equals("_t"));
                        mUserInfoInMoment.setId(CommonUtils.toInt(JsonUtils.getField(userInfoInMoment,"id")));
                        mUserInfoInMoment.setUserName(JsonUtils.getField(userInfoInMoment,"nick_name"));
                        mUserInfoInMoment.setUserGender(CommonUtils.toInt(JsonUtils.getField(userInfoInMoment,"gender")));
                        mUserInfoInMoment.setUserClass(JsonUtils.getField(userInfoInMoment,"class"));
                        mUserInfoInMoment.setUserGrade(JsonUtils.getField(userInfoInMoment,"grade"));
                        mUserInfoInMoment.setUserIcon(JsonUtils.getField(userInfoInMoment,"ico"));
                    }else {
                        // no personal info in the response: fall back to the logged-in user
                        this.dataControl = new XtUserDataControl(context);
                        // Falls back to the locally stored login. An identity matching neither
                        // role leaves the user empty, with the default id that the like and
                        // comment checks below then compare against.
                        if(identity == UserRole.TEACHER.getValue()){
                            TeacherInfo mTeacherInfo = dataControl.getLoginTeacher();
                            mUserInfoInMoment.setId(CommonUtils.toInt(mTeacherInfo.getTeacher_id()));
                            mUserInfoInMoment.setUserName(mTeacherInfo.getName());
                            mUserInfoInMoment.setTeacher(true);
                        }else if(identity == UserRole.STUDENT.getValue()){
                            StudentInfo mStudentInfo = dataControl.getLoginStudent();
                            mUserInfoInMoment.setId(mStudentInfo.getStudent_id());
                            mUserInfoInMoment.setUserName(mStudentInfo.getName());
                            mUserInfoInMoment.setUserGender(mStudentInfo.getGender());
                            mUserInfoInMoment.setTeacher(false);
                            mUserInfoInMoment.setUserGrade(mStudentInfo.getGrade());
                            mUserInfoInMoment.setUserClass(mStudentInfo.getClassnum());
                        }
                    }
                }
                momentAlbumRequestInfo.setUserInfoInMoment(mUserInfoInMoment);

                List<CommonMoment> mCommonMomentList = new ArrayList<CommonMoment>();
                if(result != null){
                    JSONArray array = getJsonArray(result,"informations");
                    if(array !=null && array.length()>0){
                        for(int i =0; i<array.length();i++){
                            CommonMoment mCommonMoment = new CommonMoment();
                            JSONObject informations = getJsonObject(array, i);
                            // A null entry ends the whole method at once: the moment list and the
                            // status are never delivered, and moments already built are dropped.
                            if(informations == null){
                            	return;
                            }
                            mCommonMoment.setId(CommonUtils.toInt(JsonUtils.getField(informations,"informations_id")));
                            mCommonMoment.setMomentType(CommonUtils.toInt(JsonUtils.getField(informations,"informations_type")));
                            mCommonMoment.setPublishTime(JsonUtils.getField(informations,"info_time"));
                            // collection_status equal to 1 marks the moment as collected, and an
                            // info_status of "_delete" marks it as deleted.
                            mCommonMoment.setCollected(CommonUtils.toInt(JsonUtils.getField(informations,"collection_status")) == 1);
                            mCommonMoment.setDeleted(JsonUtils.getField(informations,"info_status").equals("_delete"));

                            UserInfoInMoment  userInfoInMoment2 = new UserInfoInMoment();
                            userInfoInMoment2.setTeacher(JsonUtils.getField(informations,"info_type").equals("_t"));
                            userInfoInMoment2.setId(CommonUtils.toInt(JsonUtils.getField(informations,"info_id")));
                            userInfoInMoment2.setUserName(JsonUtils.getField(informations,"info_nick_name"));
                            userInfoInMoment2.setUserIcon(JsonUtils.getField(informations,"info_ico"));
                            userInfoInMoment2.setUserGender(CommonUtils.toInt(JsonUtils.getField(informations, "info_gender")));
                            mCommonMoment.setUserInfoInMoment(userInfoInMoment2);

                            // Moment text arrives Base64-encoded and is decoded before storing;
                            // comment text below is handled the same way.
                            mCommonMoment.setMomentText(Base64Util.decodeBase64(JsonUtils.getField(informations,"info_content")));
                            JSONArray jsonArray = getJsonArray(informations,"info_pictures");
                            List<String> pics = new ArrayList<String>();

                            if(jsonArray!= null && jsonArray.length()>0) {

                                for (int j = 0; j < jsonArray.length(); j++) {
                                    try {
                                        // Moment pictures are plain strings; an element that
                                        // cannot be read is logged and skipped.
                                        pics.add((String) jsonArray.get(j));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                            mCommonMoment.setImages(pics);

                            // Every moment gets a CompositionInfo, left empty when
                            // "info_composition" is absent, so readers need not check for null.
                            CompositionInfo mCompositionInfo = new CompositionInfo();
                            JSONObject compositionInfo = getJsonObjectByKey(informations,"info_composition");
                            if(compositionInfo !=null){
                                mCompositionInfo.setId(CommonUtils.toInt(JsonUtils.getField(compositionInfo,"composition_id")));
                                mCompositionInfo.setTitle(JsonUtils.getField(compositionInfo,"composition_title"));
                                mCompositionInfo.setType(JsonUtils.getField(compositionInfo,"composition_type"));
                                mCompositionInfo.setText(JsonUtils.getField(compositionInfo,"composition_text"));
                                JSONArray pic_array =getJsonArray(compositionInfo,"composition_picture");
                                ArrayList<String> compositionPic = new ArrayList<String>();
                                if(pic_array!=null && pic_array.length()>0){
                                    for(int j=0; j< pic_array.length();j++){
                                        try {
                                            compositionPic.add((String) pic_array.get(j));
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                                mCompositionInfo.setPicture_url(compositionPic);
                            }
                            mCommonMoment.setCompositionInfo(mCompositionInfo);

                            List<UserInfoInMoment> userInfoInMomentList = new ArrayList<UserInfoInMoment>();
                            JSONArray array1 = getJsonArray(informations,"info_praise_info");
                            if(array1!=null && array1.length()>0){
                                for(int j = 0; j< array1.length();j++){
                                        JSONObject empty = getJsonObject(array1, j);
                                        // As with moments, a null praise entry returns from the
                                        // whole method without delivering anything.
                                        if(empty == null){
                                        	return;
                                        }
                                        UserInfoInMoment  userInfoInMoment3 = new UserInfoInMoment();
                                        userInfoInMoment3.setId(CommonUtils.toInt(JsonUtils.getField(empty,"praise_user_id")));
                                        userInfoInMoment3.setTeacher(JsonUtils.getField(empty,"praise_user_type").equals("_t"));
                                        userInfoInMoment3.setUserName(JsonUtils.getField(empty,"praise_nick_name"));
                                        // A moment is marked liked when any praiser has the
                                        // viewer's id and the same teacher flag. Example: a viewer
                                        // who is teacher 12 matches a praiser with id 12 and type
                                        // "_t", but not student 12.
                                        if(mUserInfoInMoment.getId() == userInfoInMoment3.getId()&& mUserInfoInMoment.isTeacher()==userInfoInMoment3.isTeacher()) {
                                            mCommonMoment.setLiked(true);
                                        }
                                    userInfoInMomentList.add(userInfoInMoment3);
                                }
                            }
                            mCommonMoment.setLikedUsers(userInfoInMomentList);

                            List<CommonMoment.Comments> commentsList = new ArrayList<CommonMoment.Comments>();
                            JSONArray array2 = getJsonArray(informations,"info_comment_info");
                            if(array2!=null && array2.length()>0){
                                for(int j = 0; j< array2.length();j++){
                                    JSONObject commentObj = getJsonObject(array2, j);
                                    if(commentObj == null){
                                    	return;
                                    }
                                    CommonMoment.Comments comments = new  CommonMoment.Comments();
                                    UserInfoInMoment  userInfoInMoment4 = new UserInfoInMoment();
                                    userInfoInMoment4.setId(CommonUtils.toInt(JsonUtils.getField(commentObj,"comment_user_id")));
                                    userInfoInMoment4.setTeacher(JsonUtils.getField(commentObj,"comment_user_type").equals("_t"));
                                    userInfoInMoment4.setUserName(JsonUtils.getField(commentObj,"comment_nick_name"));
                                    // The same id-and-role match against commenters marks the
                                    // moment as followed, meaning the viewer has commented on it.
                                    if(mUserInfoInMoment.getId() == userInfoInMoment4.getId()&& mUserInfoInMoment.isTeacher()==userInfoInMoment4.isTeacher()) {
                                        mCommonMoment.setFollowed(true);
                                    }
                                    comments.setCommentUser(userInfoInMoment4);
                                    comments.setCommentId(CommonUtils.toInt(JsonUtils.getField(commentObj,"comment_id")));
                                    comments.setCommentContent(Base64Util.decodeBase64(JsonUtils.getField(commentObj,"comment_content")));
                                    comments.setCommentTime(JsonUtils.getField(commentObj,"comment_time"));
                                    commentsList.add(comments);
                                }
                            }
                            mCommonMoment.setComments(commentsList);
                            mCommonMomentList.add(mCommonMoment);
                        }
                    }
                }
                // Reached only when no null entry caused an early return. The list is set even
                // when it is empty.
                momentAlbumRequestInfo.setCommonMomentList(mCommonMomentList);
                listener.onStatus(0,"");
        }
    }
}
