/*
 * Sends form-encoded POST uploads on background threads and reports their start, progress, result
 * and any server id to one listener on the main thread through a Handler. The uploads cover files,
 * profile icons, compositions, homework, homework answers and info posts. Except for publishText,
 * each upload registers a Bundle in TaskBundleStore and returns its task id, or -1 when given no
 * path. Multi-image uploads send a first request without a file, then one request per image, each
 * started from the previous response and carrying the id that response returned. All uploads of an
 * instance share one cancelled flag and an in-flight counter; deleteRecord and submitLessonStudent
 * call cancel first, then wait on the task's Bundle before sending a Volley request.
 */
package com.BriraRio.xuetang.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.daldaro.app.AppSettings;
import com.solvolix.net.RankRequest;
import com.solvolix.net.Urls;
import com.BriraRio.net.json.JsonUtils;
import com.BriraRio.net.config.NetworkConfig;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import android.text.TextUtils;
import com.book.utils.Base64Util;
import com.book.utils.Logger;
import com.BriraRio.xuetang.constants.CommonUtils;
import com.BriraRio.xuetang.constants.UserRole;
import com.BriraRio.xuetang.data.CompositionInfo;
import com.BriraRio.xuetang.data.Homework;
import com.BriraRio.xuetang.data.HomeworkResponse;
import com.BriraRio.xuetang.recorder.RecorderConfig;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadHelper {

    private Context context;
    /**
     * Receives every event. Each upload call overwrites it, so events from an upload still in
     * flight go to the listener of the most recent call.
     */
    private UploadHelper.UploadListener listener;
    /**
     * Bound to the main looper, so listener callbacks run on the UI thread even though postForm
     * and the response callbacks run on worker threads.
     */
    private Handler handler;

    private final String TAG = "UploadHelper";

    /**
     * MSG_SUCCESS and MSG_FAILURE carry the task id in arg1, and MSG_CANCEL carries it boxed in
     * obj. A task id of -1 means there is no TaskBundleStore entry.
     */
    private static final int MSG_START = 0x01;
    private static final int MSG_SUCCESS = 0x02;
    private static final int MSG_FAILURE = 0x03;
    private static final int MSG_PROGRESS = 0x04;
    private static final int MSG_CANCEL = 0x05;
    private static final int MSG_ID = 0x06;

    /**
     * Set by cancel and shared by every upload of this instance. The first worker or response
     * callback that sees it reports MSG_CANCEL and clears it; postForm also clears it on a non-200
     * reply and when the last in-flight request ends.
     */
    private boolean cancelled;

    /**
     * Number of postForm threads that have not yet finished; cancel raises the flag only while
     * this is above zero.
     */
    private final AtomicInteger activeUploads = new AtomicInteger(0);

    /**
     * Sent as the suffix form field next to every image encoded with CommonUtils.encodeImageFile.
     */
    private final String imageSuffix = "jpeg";

    /**
     * Its code goes out as the type form field in uploadInfoFile, so COMPOSITION is sent as 3.
     */
    public static enum InfoType {
        NONE(0), TEXT_ONLY(1), PIC(2), COMPOSITION(3);

        private final int code;

        private InfoType(int code) {
            this.code = code;
        }

        public int getCode() {
            return this.code;
        }
    }

    /**
     * A task Bundle's type holds one of these names, and deleteRecord uses it as the JSON key for
     * the stored id, so type homework_id with id 42 becomes {"homework_id":"42"}.
     */
    public static enum IdKind {
        none,
        homework_id,
        finished_id,
        composition_id,
        info_id;
    }

    public UploadHelper(Context context) {
        this.context = context;
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Events are dropped while no listener has been set; the field is read on each
                // message, so events go to whichever listener was set last.
                if (listener == null)
                    return;
                switch (msg.what) {
                    case MSG_START:
                        listener.onStart();
                        break;
                    case MSG_ID:
                        listener.onId((String) msg.obj);
                        break;
                    case MSG_SUCCESS:
                        // A success that arrives while a cancel is pending also drops the task's
                        // Bundle. An arg1 of -1 comes from publishText, which has no Bundle.
                        if (msg.arg1 != -1 && cancelled) {
                            try {
                                if (TaskBundleStore.getInstance().get(msg.arg1) != null)
                                    TaskBundleStore.getInstance().remove(msg.arg1);
                            } catch (Exception e) {
                            }
                        }
                        listener.onSuccess(msg.obj);
                        break;
                    case MSG_FAILURE:
                        // A failed task's Bundle is removed. arg2 carries the server status code,
                        // the HTTP status, or -100 for a local error.
                        if (msg.arg1 != -1)
                            TaskBundleStore.getInstance().remove(msg.arg1);
                        listener.onError(msg.arg2, (String) msg.obj);
                        break;
                    case MSG_PROGRESS:
                        // arg1 is the number of body bytes written so far and arg2 the total body
                        // length, both set by postForm.
                        listener.onProgress(msg.arg1, msg.arg2);
                        break;
                    case MSG_CANCEL:
                        // obj is the boxed task id. Marking the Bundle with cancel true is what
                        // ends the wait loops in deleteRecord and submitLessonStudent.
                        if (TaskBundleStore.getInstance().get((int) msg.obj) != null)
                            TaskBundleStore.getInstance().get((int) msg.obj).putBoolean("cancel", true);
                        listener.onCancel();
                        break;
                }
            }
        };
        cancelled = false;
    }

    /**
     * Success message for a task: arg1 is the task id, arg2 is unused at -1, and obj is the value
     * passed to onSuccess (a server id, an icon field or null).
     */
    private Message buildMessage(int id, Object obj) {
        return handler.obtainMessage(MSG_SUCCESS, id, -1, obj);
    }

    /**
     * Asks the server to delete what a task created. For an unknown task it reports 1 at once.
     * Otherwise it cancels uploads in flight and, on a new thread, waits for the record's id
     * before posting the delete. The callback gets 0 on a server response and 1 on any error.
     */
    public void deleteRecord(final int taskId, final RankRequest.RankCallback callback) {
        if (TaskBundleStore.getInstance().get(taskId) == null) {
            callback.onResult(1, "");
            return;
        }
        // Has an effect only while a request is in flight: the running upload then reports
        // MSG_CANCEL, and its handler marks the Bundle, which ends the wait below.
        cancel();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // wait until the upload reported an id or was cancelled, at most 50 rounds
                int timeout = 0;
                Bundle bundle = TaskBundleStore.getInstance().get(taskId);
                // Polls every 100 ms for at most 50 rounds, about five seconds. It stops once the
                // upload has stored a non-empty id, the Bundle is marked cancelled, or the Bundle
                // is gone. Re-reading the Bundle each round picks up changes made by the handler.
                while (bundle != null && TextUtils.isEmpty(bundle.getString("id"))
                        && !bundle.getBoolean("cancel", false)
                        && timeout != 50) {
                    try {
                        Thread.sleep(100);
                        timeout++;
                    } catch (InterruptedException e) {
                    }
                    bundle = TaskBundleStore.getInstance().get(taskId);
                }
                // The handler removes the Bundle after a failure or after a success while a cancel
                // was pending, so there is nothing left to delete.
                if (bundle == null) {
                    callback.onResult(1, "");
                    return;
                }
                JSONObject object = new JSONObject();
                try {
                    // Keyed by the IdKind name stored when the task was created. If the wait ran
                    // out before an id arrived, the id read here is null.
                    object.put(bundle.getString("type"), bundle.getString("id"));
                } catch (JSONException e) {
                    callback.onResult(1, e.getMessage());
                }
                JsonObjectRequest request = new JsonObjectRequest(ApiUrls.DELETE_RECORD_URL, object,
                        new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Only a server response removes the task, so after a failed delete the
                        // Bundle stays and the delete can be tried again.
                        TaskBundleStore.getInstance().remove(taskId);

                        callback.onResult(0, "");
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        callback.onResult(1, error.getMessage());
                    }
                });
                NetworkConfig.add(request, "");
            }
        }).start();
    }

    /**
     * Links a student to a lesson once an upload has been stopped. It reports 1 for an unknown
     * task or a lessonsId of -1. Otherwise it cancels uploads in flight, waits on a worker thread,
     * then posts student_id and lessons_id and removes the task on a server response.
     */
    public void submitLessonStudent(final int taskId, final int studentId, final int lessonsId,
            final RankRequest.RankCallback callback) {
        if (TaskBundleStore.getInstance().get(taskId) == null || lessonsId == -1) {
            callback.onResult(1, "");
            return;
        }
        cancel();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // wait until the upload was cancelled, at most 50 rounds
                int timeout = 0;
                Bundle bundle = TaskBundleStore.getInstance().get(taskId);
                // Unlike deleteRecord, this waits only for the cancel mark that the handler sets
                // on MSG_CANCEL. With nothing in flight no mark arrives and the loop ends after
                // about five seconds. The request is sent whether or not the Bundle still exists.
                while (bundle != null && !bundle.getBoolean("cancel", false)
                        && timeout != 50) {
                    try {
                        Thread.sleep(100);
                        timeout++;
                    } catch (InterruptedException e) {
                    }
                    bundle = TaskBundleStore.getInstance().get(taskId);
                }
                JSONObject object = new JSONObject();
                try {
                    object.put("student_id", studentId);
                    object.put("lessons_id", lessonsId);
                } catch (JSONException e) {
                    callback.onResult(1, e.getMessage());
                }
                JsonObjectRequest request = new JsonObjectRequest(ApiUrls.SUBMIT_LESSON_URL, object,
                        new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        TaskBundleStore.getInstance().remove(taskId);

                        callback.onResult(0, "");
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        callback.onResult(1, error.getMessage());
                    }
                });
                NetworkConfig.add(request, "");
            }
        }).start();
    }

    /**
     * Uploads the file at filePath and returns its task id, or -1 without registering anything
     * when the path is null.
     */
    public int uploadFile(String filePath, String student_id, String lesson_Id, UploadHelper.UploadListener listener) {
        int taskId = -1;
        if (filePath == null)
            return taskId;
        Bundle bundle = new Bundle();
        taskId = TaskBundleStore.getInstance().add(bundle);
        File file = new File(filePath);
        startFileUpload(taskId, file, student_id, lesson_Id, listener);
        return taskId;
    }

    /**
     * Base64-encodes the whole file in memory and posts it with the student and lesson ids and the
     * extension from RecorderConfig. A statuscode of 0 means success with a null result; any other
     * value is passed to onError as the code.
     */
    private boolean startFileUpload(final int taskId, File file, String student_id, String lesson_Id, UploadListener listener) {
        String base64Data = CommonUtils.encodeFileToBase64(file);
        // When encoding yields null, this returns before the listener is set or any request is
        // made, so no event reaches the listener for this task.
        if (base64Data == null) {
            return false;
        }

        this.listener = listener;
        HashMap<String, String> var = new HashMap<String, String>();
        var.put("student_id", student_id);
        var.put("lessons_id", lesson_Id);
        var.put("file", base64Data);
        var.put("suffix", RecorderConfig.getFileExtension());
        postForm(taskId, ApiUrls.UPLOAD_FILE_URL, var, new ResponseCallback() {
            @Override
            public void onResponse(String response) {
                String statusCode = null;
                String errorMessage = null;
                try {
                    JSONObject object = new JSONObject(response);
                    statusCode = JsonUtils.getField(object, "statuscode");
                    errorMessage = JsonUtils.getField(object, "error");

                    // Runs on the postForm worker thread. A cancel raised while the reply was
                    // being handled is reported instead of the result, even though the server
                    // already accepted the upload.
                    if (cancelled) {
                        handler.sendMessage(handler.obtainMessage(MSG_CANCEL, taskId));
                        cancelled = false;
                    } else if (statusCode != null && statusCode.equals("0")) {
                        handler.sendMessage(buildMessage(taskId, null));
                    } else {
                        // A non-zero or missing statuscode is turned into the onError code by
                        // CommonUtils.toInt, with the server's error text as the message.
                        handler.sendMessage(handler.obtainMessage(MSG_FAILURE, taskId, CommonUtils.toInt(statusCode), errorMessage));
                    }
                } catch (JSONException e) {
                    Logger.e(TAG, e.toString());

                    // A reply body that is not JSON is reported with the local code -100.
                    handler.sendMessage(handler.obtainMessage(MSG_FAILURE, taskId, -100, "上传失败，请重新上传"));
                }
            }
        });
        return true;
    }

    /**
     * Uploads a profile icon for a user of the given role and returns the task id, or -1 when the
     * path is empty. If the image can't be encoded, the request still goes out without file and
     * suffix. On success the listener gets the ico field of the reply.
     */
    public int uploadUserIcon(UserRole userRole, final int id, String iconFilePath, UploadHelper.UploadListener listener) {
        int taskId = -1;
        if (TextUtils.isEmpty(iconFilePath))
            return taskId;
        Bundle bundle = new Bundle();
        taskId = TaskBundleStore.getInstance().add(bundle);
        String base64Data = CommonUtils.encodeImageFile(new File(iconFilePath));
        this.listener = listener;
        HashMap<String, String> var = new HashMap<String, String>();
        var.put("identity", "" + userRole.getValue());
        var.put("user_id", "" + id);
        if (base64Data != null) {
            var.put("file", base64Data);
            var.put("suffix", imageSuffix);
        }
        final int finalTaskId = taskId;
        postForm(taskId, ApiUrls.USER_ICON_URL, var, new ResponseCallback() {
            @Override
            public void onResponse(String response) {
                String statusCode = null;
                String errorMessage = null;
                try {
                    JSONObject object = new JSONObject(response);
                    statusCode = JsonUtils.getField(object, "statuscode");
                    errorMessage = JsonUtils.getField(object, "error");
                    final String userIcon = JsonUtils.getField(object, "ico");

                    // On success an empty id is written. deleteRecord's wait loop treats an empty
                    // id the same as no id yet.
                    if (statusCode != null && statusCode.equals("0"))
                        TaskBundleStore.getInstance().get(finalTaskId).putString("id", "");
                    if (cancelled) {
                        handler.sendMessage(handler.obtainMessage(MSG_CANCEL, finalTaskId));
                        cancelled = false;
                    } else if (statusCode != null && statusCode.equals("0")) {
                        handler.sendMessage(buildMessage(finalTaskId, userIcon));
                    } else {
                        handler.sendMessage(handler.obtainMessage(MSG_FAILURE, finalTaskId,
                                CommonUtils.toInt(statusCode), errorMessage));
                    }
                } catch (JSONException e) {
                    Logger.e(TAG, e.toString());

                    handler.sendMessage(handler.obtainMessage(MSG_FAILURE, finalTaskId, -100, "上传失败，请重新上传"));
                }
            }
        });
        return taskId;
    }

    /**
     * Posts the user's password and headdress, plus an optional new icon, to the user info
     * endpoint. The ico and suffix fields are added only for a non-empty path, and the listener
     * receives the user_ico field of the reply on success.
     */
    public int updateProfile(String userIconPath, int userId, String password, String headdress,
                             UploadListener listener) {
        String userIcon = null;
        Bundle bundle = new Bundle();
        final int taskId = TaskBundleStore.getInstance().add(bundle);
        if (!TextUtils.isEmpty(userIconPath))
            userIcon = CommonUtils.encodeImageFile(new File(userIconPath));
        this.listener = listener;
        HashMap<String, String> var = new HashMap<String, String>();
        if (!TextUtils.isEmpty(userIconPath)) {
            var.put("ico", userIcon);
            var.put("suffix", imageSuffix);
        }
        var.put("user_id", String.valueOf(userId));
        var.put("password", password);
        var.put("headdress", headdress);
        postForm(taskId, Urls.USER_INFO_URL, var, new ResponseCallback() {
            @Override
            public void onResponse(String response) {
                String statusCode = null;
                String errorMessage = null;
                try {
                    JSONObject object = new JSONObject(response);
                    statusCode = JsonUtils.getField(object, "statuscode");
                    errorMessage = JsonUtils.getField(object, "error");
                    String userIcon = JsonUtils.getField(object, "user_ico");

                    if (statusCode != null && statusCode.equals("0"))
                        TaskBundleStore.getInstance().get(taskId).putString("id", "");
                    if (cancelled) {
                        handler.sendMessage(handler.obtainMessage(MSG_CANCEL, taskId));
                        cancelled = false;
                    } else if (statusCode != null && statusCode.equals("0")) {
                        handler.sendMessage(buildMessage(taskId, userIcon));
                    } else {
                        handler.sendMessage(handler.obtainMessage(MSG_FAILURE, taskId,
                                CommonUtils.toInt(statusCode), errorMessage));
                    }
                } catch (JSONException e) {
                    Logger.e(TAG, e.toString());

                    handler.sendMessage(handler.obtainMessage(MSG_FAILURE, taskId, -100,
                            "上传失败，请重新上传"));
                }

            }
        });
        return taskId;
    }

    /**
     * Creates a composition, then attaches its pictures one request at a time. The id is reset to
     * -1 so the first request carries no composition_id and the server makes a new record. The
     * type stored in the Bundle lets deleteRecord remove that record later.
     */
    public int uploadComposition(int studentId, CompositionInfo compositionInfo, UploadHelper.UploadListener listener) {
        compositionInfo.setId(-1);
        Bundle bundle = new Bundle();
        bundle.putString("type", IdKind.composition_id.toString());
        int taskId = TaskBundleStore.getInstance().add(bundle);
        uploadCompositionImage(taskId, studentId, compositionInfo, -1, listener);
        return taskId;
    }

    /**
     * One step of the chain. Index -1 sends only student_id and title, and each later index adds
     * picture imageIndex. With two pictures the steps run for indices -1, 0 and 1, and success is
     * reported after index 1; with no pictures the first reply finishes the task.
     */
    private boolean uploadCompositionImage(final int taskId, final int student_id,
                                           final CompositionInfo compositionInfo, final int imageIndex, final UploadListener listener) {
        String base64Data = null;
        if (imageIndex >= 0 && compositionInfo.getPicture_url() != null
                && compositionInfo.getPicture_url().size() > imageIndex
                && compositionInfo.getPicture_url().get(imageIndex) != null)
            base64Data = CommonUtils.encodeImageFile(new File(compositionInfo.getPicture_url()
                    .get(imageIndex)));
        this.listener = listener;
        HashMap<String, String> var = new HashMap<String, String>();
        // From the second request on, the id saved from the first reply ties each picture to the
        // same composition.
        if (compositionInfo.getId() != -1)
            var.put("composition_id", "" + compositionInfo.getId());
        var.put("student_id", "" + student_id);
        var.put("title", compositionInfo.getTitle());
        if (base64Data != null) {
            var.put("file", base64Data);
            var.put("suffix", imageSuffix);
        }
        var.put("type", "_image");
        postForm(taskId, ApiUrls.COMPOSITION_URL, var, new ResponseCallback() {
            @Override
            public void onResponse(String response) {
                String statusCode = null, errorMessage = "";
                String compositionId = "";
                try {
                    JSONObject object = new JSONObject(response);
                    statusCode = JsonUtils.getField(object, "statuscode");
                    errorMessage = JsonUtils.getField(object, "error");
                    compositionId = JsonUtils.getField(object, "composition_id");

                    // Whenever a step returns an id, it is stored in the Bundle and sent to onId
                    // before the cancel check, so deleteRecord can still find it after a cancel.
                    if (statusCode != null && statusCode.equals("0") && !TextUtils.isEmpty(compositionId)) {
                        TaskBundleStore.getInstance().get(taskId).putString("id", compositionId);
                        handler.sendMessage(handler.obtainMessage(MSG_ID, compositionId));
                    }
                    if (cancelled) {
                        handler.sendMessage(handler.obtainMessage(MSG_CANCEL, taskId));
                        cancelled = false;
                    } else if (statusCode != null && statusCode.equals("0")) {
                        List<String> list = compositionInfo.getPicture_url();
                        // The last step reports the composition_id from its own reply as the
                        // success result.
                        if (list == null || list.size() == 0 || imageIndex == list.size() - 1) {
                            handler.sendMessage(buildMessage(taskId, compositionId));
                        } else {
                            // Set only while the id is still -1, so the first reply's id is kept
                            // for the rest of the chain.
                            if (compositionInfo.getId() == -1)
                                compositionInfo.setId(CommonUtils.toInt(compositionId));
                            uploadCompositionImage(taskId, student_id, compositionInfo, imageIndex + 1,
                                    listener);
                        }
                    } else {
                        handler.sendMessage(handler.obtainMessage(MSG_FAILURE, taskId,
                                CommonUtils.toInt(statusCode), errorMessage));
                    }
                } catch (JSONException e) {
                    Logger.e(TAG, e.toString());

                    handler.sendMessage(handler.obtainMessage(MSG_FAILURE, taskId, -100, "上传失败，请重新上传"));
                }
            }
        });
        return true;

    }

    /**
     * Posts a text-only composition built from the params fields, under task id -1. No Bundle is
     * registered, so deleteRecord can't remove it, and the handler skips store cleanup for its
     * success and failure. It always returns true.
     */
    public boolean publishText(Map<String, String> params,
                               UploadHelper.UploadListener listener) {
        HashMap<String, String> var = new HashMap<String, String>();
        this.listener = listener;
        var.put("student_id", params.get("student_id"));
        var.put("text", params.get("text"));
        var.put("title", params.get("title"));
        var.put("type", params.get("type"));
        postForm(-1, ApiUrls.COMPOSITION_URL, var, new ResponseCallback() {
            @Override
            public void onResponse(String response) {
                String statusCode = null;
                String errorMessage = null;
                try {
                    JSONObject object = new JSONObject(response);
                    statusCode = JsonUtils.getField(object, "statuscode");
                    errorMessage = JsonUtils.getField(object, "error");

                    if (cancelled) {
                        handler.sendMessage(handler.obtainMessage(MSG_CANCEL, -1));
                        cancelled = false;
                    } else if (statusCode != null && statusCode.equals("0")) {
                        handler.sendMessage(buildMessage(-1, null));
                    } else {
                        handler.sendMessage(handler.obtainMessage(MSG_FAILURE, -1,
                                CommonUtils.toInt(statusCode), errorMessage));
                    }
                } catch (JSONException e) {
                    Logger.e(TAG, e.toString());

                    handler.sendMessage(handler.obtainMessage(MSG_FAILURE, -1, -100, "上传失败，请重新上传"));
                }

            }
        });
        return true;
    }

    /**
     * Creates a homework and uploads its images in sequence, in the same way as uploadComposition.
     * The Bundle type homework_id lets deleteRecord remove it.
     */
    public synchronized int uploadHomework(Homework homework, final UploadHelper.UploadListener listener) {
        Bundle bundle = new Bundle();
        bundle.putString("type", IdKind.homework_id.toString());
        int taskId = TaskBundleStore.getInstance().add(bundle);
        uploadHomeworkImage(taskId, null, homework, -1, listener);
        return taskId;
    }

    private synchronized boolean uploadHomeworkImage(final int taskId, final String homeworkId,
                                                     final Homework homework, final int imageIndex, final UploadListener listener) {
        String base64Data = null;
        // Index -1 marks the first request, which has no image. Later indices come from the chain,
        // which stops at list.size() - 1.
        if (imageIndex != -1 && homework.getImages() != null
                && homework.getImages().get(imageIndex) != null)
            base64Data = CommonUtils.encodeImageFile(new File(homework.getImages()
                    .get(imageIndex)));
        this.listener = listener;
        HashMap<String, String> var = new HashMap<String, String>();
        // Later requests name the homework created by the first request, so their images join it.
        if (homeworkId != null)
            var.put("homework_id", "" + homeworkId);
        String classIds = homework.formatClassedIdForServer();
        if (classIds != null)
            var.put("class_id", classIds);
        var.put("teacher_id", "" + homework.getTeacherId());
        var.put("title", homework.getName());
        var.put("text", homework.getContent());
        var.put("online_submission", "" + homework.getSubmission());
        if (base64Data != null) {
            var.put("file", base64Data);
            var.put("suffix", imageSuffix);
        }
        postForm(taskId, ApiUrls.HOMEWORK_URL, var, new ResponseCallback() {
            @Override
            public void onResponse(String response) {
                String statusCode = null, errorMessage = "";
                String hid = "";
                try {
                    JSONObject object = new JSONObject(response);
                    statusCode = JsonUtils.getField(object, "statuscode");
                    errorMessage = JsonUtils.getField(object, "error");
                    hid = JsonUtils.getField(object, "homework_id");

                    if (statusCode != null && statusCode.equals("0") && !TextUtils.isEmpty(hid)) {
                        TaskBundleStore.getInstance().get(taskId).putString("id", hid);
                        handler.sendMessage(handler.obtainMessage(MSG_ID, hid));
                    }

                    // When the reply gives a null homework_id, the id passed into this step is
                    // reused for the next request and for the result.
                    if (hid == null)
                        hid = homeworkId;
                    if (cancelled) {
                        handler.sendMessage(handler.obtainMessage(MSG_CANCEL, taskId));
                        cancelled = false;
                    } else if (statusCode != null && statusCode.equals("0")) {
                        List<String> list = homework.getImages();
                        if (list == null || list.size() == 0 || imageIndex == list.size() - 1) {
                            handler.sendMessage(buildMessage(taskId, hid));
                        } else {
                            uploadHomeworkImage(taskId, hid, homework, imageIndex + 1, listener);
                        }
                    } else {
                        handler.sendMessage(handler.obtainMessage(MSG_FAILURE, taskId,
                                CommonUtils.toInt(statusCode), errorMessage));
                    }
                } catch (JSONException e) {
                    Logger.e(TAG, e.toString());

                    handler.sendMessage(handler.obtainMessage(MSG_FAILURE, taskId, -100, "消息发布失败，请重新发布"));
                }

            }
        });
        return true;
    }

    /**
     * Submits a student's answer to a homework with optional text, a linked composition or tape
     * id, and images sent one per request. The Bundle type finished_id lets deleteRecord remove
     * it.
     */
    public synchronized int uploadHomeworkResponse(int homeworkId, int studentId,
                                                   HomeworkResponse homeworkResponse, String compositionId, String tapesId, final UploadHelper.UploadListener listener) {
        Bundle bundle = new Bundle();
        bundle.putString("type", IdKind.finished_id.toString());
        int taskId = TaskBundleStore.getInstance().add(bundle);
        uploadHomeworkResponseImage(taskId, -1, homeworkId, studentId, homeworkResponse,
                compositionId, tapesId, -1, listener);
        return taskId;
    }

    /**
     * Same chain as the homework upload, keyed by finished_id: the first request creates the
     * answer, and each later request sends finished_id with one image.
     */
    private synchronized boolean uploadHomeworkResponseImage(final int taskId, final int finishedId,
                                                             final int homeworkId, final int studentId,
                                                             final HomeworkResponse homeworkResponse, final String compositionId, final String tapesId,
                                                             final int imageIndex, final UploadListener listener) {
        String base64Data = null;
        if (homeworkResponse.getImages() != null && imageIndex >= 0
                && homeworkResponse.getImages().size() > imageIndex
                && homeworkResponse.getImages().get(imageIndex) != null)
            base64Data = CommonUtils.encodeImageFile(new File(homeworkResponse.getImages()
                    .get(imageIndex)));
        this.listener = listener;
        HashMap<String, String> var = new HashMap<String, String>();
        if (finishedId != -1)
            var.put("finished_id", "" + finishedId);
        var.put("homework_id", "" + homeworkId);
        var.put("student_id", "" + studentId);
        if (homeworkResponse.getText() != null && !TextUtils.isEmpty(homeworkResponse.getText()))
            var.put("text", homeworkResponse.getText());
        if (!TextUtils.isEmpty(compositionId))
            var.put("composition_id", compositionId);
        if (!TextUtils.isEmpty(tapesId))
            var.put("tapes_id", tapesId);
        if (base64Data != null)
            var.put("file", base64Data);
        // suffix is sent on every request, including the ones without a file.
        var.put("suffix", imageSuffix);
        postForm(taskId, ApiUrls.HOMEWORK_RESPONSE_URL, var, new ResponseCallback() {
            @Override
            public void onResponse(String response) {
                String statusCode = null, errorMessage = "";
                int fid = -1;
                try {
                    JSONObject object = new JSONObject(response);
                    statusCode = JsonUtils.getField(object, "statuscode");
                    errorMessage = JsonUtils.getField(object, "error");
                    // The reply's finished_id is read as an int, and -1 is treated as no id. In
                    // that case the id from the previous step is carried forward.
                    fid = CommonUtils.toInt(JsonUtils.getField(object, "finished_id"));

                    if (statusCode != null && statusCode.equals("0") && fid != -1) {
                        TaskBundleStore.getInstance().get(taskId).putString("id", fid + "");
                        handler.sendMessage(handler.obtainMessage(MSG_ID, "" + fid));
                    }

                    if (fid == -1)
                        fid = finishedId;
                    if (cancelled) {
                        handler.sendMessage(handler.obtainMessage(MSG_CANCEL, taskId));
                        cancelled = false;
                    } else if (statusCode != null && statusCode.equals("0")) {
                        List<String> list = homeworkResponse.getImages();
                        if (list == null || list.size() == 0 || imageIndex == list.size() - 1) {
                            handler.sendMessage(buildMessage(taskId, fid));
                        } else {
                            uploadHomeworkResponseImage(taskId, fid, homeworkId, studentId,
                                    homeworkResponse, compositionId, tapesId, imageIndex + 1, listener);
                        }
                    } else {
                        handler.sendMessage(handler.obtainMessage(MSG_FAILURE, taskId,
                                CommonUtils.toInt(statusCode), errorMessage));
                    }
                } catch (JSONException e) {
                    Logger.e(TAG, e.toString());

                    handler.sendMessage(handler.obtainMessage(MSG_FAILURE, taskId, -100, "上传失败，请重新上传"));
                }

            }
        });
        return true;
    }

    /**
     * Posts an info item of the given type with optional content, composition id and files,
     * sending one file per request after the first. The Bundle type info_id lets deleteRecord
     * remove it.
     */
    public synchronized int uploadInfo(UserRole userRole, int userId, InfoType infoType,
                                       String compositionId, String content, String[] files, final UploadHelper.UploadListener listener) {
        Bundle bundle = new Bundle();
        bundle.putString("type", IdKind.info_id.toString());
        int taskId = TaskBundleStore.getInstance().add(bundle);
        uploadInfoFile(taskId, -1, userRole, userId, infoType, compositionId, content, files, -1,
                listener);
        return taskId;
    }

    /**
     * Shares a composition as a student info item of type COMPOSITION with no content and no
     * files, so the chain is a single request.
     */
    public synchronized int uploadInfoOfType(int userId, String compositionId, final UploadHelper.UploadListener listener) {
        Bundle bundle = new Bundle();
        bundle.putString("type", IdKind.info_id.toString());
        int taskId = TaskBundleStore.getInstance().add(bundle);
        uploadInfoFile(taskId, -1, UserRole.STUDENT, userId, InfoType.COMPOSITION, compositionId, null, null, -1,
                listener);
        return taskId;
    }

    private synchronized boolean uploadInfoFile(final int taskId, final int infoId,
                                                final UserRole userRole, final int id, final InfoType infoType,
                                                final String compositionId, final String content, final String[] files, final int fileIndex,
                                                final UploadListener listener) {
        String base64Data = null;
        if (files != null && fileIndex >= 0
                && files.length > fileIndex
                && files[fileIndex] != null)
            base64Data = CommonUtils.encodeImageFile(new File(files[fileIndex]));
        this.listener = listener;
        HashMap<String, String> var = new HashMap<String, String>();
        if (infoId != -1)
            var.put("info_id", "" + infoId);
        var.put("identity", "" + userRole.getValue());
        var.put("user_id", "" + id);
        var.put("type", "" + infoType.getCode());
        // Content is Base64-encoded before the whole form is URL-encoded.
        if (!TextUtils.isEmpty(content))
            var.put("content", Base64Util.encodeBase64(content));
        if (!TextUtils.isEmpty(compositionId))
            var.put("composition_id", compositionId);
        if (base64Data != null)
            var.put("file", base64Data);
        var.put("suffix", imageSuffix);
        postForm(taskId, ApiUrls.INFO_URL, var, new ResponseCallback() {
            @Override
            public void onResponse(String response) {
                String statusCode = null, errorMessage = "";
                int fid = -1;
                try {
                    JSONObject object = new JSONObject(response);
                    statusCode = JsonUtils.getField(object, "statuscode");
                    errorMessage = JsonUtils.getField(object, "error");
                    // The created item's id comes back as community_id and is sent as info_id with
                    // the next file.
                    fid = CommonUtils.toInt(JsonUtils.getField(object, "community_id"));

                    if (statusCode != null && statusCode.equals("0") && fid != -1) {
                        TaskBundleStore.getInstance().get(taskId).putString("id", fid + "");
                        handler.sendMessage(handler.obtainMessage(MSG_ID, "" + fid));
                    }

                    if (fid == -1)
                        fid = infoId;
                    if (cancelled) {
                        handler.sendMessage(handler.obtainMessage(MSG_CANCEL, taskId));
                        cancelled = false;
                    } else if (statusCode != null && statusCode.equals("0")) {
                        // With three files the chain runs for indices -1, 0, 1 and 2, four
                        // requests in all, and reports the last id.
                        if (files == null || files.length == 0 || fileIndex == files.length - 1) {
                            handler.sendMessage(buildMessage(taskId, fid));
                        } else {
                            uploadInfoFile(taskId, fid, userRole, id,
                                    infoType, compositionId, content, files, fileIndex + 1,
                                    listener);
                        }
                    } else {
                        handler.sendMessage(handler.obtainMessage(MSG_FAILURE, taskId,
                                CommonUtils.toInt(statusCode), errorMessage));
                    }
                } catch (JSONException e) {
                    Logger.e(TAG, e.toString());

                    handler.sendMessage(handler.obtainMessage(MSG_FAILURE, taskId, -100, "上传失败，请重新上传"));
                }

            }
        });
        return true;
    }

    /**
     * Raises the flag only while a request is in flight, so a cancel with nothing running can't
     * stop the next upload. The flag is not tied to a task: it stops whichever request checks it
     * first.
     */
    public void cancel() {
        if (activeUploads.get() > 0)
            cancelled = true;
    }

    /**
     * Builds the x-www-form-urlencoded body. Each key and value is URL-encoded as UTF-8 and joined
     * as key=value with &, in HashMap order, so {a: "1", b: "x y"} gives a=1&b=x+y or b=x+y&a=1.
     */
    private byte[] encodeForm(HashMap<String, String> keyValue) {
        StringBuilder sb = new StringBuilder();
        Iterator<Map.Entry<String, String>> it = keyValue.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, String> entry = it.next();
            try {
                sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append("=")
                        .append(URLEncoder.encode(entry.getValue(), "UTF-8")).append("&");
            } catch (UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
        // Drops the trailing &. The map is never empty here because postForm adds its fixed fields
        // first.
        sb.deleteCharAt(sb.length() - 1);
        // URL-encoded text is pure ASCII, so the default charset gives the same bytes as UTF-8.
        return sb.toString().getBytes();
    }

    /**
     * Runs one POST on a new thread and passes the body of a 200 or 206 reply to callback on that
     * thread. Every other outcome goes straight to the handler as MSG_FAILURE or MSG_CANCEL.
     * keyValue itself gains the fixed client fields.
     */
    private void postForm(final int taskId, final String url,
                          final HashMap<String, String> keyValue, final ResponseCallback callback) {
        // Counted before the thread starts, so a cancel right after an upload call still takes
        // effect. A chained step calls postForm from inside the callback, so the next request is
        // counted before this one's finally decrements, keeping the count above zero across a
        // whole chain.
        activeUploads.incrementAndGet();
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection urlConnection = null;
                BufferedReader br = null;
                DataOutputStream dos = null;
                InputStream is = null;
                OutputStream fos = null;
                String result = "";
                try {
                    // Cancellation is checked before starting, after opening the output stream,
                    // before each chunk, after the body is written and after the reply is read.
                    // Each check reports MSG_CANCEL for this task, clears the flag and stops.
                    if (cancelled) {
                        handler.sendMessage(handler.obtainMessage(MSG_CANCEL, taskId));
                        cancelled = false;
                        return;
                    }
                    handler.sendMessage(handler.obtainMessage(MSG_START));
                    // Fixed fields added to every request; they overwrite any caller values under
                    // the same keys.
                    keyValue.put("format", "json");
                    keyValue.put("platform", "android");
                    keyValue.put("category", "8");
                    keyValue.put("client", "neuchild");
                    keyValue.put("version", AppSettings.getInstance().getVersion());

                    URL urlObj = new URL(url);
                    urlConnection = (HttpURLConnection) urlObj.openConnection();
                    urlConnection.setDoInput(true); // 允许输入流，即允许下载

                    urlConnection.setDoOutput(true); // 允许输出流，即允许上传
                    urlConnection.setRequestMethod("POST"); // Post请求
                    urlConnection.setUseCaches(false);
                    // Redirects are not followed, so a 3xx reply falls into the non-200 branch and
                    // is reported with its HTTP code.
                    urlConnection.setInstanceFollowRedirects(false);
                    urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    // Connect and read each time out after 20 seconds, which raises an exception
                    // reported as code -100.
                    urlConnection.setReadTimeout(20000);
                    urlConnection.setConnectTimeout(20000);
                    byte[] data = encodeForm(keyValue);
                    ByteArrayInputStream bais = new ByteArrayInputStream(data);
                    // Fixed-length streaming passes the body on as it is written instead of
                    // buffering it whole, so progress follows the bytes handed to the connection.
                    urlConnection.setFixedLengthStreamingMode(data.length);
                    fos = urlConnection.getOutputStream();
                    dos = new DataOutputStream(fos);

                    if (cancelled) {
                        handler.sendMessage(handler.obtainMessage(MSG_CANCEL, taskId));
                        cancelled = false;
                        return;
                    }
                    int count = 0;
                    long currentSize = 0, totalSize = data.length;
                    byte[] temp = new byte[1024];
                    // Writes in 1024-byte chunks and sends progress after each one, so a 2500-byte
                    // body reports 1024, 2048 and 2500 out of 2500.
                    while ((count = bais.read(temp)) != -1) {
                        if (cancelled) {
                            handler.sendMessage(handler.obtainMessage(MSG_CANCEL, taskId));
                            cancelled = false;
                            return;
                        }
                        dos.write(temp, 0, count);
                        currentSize += count;
                        // Sizes are cast to int to fit the message arguments; onProgress receives
                        // them as longs.
                        handler.sendMessage(handler.obtainMessage(MSG_PROGRESS, (int) currentSize,
                                (int) totalSize));
                    }

                    if (cancelled) {
                        handler.sendMessage(handler.obtainMessage(MSG_CANCEL, taskId));
                        cancelled = false;
                        return;
                    }

                    // getResponseCode blocks until the reply headers arrive; 206 is accepted the
                    // same as 200.
                    if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK
                            || urlConnection.getResponseCode() == HttpURLConnection.HTTP_PARTIAL) {
                        is = urlConnection.getInputStream();
                        br = new BufferedReader(new InputStreamReader(is));
                        StringBuilder sb = new StringBuilder();
                        String c;
                        // readLine strips line breaks, so a multi-line body is joined into one
                        // line before the callback parses it as JSON.
                        while ((c = br.readLine()) != null) {
                            sb.append(c);
                        }
                        result = sb.toString();

                        if (cancelled) {
                            handler.sendMessage(handler.obtainMessage(MSG_CANCEL, taskId));
                            cancelled = false;
                            return;
                        }
                        // The callback runs inside this try, so an exception thrown from it is
                        // reported as failure -100.
                        if (callback != null)
                            callback.onResponse(result);
                    } else {
                        // Any other HTTP status becomes the error code with a network-failure
                        // message, and a pending cancel is cleared.
                        handler.sendMessage(handler.obtainMessage(MSG_FAILURE, taskId,
                                urlConnection.getResponseCode(), "网络连接失败"));
                        cancelled = false;
                    }

                } catch (Exception e) {
                    Logger.e(TAG, e.toString());

                    // Any exception, including timeouts and I/O errors, is reported as code -100
                    // with the retry message.
                    handler.sendMessage(handler.obtainMessage(MSG_FAILURE, taskId, -100, "上传失败，请重新上传"));
                } finally {
                    // Clearing the flag when the last request ends keeps a cancel from carrying
                    // over to uploads started afterwards.
                    if (activeUploads.decrementAndGet() == 0)
                        cancelled = false;
                    // Errors while closing are ignored, since the outcome has already been sent to
                    // the handler.
                    try {
                        if (urlConnection != null)
                            urlConnection.disconnect();
                        if (fos != null)
                            fos.close();
                        if (dos != null)
                            dos.flush();
                        if (dos != null)
                            dos.close();
                        if (is != null)
                            is.close();
                        if (br != null)
                            br.close();
                    } catch (Exception e) {
                    }
                }
            }
        }).start();
    }

    /**
     * Receives the raw reply body on the postForm worker thread.
     */
    private static interface ResponseCallback {
        public void onResponse(String response);
    }

    /**
     * Every method is called on the main thread through handler.
     */
    public static interface UploadListener {
        public void onStart();

        public void onError(int code, String error);

        /**
         * Counts the bytes of the current request body, which includes the form fields. The count
         * starts again for each request in a chain.
         */
        public void onProgress(long currentSize, long totalSize);

        public void onSuccess(Object result);

        public void onCancel();

        public void onId(String id);
    }

}
