/*
 * Records a student reading one lesson aloud, plays back either the local recording or the
 * uploaded one, and uploads, deletes or shares it, with optional background music during
 * recording. onCreate reads the lesson id and logged-in student, builds the recorder, player and
 * upload helpers, and requests the uploaded record. onActionBarReady stores the views that
 * initViews then wires up. RecordingSession reports progress as messages to recordHandler, which
 * drive the timer, waveform animation and button visibility. A single AudioPlayer is shared by the
 * local file and the uploaded URL, and the chosen music is kept as an index in SharedPreferences.
 */
package com.BriraRio.xuetang.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.BriraRio.R;
import com.book.customerview.CircleImageView;
import com.BriraRio.callback.BaseRequest;
import com.solvolix.net.RankRequest;
import com.book.utils.AnalyticsUtils;
import com.book.utils.AppUtils;
import com.book.utils.ImageLoader2;
import com.book.utils.ShareHelper;
import com.book.utils.ToastUtils;
import com.book.utils.UiHelper;
import com.BriraRio.xuetang.api.RequestManager;
import com.BriraRio.xuetang.api.UploadHelper;
import com.BriraRio.xuetang.audio.AudioPlayer;
import com.BriraRio.xuetang.audio.TimeFormatter;
import com.BriraRio.xuetang.constants.CommonUtils;
import com.BriraRio.xuetang.constants.RecordShareProvider;
import com.BriraRio.xuetang.constants.SharePopup;
import com.BriraRio.xuetang.data.Record;
import com.BriraRio.xuetang.data.StudentInfo;
import com.BriraRio.xuetang.data.XtUserDataControl;
import com.BriraRio.xuetang.fragment.ConfirmationDialog2;
import com.BriraRio.xuetang.fragment.UploadingDialog;
import com.BriraRio.xuetang.recorder.RecorderConfig;
import com.BriraRio.xuetang.recorder.RecordingSession;
import com.BriraRio.xuetang.recorder.WeakHandler;
import com.BriraRio.xuetang.view.actionbar.ActionBarStyles;
import com.kongyu.project.ApkEditorLoader;

import java.util.HashMap;
import java.util.Map;

/**
 * 录音界面，支持录音和音频重放
 *
 */
public class RecordingActivity extends BaseActivity implements View.OnClickListener {

    //录音按钮
    private ImageButton recordButton;
    //播放获取背景音乐按钮
    private ImageButton musicButton;
    //上传按钮
    private ImageButton uploadButton;
    //删除按钮
    private ImageButton deleteButton;
    //重录按钮
    private ImageButton reRecordButton;
    //底部的播放按钮
    private ImageButton bottomPlaybackButton;
    //已上传录音的播放按钮
    private ImageButton playbackButton;
    //录音波形图
    private ImageView waveformImageView;
    //底部录音播放进度
    private SeekBar playbackSeekBar;
    //录音计时和播放时间
    private TextView chronometerTextView;
    //录音能播放和分享时显示的布局
    private RelativeLayout resultLayout;
    //分享按钮
    private ImageButton shareButton;
    //头像
    private CircleImageView avatarImageView;
    //用户名字
    private TextView userNameTextView;
    //录音标题
    private TextView resultTitleTextView;
    //录音日期
    private TextView resultDateTextView;
    //已上传录音的播放进度
    private SeekBar resultSeekBar;


    //录音中波形动画
    private AnimationDrawable waveformAnimation;
    //选择背景音乐界面
    private RelativeLayout bgMusicBottomBar;
    //选择背景音乐的确定按钮
    private ImageButton bgMusicConfirmButton;
    //选择背景音乐列表
    private RecyclerView bgMusicRecyclerView;
    //选择背景音乐适配器
    private MusicAdapter musicAdapter;
    //分享弹窗
    private SharePopup sharePopup;


    //播放背景音乐
    private MediaPlayer bgMusicPlayer;
    //录音播放
    private AudioPlayer audioPlayer;
    //音乐旋转的动画
    private Animation diskAnimation;


    //背景音乐列表
    private final MusicItem[] musicItems = new MusicItem[]{
            new MusicItem(R.drawable.xt_selector_recording_music_item_00, R.string.xt_recording_music_item_title_00, 0),
            new MusicItem(R.drawable.xt_selector_recording_music_item_01, R.string.xt_recording_music_item_title_01, R.raw.classical),
            new MusicItem(R.drawable.xt_selector_recording_music_item_02, R.string.xt_recording_music_item_title_02, R.raw.love),
            new MusicItem(R.drawable.xt_selector_recording_music_item_03, R.string.xt_recording_music_item_title_03, R.raw.engagement),
            new MusicItem(R.drawable.xt_selector_recording_music_item_04, R.string.xt_recording_music_item_title_04, R.raw.river)};
    //录音信息请求
    private RequestManager recordRequest;

