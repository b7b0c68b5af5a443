/*
 * Plays a single recording whose title and URL come from intent extras, with one button toggling
 * playback. The button's selected state mirrors whether playback is running: tapping an unselected
 * button starts AudioPlayer and selects it only if play reports success, tapping a selected one
 * stops it, and the finish callback and onPause also clear the selection. The player is created in
 * onCreate, stopped on pause and released on destroy.
 */
package com.BriraRio.xuetang.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.BriraRio.R;
import com.book.utils.AppUtils;
import com.book.utils.ToastUtils;
import com.BriraRio.xuetang.audio.AudioPlayer;
import com.BriraRio.xuetang.view.actionbar.ActionBarStyles;
import com.kongyu.project.ApkEditorLoader;

public class RecordingInfoActivity extends BaseActivity {

    private TextView titleView;
    private ImageButton playButton;
    private SeekBar progressBar;

    private AudioPlayer audioPlayer;

    @Override
    protected void onActionBarReady() {
        titleView = (TextView) findViewById(R.id.xtrecordinginfoTitleTxtView);
        playButton = (ImageButton) findViewById(R.id.xtrecordinginfoPlaybackImageButton);
        progressBar = (SeekBar) findViewById(R.id.xtrecordinginfoResultSeekBar);
    }

    @Override
    protected void initViews() {
        titleView.setText(getIntent().getStringExtra("xt_intent_title"));
        playButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AppUtils.playClickSound(v.getContext());
                // Unselected means idle; the URL is read from the intent on each tap rather than
                // kept in a field.
                if (!v.isSelected()) {
                    String url = getIntent().getStringExtra("xt_intent_record_url");
                    // A false result leaves the button unselected and shows a can't-play toast, so
                    // the next tap simply tries again.
                    if (audioPlayer.play(url, -1, progressBar, true)) {
                        v.setSelected(true);
                    } else {
                        ToastUtils.show(RecordingInfoActivity.this, "不能播放这个录音");
                    }
                } else {
                    audioPlayer.stop();
                    v.setSelected(false);
                }
            }
        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ApkEditorLoader.load(this);
        audioPlayer = new AudioPlayer();
        audioPlayer.setListener(new AudioPlayer.PlayerListener() {

            @Override
            public void onProgress(int duration, int progress) {

            }

            @Override
            public void onStateChanged(int playerState, String path, String message) {

            }

            @Override
            public void onFinished(int event) {
                // Clearing the selection when playback ends makes the next tap start playback
                // instead of calling stop.
                playButton.setSelected(false);
            }
        });
        setContentView(R.layout.xt_activity_recording_info);
        ApkEditorLoader.load(this);
        ActionBarStyles.applyTitleBackground(getXtActionBar());
        getXtActionBar().setTitle(R.string.xt_record);

        setSwipeBackEnabled(false);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Leaving the screen stops the audio and resets the button, so the screen shows the idle
        // state on return.
        audioPlayer.stop();
        playButton.setSelected(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        audioPlayer.release();
    }

    @Override
    protected String getSubtitle() {
        return null;
    }

}
