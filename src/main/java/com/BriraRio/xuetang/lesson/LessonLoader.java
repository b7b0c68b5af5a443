/*
 * Fetches the lesson list for one study mode and keeps it in memory. load sends a request through
 * RequestManager only on the first call, after clear, or when forced. The request fills the same
 * lessons and lessonGroups lists that the getters return, and the result code and message are
 * saved. Later unforced calls hand back those lists and the saved code at once, without a request.
 */
package com.BriraRio.xuetang.lesson;

import android.content.Context;

import com.BriraRio.callback.BaseRequest;
import com.book.utils.UiHelper;
import com.BriraRio.xuetang.api.RequestManager;
import com.BriraRio.xuetang.constants.StudyMode;
import com.BriraRio.xuetang.data.Lesson;
import com.BriraRio.xuetang.data.StudentInfo;
import com.BriraRio.xuetang.data.XtUserDataControl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LessonLoader {
	private Context context;
	private RequestManager fetcher;
	private XtUserDataControl userData;
	private boolean loaded;
	private List<Lesson> lessons;
	private List<List<Lesson>> lessonGroups;
	private StudyMode type;
	private String message;
	private int status;

	public static interface LoadCallback {
		public void onLoaded(List<Lesson> lessons,
				List<List<Lesson>> lessonGroups, int status, String message);
	}

	/**
	 * Gives the suffix that load passes to fetchLessons for the loader's mode. A mode missing from
	 * the map passes null.
	 */
	private Map<StudyMode, String> suffixes = new HashMap<StudyMode, String>() {
		private static final long serialVersionUID = 3502975821689735808L;

		{
			this.put(StudyMode.PINYIN, "_spell");
			this.put(StudyMode.HANZI, "_chinese");
			this.put(StudyMode.READING, "_read");
			this.put(StudyMode.ACCUMULATE, "_daybyday");
		}
	};

	public LessonLoader(Context context, StudyMode type) {
		this.context = context;
		lessons = new ArrayList<Lesson>();
		lessonGroups = new ArrayList<List<Lesson>>();
		loaded = false;
		this.type = type;
		fetcher = new RequestManager(this.context, this.context);
		userData = new XtUserDataControl(this.context);
	}

	/**
	 * The loading indicator is shown before the request and dismissed inside the result callback,
	 * after onLoaded runs.
	 */
	public void load(final LoadCallback callback, boolean forceLoad,
			String token) {
		if (!loaded || forceLoad) {
			UiHelper.showDefaultLoading(context);
			// With no logged-in student the request uses -1 as the student id.
			StudentInfo student = userData.getLoginStudent();
			fetcher.fetchLessons(token, lessons, lessonGroups,
					student != null ? student.getStudent_id() : -1,
					suffixes.get(type), new BaseRequest.ResultCallback() {
						@Override
						public void onResult(int code, String msg) {
							// loaded becomes true whatever the code is, so a failed result is
							// replayed to later callers until forceLoad or clear.
							loaded = true;
							status = code;
							message = msg;
							if (callback != null) {
								callback.onLoaded(lessons, lessonGroups, code,
										msg);
							}
							UiHelper.dismissLoading();
						}
					});
		} else {
			if (callback != null) {
				callback.onLoaded(lessons, lessonGroups, status, message);
			}
		}
	}

	public List<Lesson> getLessons() {
		return lessons;
	}

	public List<List<Lesson>> getLessonGroups() {
		return lessonGroups;
	}

	/**
	 * lessons is never null after construction, so loaded is always reset here. status keeps its
	 * old value, while message becomes empty.
	 */
	public void clear() {
		if (lessons != null) {
			lessons.clear();
			loaded = false;
		}
		if (lessonGroups != null) {
			lessonGroups.clear();
		}
		message = "";
	}
}