    //录音类
    private RecordingSession recorder;
    //已上传的录音信息
    private Record record;
    //录音信息是否已获取
    private boolean recordLoaded;
    //课程id
    private String lessonId;
    //学生id
    private int studentId;
    //学生名字
    private String studentName;
    //录音开始时间
    private long recordStartTime;
    //上传类
    private UploadHelper uploader;
    //上传id
    private int uploadTaskId;
    //上传进度弹窗
    private UploadingDialog progressDialog;
    /**
     * Opened in onCreate; holds the selected music index under xt_preferences_key_recording_music,
     * where 0 means no music because item 0 has no raw resource.
     */
    private SharedPreferences prefs;


    /*点击选择音乐事件*/
    private MusicSelectListener musicSelectListener = new MusicSelectListener() {
        // Called by MusicAdapter after it has saved the new index, so a preview plays the moment
        // an item is tapped.
        @Override
        public void onMusicSelected(View view, int position) {
            // Picking real music stops any playback of the uploaded recording so the two sounds do
            // not overlap; position 0 only resets the icon.
            if (position != 0) {
                stopRecordPlayback();
            }
            // The previous preview is released before a new one is created, so switching items
            // does not leave an earlier preview playing.
            if (bgMusicPlayer != null) {
                bgMusicPlayer.release();
            }
            // Position 0 shows the generic music icon rather than item 0's own icon.
            musicButton.setImageResource(position == 0 ? R.drawable.xt_img_recording_music : musicItems[position].iconRes);
            // A rawRes of 0 marks the no-music entry, so position 0 creates no player.
            if (musicItems[position].rawRes != 0) {
                bgMusicPlayer = MediaPlayer.create(RecordingActivity.this, musicItems[position].rawRes);
                bgMusicPlayer.start();
            }
        }
    };

    /**
     * Bound to the main looper so the timer updates the chronometer on the UI thread; message 1
     * removes the pending runnable to stop it.
     */
    private Handler uiHandler = new Handler(Looper.getMainLooper());
    //录音计时
    private Runnable timerRunnable = new Runnable() {
        @Override
        public void run() {
            // Elapsed time plus one second is shown, e.g. 2300 ms after start the formatter is
            // given 3300 ms, so the first tick already reads one second.
            long t = System.currentTimeMillis() - recordStartTime;
            chronometerTextView.setText(TimeFormatter.format(t + 1000L));
            // Reposts itself every second until removeCallbacks is called.
            uiHandler.postDelayed(this, 1000L);
        }
    };

    //录音事件类
    private WeakHandler<RecordingActivity> recordHandler = new WeakHandler<RecordingActivity>(this) {
        @Override
        public void onMessage(RecordingActivity recordingActivity, Message msg) {
            // Codes from RecordingSession: -8 is failure, 0 is started, 1 is finished; any other
            // code is ignored.
            switch (msg.what) {
                //录音失败
                case -8:
                    ToastUtils.showToast(RecordingActivity.this, "录音失败\n请检查录音权限！");
                    break;
                //录音开始
                case 0: {
                    // Music cannot be changed mid-recording, and re-record and upload stay hidden
                    // until message 1 shows them again.
                    musicButton.setEnabled(false);
                    reRecordButton.setVisibility(View.GONE);
                    uploadButton.setVisibility(View.GONE);
                    // The music button spins only when a saved choice other than 0 exists.
                    if (prefs.getInt("xt_preferences_key_recording_music", 0) != 0) {
                        musicButton.startAnimation(diskAnimation);
                    }
                    waveformAnimation.start();
                    recordButton.setSelected(true);
                    //录音计时
                    recordStartTime = System.currentTimeMillis();
                    // The start time is set before the first post, so the first run shows 1000 ms.
                    uiHandler.post(timerRunnable);
                    break;
                }
                //录音完成
                case 1:
                    //录音停止
                    finishRecording(recordButton);
                    // The timer stops and the buttons return only when this message arrives; the
                    // manual stop in onClick does neither of these itself.
                    uiHandler.removeCallbacks(timerRunnable);
                    //录音停止后的相关设置
                    resetButtonsAfterRecord();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onActionBarReady() {
        // Looks up every view field; initViews and all click handlers read these fields, so they
        // must be set first.
        avatarImageView = (CircleImageView) findViewById(R.id.xtrecordingAvatarImageView);
        resultSeekBar = (SeekBar) findViewById(R.id.xtrecordingResultSeekBar);
        resultLayout = (RelativeLayout) findViewById(R.id.xtrecordingRecordingRLayout);
        playbackButton = (ImageButton) findViewById(R.id.xtrecordingPlaybackImageButton);
        deleteButton = (ImageButton) findViewById(R.id.xtrecordingDeleteImageButton);
        userNameTextView = (TextView) findViewById(R.id.xtrecordingUserNameTxtView);
        resultTitleTextView = (TextView) findViewById(R.id.xtrecordingResultRecordTitleTxtView);
        chronometerTextView = (TextView) findViewById(R.id.xtrecordingChronometer);
        playbackSeekBar = (SeekBar) findViewById(R.id.xtrecordingPlaybackSeekBar);
        bottomPlaybackButton = (ImageButton) findViewById(R.id.xtrecordingBottomPlaybackImageButton);
        waveformImageView = (ImageView) findViewById(R.id.xtrecordingWaveformImageView);
        resultDateTextView = (TextView) findViewById(R.id.xtrecordingResultDateTextView);
        shareButton = (ImageButton) findViewById(R.id.xtrecordingShareImageButton);
        musicButton = (ImageButton) findViewById(R.id.xtrecordingMusicImageButton);
        recordButton = (ImageButton) findViewById(R.id.xtrecordingRecordingImageButton);
        reRecordButton = (ImageButton) findViewById(R.id.xtrecordingReRecordImageButton);
        uploadButton = (ImageButton) findViewById(R.id.xtrecordingUploadImageButton);
        bgMusicBottomBar = (RelativeLayout) findViewById(R.id.xtrecordingbgmusicBottomBarRLayout);
        bgMusicRecyclerView = (RecyclerView) findViewById(R.id.xtrecordingbgmusicRecyclerView);
        bgMusicConfirmButton = (ImageButton) findViewById(R.id.xtrecordingbgmusicConfirmImageButton);
    }

    /**
     * 获取头像，用户信息，初始化各控件
     */
    @Override
    protected void initViews() {
        ActionBarStyles.applyDefault(getXtActionBar());
        StudentInfo loginStudent = new XtUserDataControl(this).getLoginStudent();
        CommonUtils.setAvatarBorder(this, avatarImageView);
        // The avatar is loaded only when a student is logged in; gender 1 selects the boy
        // placeholder and any other value the girl placeholder.
        if (loginStudent != null) {
            ImageLoader2.getInstance().displayImage(loginStudent.getIco(), avatarImageView,
                    loginStudent.getGender() == 1 ? ImageLoader2.ImageType.XT_AVATAR_BOY : ImageLoader2.ImageType.XT_AVATAR_GIRL);
        }
        // studentName was read from the logged-in student in onCreate.
        userNameTextView.setText(studentName);
        resultLayout.setVisibility(View.GONE);
        playbackButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        musicButton.setOnClickListener(this);
        recordButton.setOnClickListener(this);
        reRecordButton.setOnClickListener(this);
        bgMusicConfirmButton.setOnClickListener(this);
        bottomPlaybackButton.setOnClickListener(this);
        uploadButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        // The local play, re-record and upload controls start visible only when a recording file
        // for this lesson already exists.
        showLocalRecordControls();
        chronometerTextView.setText(TimeFormatter.format(0L));
        Intent intent = getIntent();
        if (intent != null) {
            // The lesson index extra is formatted into both the action bar title and the result
            // card title.
            getXtActionBar().setTitle(getString(R.string.xt_which_lesson_record,
                    intent.getStringExtra("xt_intent_lesson_index")));
            resultTitleTextView.setText(getString(R.string.xt_which_lesson_record,
                    intent.getStringExtra("xt_intent_lesson_index")));
        }
        // Shows today's date until loadRecord replaces it with the uploaded record's creation
        // date.
        resultDateTextView.setText(CommonUtils.getDateWithSeparator("."));
        shareButton.setSelected(false);
        // The adapter receives the same musicItems array and selection listener that the activity
        // uses.
        musicAdapter = new MusicAdapter(this, musicItems, musicSelectListener);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        bgMusicRecyclerView.setLayoutManager(manager);
        bgMusicRecyclerView.setAdapter(musicAdapter);
        sharePopup = new SharePopup(this);
        sharePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                shareButton.setSelected(false);
            }
        });
        // The saved index is used directly as an array index, so it must stay between 0 and 4 to
        // match musicItems.
        int selection = prefs.getInt("xt_preferences_key_recording_music", 0);
        musicButton.setImageResource(selection == 0 ? R.drawable.xt_img_recording_music : musicItems[selection].iconRes);
        recordButton.setSelected(false);
        // The waveform image's drawable is cast to AnimationDrawable and stopped so it stays still
        // until recording starts.
        waveformAnimation = (AnimationDrawable) waveformImageView.getDrawable();
        waveformAnimation.stop();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Stays false until loadRecord's callback runs; the upload button refuses to act while it
        // is false.
        recordLoaded = false;
        super.onCreate(savedInstanceState);
        ApkEditorLoader.load(this);
        // Mode 0 is MODE_PRIVATE; MusicAdapter opens the same file name, so both sides read and
        // write one selection.
        prefs = getSharedPreferences("xt_preferences_config", 0);
        diskAnimation = AnimationUtils.loadAnimation(this, R.anim.xt_rotate_music_disk);
        // lessonId is null when there is no intent, in which case startRecording refuses to start.
        lessonId = getIntent() != null ? getIntent().getStringExtra("xt_intent_lesson_id") : null;
        StudentInfo loginStudent = new XtUserDataControl(this).getLoginStudent();
        // A logged-in student is required here; getLoginStudent returning null would throw.
        studentId = loginStudent.getStudent_id();
        studentName = loginStudent.getName();
        setContentView(R.layout.xt_activity_recording);
        ApkEditorLoader.load(this);
        setSwipeBackEnabled(false);
        initRecorder();
        initAudioPlayer();
        // The dialog is created once and reused for every upload; performUpload shows it, updates
        // its progress and dismisses it.
        progressDialog = new UploadingDialog();
        //取消上传
        progressDialog.setCancelCallback(new UploadingDialog.UploadCancelCallback() {
            @Override
            public void onCancel() {
                UiHelper.showLoading(RecordingActivity.this, false);
                // Cancelling passes the stored uploadTaskId to the server; on code 0 the id is
                // reset to -1, and the loading indicator is dismissed whatever the result.
                uploader.submitLessonStudent(uploadTaskId, studentId,
                        AppUtils.toInt(lessonId), new RankRequest.RankCallback() {
                    @Override
                    public void onResult(int code, String message) {
                        if (code == 0) {
                            uploadTaskId = -1;
                            ToastUtils.showToast(RecordingActivity.this, "取消成功");
                        } else {
                            ToastUtils.showToast(RecordingActivity.this, "取消失败");
                        }
                        UiHelper.dismissLoading();
                    }
                });
            }
        });
        // The request fills this Record in place, and the same object is later read for playback,
        // deletion and sharing.
        record = new Record();
        recordRequest = new RequestManager(this, this);
        uploader = new UploadHelper(this);
        // Loads the existing upload so the result card can be shown if one exists.
        loadRecord();
    }

    /*获取已上传的录音信息*/
    private void loadRecord() {
        // The request manager is created lazily when it is missing.
        if (recordRequest == null) {
            recordRequest = new RequestManager(this, this);
        }
        // The student id is sent as a string, and the request writes its result into the shared
        // record.
        recordRequest.loadRecord("" + studentId, lessonId, record, new BaseRequest.ResultCallback() {
            @Override
            public void onResult(int code, String message) {
                // Set on any result code, so a failed lookup still unlocks uploading.
                recordLoaded = true;
                // The card is shown only on success with a positive record id, e.g. code 0 with id
                // 0 leaves it hidden.
                if (code == 0 && record.getRecordId() > 0) {
                    resultLayout.setVisibility(View.VISIBLE);
                    resultDateTextView.setText(CommonUtils.getDatePart(record.getCreateTime()));
                }
            }
        });
    }

    /*确认后删除已上传的录音*/
    private void confirmDeleteRecord() {
        if (recordRequest == null) {
            recordRequest = new RequestManager(this, this);
        }
        UiHelper.showConfirmDialog(this, getString(R.string.xt_confirmation_for_delete_recording), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Runs only after the user confirms the dialog.
                AppUtils.playClickSound(view.getContext());
                Map<String, String> map = new HashMap<>();
                if (getIntent() != null) {
                    map.put("课程名称",
                            getString(R.string.xt_which_unit_lesson,
                            getIntent().getStringExtra("xt_intent_unit_index"),
                            getIntent().getStringExtra("xt_intent_lesson_index")));
                }
                AnalyticsUtils.trackEvent(RecordingActivity.this, "课程·朗读子模块",
                        "【删除】点击", map);
                // Playback of the uploaded file is stopped before it is removed from the server.
                stopRecordPlayback();
                // Deletes only this one record id; the card is hidden on code 0, but the record
                // object keeps its old values.
                recordRequest.deleteRecords(new int[]{record.getRecordId()},
                        new BaseRequest.ResultCallback() {
                    @Override
                    public void onResult(int code, String message) {
                        if (code == 0) {
                            resultLayout.setVisibility(View.GONE);
                        }
                    }
                });
            }
        });
    }

    @Override
    protected void onPause() {
        // Leaving the screen stops any recording, pauses playback, clears both play buttons and
        // releases the music preview.
        super.onPause();
        recorder.stop();
        audioPlayer.pause();
        playbackButton.setSelected(false);
        bottomPlaybackButton.setSelected(false);
        if (bgMusicPlayer != null) {
            bgMusicPlayer.release();
        }
    }

    @Override
    protected void onDestroy() {
        // Cancels any running upload, stops the recorder and releases the player for good.
        super.onDestroy();
        uploader.cancel();
        recorder.stop();
        audioPlayer.release();
    }

    /*本地已有录音文件时显示重录、播放和上传控件*/
    private void showLocalRecordControls() {
        // The controls are shown only when the recorder has a saved file for this lesson id.
        if (getIntent() != null && RecorderConfig.fileExists(lessonId)) {
            reRecordButton.setVisibility(View.VISIBLE);
            bottomPlaybackButton.setVisibility(View.VISIBLE);
            playbackSeekBar.setVisibility(View.VISIBLE);
            uploadButton.setVisibility(View.VISIBLE);
        }
    }

    private void initRecorder() {
        // Passes this activity as the Context for the recording session.
        recorder = new RecordingSession(this);
    }

    private void initAudioPlayer() {
        audioPlayer = new AudioPlayer();
        // The listener only updates the UI, and its onBufferingUpdate callback is left empty.
        audioPlayer.setListener(new AudioPlayer.PlayListener() {
            @Override
            public void onBufferingUpdate(int position, int duration) {}

            @Override
            public void onProgress(int position, String currentTime, String totalTime) {
                // The chronometer follows playback only for the local file, so playing the
                // uploaded recording does not overwrite the recording timer.
                if (bottomPlaybackButton.isSelected()) {
                    chronometerTextView.setText(currentTime);
                }
            }

            @Override
            public void onCompletion(int position) {
                if (bottomPlaybackButton.isSelected()) {
                    // When local playback ends, the chronometer shows the full duration.
                    chronometerTextView.setText(audioPlayer.getDurationText());
                }
                // Both play buttons are cleared on completion, whichever source was playing.
                bottomPlaybackButton.setSelected(false);
                playbackButton.setSelected(false);
            }
        });
    }

    public void cancelDiskAnimation() {
        // Cancels and rewinds the rotation used on the music button.
        diskAnimation.cancel();
        diskAnimation.reset();
    }

    /*开始录音，没有课程id时返回false*/
    private boolean startRecording() {
        boolean started;
        // Without a lesson id there is no file path, so nothing starts and the caller skips the
        // screen flag and music; success only means a start was requested, and the result arrives
        // on recordHandler.
        if (lessonId == null) {
            started = false;
        } else {
            this.recorder.start(lessonId, recordHandler);
            started = true;
        }
        return started;
    }

    /**
     * 重置录音按钮的背景
     */
    private void resetButtonsAfterRecord() {
        // Run on message 1; it undoes the disabling done in finishRecording and shows the local
        // playback, upload and re-record controls.
        musicButton.setEnabled(true);
        bottomPlaybackButton.setVisibility(View.VISIBLE);
        playbackSeekBar.setVisibility(View.VISIBLE);
        uploadButton.setVisibility(View.VISIBLE);
        reRecordButton.setVisibility(View.VISIBLE);
        recordButton.setSelected(false);
        recordButton.setEnabled(true);
    }

    /*停止播放已上传的录音*/
    private void stopRecordPlayback() {
        // The player is stopped only when it holds the uploaded URL, so local playback keeps
        // running, but the uploaded play button is cleared either way.
        if (audioPlayer.getCurrentUrl() != null && audioPlayer.getCurrentUrl().equals(record.getUrl())) {
            audioPlayer.stop();
        }
        playbackButton.setSelected(false);
    }

    /*停止播放本地录音*/
    private void stopLocalPlayback() {
        // The player is stopped only when it holds this lesson's local file path.
        if (audioPlayer.getCurrentUrl() != null && audioPlayer.getCurrentUrl().equals(RecorderConfig.getFilePath(lessonId))) {
            audioPlayer.stop();
        }
        playbackButton.setSelected(false);
    }

    private void pauseRecordPlayback() {
        // Pauses whatever the shared player holds and only clears the uploaded play button.
        playbackButton.setSelected(false);
        audioPlayer.pause();
    }

    private void pauseLocalPlayback() {
        // Pauses whatever the shared player holds and only clears the local play button.
        bottomPlaybackButton.setSelected(false);
        audioPlayer.pause();
    }

    @Override
    public void onClick(View v) {
        // Every button except the record button plays the click sound.
        if (v.getId() != R.id.xtrecordingRecordingImageButton) {
            AppUtils.playClickSound(v.getContext());
        }
        switch (v.getId()) {
            //底部播放按钮，播放本地录音
            case R.id.xtrecordingBottomPlaybackImageButton:
                // An unselected button means play; a selected one falls through to pause.
                if (!bottomPlaybackButton.isSelected()) {
                    // The button is disabled during the 150 ms delay so a second tap cannot start
                    // playback twice.
                    bottomPlaybackButton.setEnabled(false);
                    try {
                        // Stops the player only if it holds a different source, such as the
                        // uploaded URL; an IllegalStateException from the player is ignored.
                        if (audioPlayer.getCurrentUrl() != null && !audioPlayer.getCurrentUrl().equals(RecorderConfig.getFilePath(lessonId))) {
                            audioPlayer.stop();
                        }
                        playbackButton.setSelected(false);
                    } catch (IllegalStateException e) {}
                    // Playback starts 150 ms later, after the player has had time to stop; the
                    // button is re-enabled whether or not it succeeds.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            bottomPlaybackButton.setEnabled(true);
                            // Succeeds only with a lesson id and when the player accepts the file;
                            // the seek bar and chronometer are passed in so the player can update
                            // them.
                            if (lessonId != null
                                    && audioPlayer.playWithTimer(RecorderConfig.getFilePath(lessonId),
                                    -1, playbackSeekBar, true, chronometerTextView)) {
                                bottomPlaybackButton.setSelected(true);
                            } else {
                                ToastUtils.showToast(RecordingActivity.this, "不能播放这个录音");
                            }
                        }
                    }, 150L);
                    break;
                }
                // A second tap pauses instead of stopping, so playback can resume.
                pauseLocalPlayback();
                break;
            //背景音乐选择
            case R.id.xtrecordingMusicImageButton:
                AnalyticsUtils.onEvent(this, "课程·朗读子模块", "【背景音乐】点击");
                // Opens the music picker, hides the local seek bar in its place and stops the
                // spinning disk.
                playbackSeekBar.setVisibility(View.GONE);
                bgMusicBottomBar.setVisibility(View.VISIBLE);
                diskAnimation.cancel();
                diskAnimation.reset();
                break;
            //重新录音按钮
            case R.id.xtrecordingReRecordImageButton:
                AnalyticsUtils.onEvent(this, "课程·朗读子模块", "【重录】点击");
                // Re-recording only deletes the local file and hides the local controls; a new
                // recording starts with the record button.
                stopLocalPlayback();
                recorder.deleteFile(RecorderConfig.getFilePath(lessonId));
                chronometerTextView.setText(TimeFormatter.format(0L));
                reRecordButton.setVisibility(View.GONE);
                uploadButton.setVisibility(View.GONE);
                bottomPlaybackButton.setSelected(false);
                bottomPlaybackButton.setVisibility(View.GONE);
                playbackSeekBar.setVisibility(View.GONE);
                break;
            //录音按钮的点击事件，未录音时开始录音，录音中则停止
            case R.id.xtrecordingRecordingImageButton:
                // An unselected button starts recording; a selected one stops it.
                if (!v.isSelected()) {
                    stopRecordPlayback();
                    // Recording starts after a 150 ms delay following the playback stop.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (startRecording()) {
                                // The screen is kept on while recording; finishRecording clears
                                // the flag.
                                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                                // The saved choice picks the track, e.g. index 2 loads R.raw.love,
                                // which loops for the whole recording.
                                int musicRes = musicItems[prefs.getInt("xt_preferences_key_recording_music",
                                        0)].rawRes;
                                if (musicRes != 0) {
                                    // Any earlier preview player is released before the looping
                                    // one is created.
                                    if (bgMusicPlayer != null) {
                                        bgMusicPlayer.release();
                                    }
                                    bgMusicPlayer = MediaPlayer.create(RecordingActivity.this, musicRes);
                                    bgMusicPlayer.setLooping(true);
                                    bgMusicPlayer.start();
                                }
                            }
                        }
                    }, 150L);
                    // The analytics event logs the saved track title before the delayed start
                    // runs, so it is sent even if recording does not start.
                    Map<String, String> map = new HashMap<>();
                    map.put("音乐名", getString(musicItems[prefs.getInt("xt_preferences_key_recording_music", 0)].titleRes));
                    AnalyticsUtils.trackEvent(this, "课程·朗读子模块",
                            "录音时的背景音乐", map);
                    break;
                }
                // Stopping only releases music and stops the animations; the timer and buttons are
                // reset when message 1 arrives.
                recorder.stop();
                finishRecording(v);
                break;
            //上传按钮
            case R.id.xtrecordingUploadImageButton:
                // Upload waits for the record lookup, because confirmUpload words its prompt based
                // on whether the result card is visible.
                if (recordLoaded) {
                    confirmUpload();
                    break;
                }
                ToastUtils.showToast(this, "录音文件获取中，请稍后再试");
                break;
            //分享点击事件
            case R.id.xtrecordingShareImageButton: {
                // Sharing is refused while recording is in progress.
                if (recorder.isRecording()) {
                    ToastUtils.showToast(this, "请先完成录音，在进行分享");
                    break;
                }
                // Marked selected while the popup is open; the dismiss listener set in initViews
                // clears it.
                shareButton.setSelected(true);
                StudentInfo loginStudent = new XtUserDataControl(this).getLoginStudent();
                sharePopup.setShareListener(new ShareHelper.ShareCallback() {
                    @Override
                    public void onComplete(ShareHelper.SharePlatform platform) {
                        // Logs only successful shares; errors and cancels do nothing.
                        Map<String, String> map = new HashMap<>();
                        map.put("分享方式", platform.toString());
                        if (getIntent() != null) {
                            map.put("课程名称",
                                    getString(R.string.xt_which_unit_lesson,
                                    getIntent().getStringExtra("xt_intent_unit_index"),
                                    getIntent().getStringExtra("xt_intent_lesson_index")));
                        }
                        AnalyticsUtils.trackEvent(RecordingActivity.this, "课程·朗读子模块",
                                "分享成功", map);
                    }

                    @Override
                    public void onError(ShareHelper.SharePlatform platform, Throwable throwable) {}

                    @Override
                    public void onCancel(ShareHelper.SharePlatform platform) {}
                });
                // The share content is built from the student's name, or null when no one is
                // logged in, and the shared uploaded record.
                sharePopup.setShareInfoProvider(new RecordShareProvider(this, loginStudent != null ? loginStudent.getName() : null, record));
                sharePopup.show(v);
                break;
            }
            //已上传录音的播放
            case R.id.xtrecordingPlaybackImageButton:
                // Playing the uploaded recording is refused while recording.
                if (recorder.isRecording()) {
                    ToastUtils.showToast(this, "请先完成录音，再进行播放");
                    break;
                }
                if (!playbackButton.isSelected()) {
                    Map<String, String> map = new HashMap<>();
                    if (getIntent() != null) {
                        map.put("课程名称",
                                getString(R.string.xt_which_unit_lesson,
                                getIntent().getStringExtra("xt_intent_unit_index"),
                                getIntent().getStringExtra("xt_intent_lesson_index")));
                    }
                    AnalyticsUtils.trackEvent(this, "课程·朗读子模块",
                            "【播放】点击", map);
                    // A waiting indicator is shown here and dismissed in the delayed runnable,
                    // whether or not playback starts.
                    UiHelper.showWaiting(this);
                    playbackButton.setEnabled(false);
                    try {
                        // The player is stopped only when it holds a different source, such as the
                        // local file, and the local play button is cleared.
                        if (audioPlayer.getCurrentUrl() != null && !audioPlayer.getCurrentUrl().equals(record.getUrl())) {
                            audioPlayer.stop();
                        }
                        bottomPlaybackButton.setSelected(false);
                    } catch (IllegalStateException e) {}
                    // Any music preview is released and the adapter's disk rotation is stopped
                    // before playback.
                    if (bgMusicPlayer != null) {
                        bgMusicPlayer.release();
                        musicAdapter.stopDiskAnimation();
                    }
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            playbackButton.setEnabled(true);
                            // Plays the uploaded URL with resultSeekBar as its progress bar.
                            if (audioPlayer.play(record.getUrl(), -1,
                                    resultSeekBar)) {
                                UiHelper.dismissLoading();
                                playbackButton.setSelected(true);
                            } else {
                                UiHelper.dismissLoading();
                                ToastUtils.showToast(RecordingActivity.this, "不能播放这个录音");
                            }
                        }
                    }, 150L);
                    break;
                }
                // A second tap pauses the uploaded recording.
                pauseRecordPlayback();
                break;
            //删除按钮
            case R.id.xtrecordingDeleteImageButton:
                confirmDeleteRecord();
                break;
            //确定背景音乐按钮
            case R.id.xtrecordingbgmusicConfirmImageButton:
                // Confirming closes the picker and ends the preview; the choice was already saved
                // when the item was tapped.
                bgMusicBottomBar.setVisibility(View.GONE);
                musicAdapter.stopDiskAnimation();
                if (bgMusicPlayer != null) {
                    bgMusicPlayer.release();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 录音结束后停止动画和背景音乐
     *
     * @param recordButton 录音按钮
     */
    private void finishRecording(View recordButton) {
        // Clears the keep-screen-on flag set when recording started.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The record button stays disabled until resetButtonsAfterRecord re-enables it on message
        // 1.
        recordButton.setEnabled(false);
        waveformAnimation.stop();
        musicButton.clearAnimation();
        if (bgMusicPlayer != null) {
            // Releases the looping music player started with the recording.
            bgMusicPlayer.release();
        }
    }

    /*确认后上传录音*/
    private void confirmUpload() {
        // A visible result card means an uploaded record already exists, so the prompt asks to
        // replace it instead of uploading a new one.
        String message = resultLayout.getVisibility() == View.VISIBLE ? getString(R.string.xt_confirm_to_replace_recording)
                : getString(R.string.xt_confirm_to_upload_recording);
        new ConfirmationDialog2().showConfirmation(getFragmentManager(), "", message, new ConfirmationDialog2.Callback() {
            @Override
            public void onPositive() {
                AnalyticsUtils.onEvent(RecordingActivity.this, "课程·朗读子模块",
                        "【上传】点击");
                // Playback of the old uploaded file is stopped before it is replaced.
                stopRecordPlayback();
                performUpload();
            }

            @Override
            public void onNegative() {}
        });
    }

    /*上传文件*/
    private void performUpload() {
        // Uploads this lesson's local file; the returned id is stored so the dialog's cancel
        // callback can refer to this upload.
        uploadTaskId = uploader.uploadFile(RecorderConfig.getFilePath(lessonId), "" + studentId, lessonId, new UploadHelper.UploadListener() {
            @Override
            public void onSuccess(Object result) {
                progressDialog.dismiss();
                // Reloads the record to show the new upload, then clicks re-record, which deletes
                // the local file, hides the local controls, plays the click sound and logs the
                // re-record event.
                loadRecord();
                reRecordButton.performClick();
            }

            @Override
            public void onStart() {
                progressDialog.show(getFragmentManager(), "");
            }

            @Override
            public void onProgress(long current, long total) {
                // Progress is set only while the dialog is attached; e.g. 512 of 2048 bytes gives
                // 0.25 × 100 = 25.
                if (progressDialog.isAdded()) {
                    progressDialog.setProgress((int) ((float) current / total * 100.0F));
                }
            }

            @Override
            public void onError(int code, String message) {
                progressDialog.dismiss();
                // Shows the server's message as the error text.
                ToastUtils.showToast(RecordingActivity.this, message);
            }

            @Override
            public void onCancel() {
                progressDialog.dismiss();
            }

            @Override
            public void onId(String status) {}
        });
    }

    @Override
    protected String getPageName() {
        // Returns no page name.
        return null;
    }

    /*选择背景音乐*/
    private static class MusicAdapter extends RecyclerView.Adapter<MusicAdapter.MusicItemHolder> {
        //下次刷新时是否给选中项播放旋转动画
        private boolean shouldAnimate;
        /**
         * Shows the music items in a horizontal list, saves a tapped item's position as the
         * selection, and redraws so that only the saved item is activated.
         */
        private Context context;
        private MusicItem[] musicItems;
        private MusicSelectListener musicSelectListener;
        private SharedPreferences prefs;
        private Animation diskAnimation;

        public MusicAdapter(Context context, MusicItem[] musicItems, MusicSelectListener listener) {
            this.context = context;
            this.musicItems = musicItems;
            this.musicSelectListener = listener;
            // Uses the same preferences file and key as the activity, so both read the same
            // selection.
            prefs = context.getSharedPreferences("xt_preferences_config", 0);
            // Loads its own rotation instance, separate from the activity's, so stopDiskAnimation
            // affects only the disk in this list.
            diskAnimation = AnimationUtils.loadAnimation(context, R.anim.xt_rotate_music_disk);
        }

        @Override
        public int getItemCount() {
            return musicItems.length;
        }

        @Override
        public void onBindViewHolder(MusicItemHolder holder, final int position) {
            // Each item shows its own icon and title; the listener captures the bound position.
            holder.icon.setImageResource(musicItems[position].iconRes);
            holder.title.setText(musicItems[position].titleRes);
            holder.icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppUtils.playClickSound(v.getContext());
                    // commit writes synchronously before the listener runs, so the activity's
                    // later reads see the new index.
                    prefs.edit().putInt("xt_preferences_key_recording_music", position).commit();
                    if (musicSelectListener != null) {
                        musicSelectListener.onMusicSelected(v, position);
                    }
                    notifySelectionChanged();
                }
            });
            // Views are recycled, so each one is deactivated first and only the saved position is
            // activated.
            holder.icon.setActivated(false);
            if (prefs.getInt("xt_preferences_key_recording_music", 0) == position) {
                // The spin runs once, on the first bind of the saved item after a selection, then
                // the flag is consumed.
                if (shouldAnimate) {
                    holder.icon.startAnimation(diskAnimation);
                    shouldAnimate = false;
                }
                holder.icon.setActivated(true);
            }
        }

        @Override
        public MusicItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MusicItemHolder(LayoutInflater.from(context)
                    .inflate(R.layout.xt_cell_recording_bg_music, parent, false));
        }

        public void notifySelectionChanged() {
            // Marks that the next bind of the selected item should spin, then rebinds every item.
            shouldAnimate = true;
            notifyDataSetChanged();
        }

        public void stopDiskAnimation() {
            // Cancels and rewinds this adapter's rotation.
            diskAnimation.cancel();
            diskAnimation.reset();
        }

        private class MusicItemHolder extends RecyclerView.ViewHolder {
            ImageButton icon;
            TextView title;

            public MusicItemHolder(View itemView) {
                super(itemView);
                // Finds the disk button and title in the inflated cell.
                icon = (ImageButton) itemView.findViewById(R.id.xtcellrecordingbgmusicDiskImageButton);
                title = (TextView) itemView.findViewById(R.id.xtcellrecordingbgmusicTitleTextView);
                // Creating a holder clears any pending spin request.
                MusicAdapter.this.shouldAnimate = false;
            }
        }
    }

    /**
     * Implemented by the activity; the adapter calls it after saving the position.
     */
    private interface MusicSelectListener {
        void onMusicSelected(View view, int position);
    }

    /**
     * One entry in the music list; a rawRes of 0 means the entry plays nothing.
     */
    private class MusicItem {
        int iconRes;
        int titleRes;
        int rawRes;

        public MusicItem(int iconRes, int titleRes, int rawRes) {
            this.iconRes = iconRes;
            this.titleRes = titleRes;
            this.rawRes = rawRes;
        }
    }
}
