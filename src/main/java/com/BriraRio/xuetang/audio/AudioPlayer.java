package com.BriraRio.xuetang.audio;

import android.media.MediaPlayer;
import android.os.Handler;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * 录音播放器: 播放本地或网络音频, 用进度条/时间文字显示进度, 并回调播放进度与结束.
 */
public class AudioPlayer implements MediaPlayer.OnCompletionListener, MediaPlayer.OnBufferingUpdateListener {

    public interface PlayListener {
        void onBufferingUpdate(int position, int duration);

        void onProgress(int position, String currentTime, String totalTime);

        void onCompletion(int position);
    }

    public interface PlayerListener {
        void onProgress(int duration, int progress);

        /** playerState: 1 开始播放, -1 出错 */
        void onStateChanged(int playerState, String path, String message);

        void onFinished(int event);
    }

    private static final long TICK_MS = 500L;

    private MediaPlayer player;
    private String currentUrl;
    /** 调用方列表中的位置, 回调时原样带回 */
    private int position;
    private SeekBar seekBar;
    private TextView timeView;
    private PlayListener playListener;
    private PlayerListener playerListener;
    private final Handler handler = new Handler();
    private final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            if (player == null || !player.isPlaying()) {
                return;
            }
            int current = player.getCurrentPosition();
            int duration = player.getDuration();
            if (seekBar != null) {
                seekBar.setMax(duration);
                seekBar.setProgress(current);
            }
            if (timeView != null) {
                timeView.setText(TimeFormatter.format(current));
            }
            if (playListener != null) {
                playListener.onProgress(position, TimeFormatter.format(current), TimeFormatter.format(duration));
            }
            if (playerListener != null) {
                playerListener.onProgress(duration, current);
            }
            handler.postDelayed(this, TICK_MS);
        }
    };

    public void setListener(PlayListener listener) {
        playListener = listener;
    }

    public void setListener(PlayerListener listener) {
        playerListener = listener;
    }

    public String getCurrentUrl() {
        return currentUrl;
    }

    public String getDurationText() {
        return TimeFormatter.format(player == null ? 0 : player.getDuration());
    }

    public boolean play(String url, int position, SeekBar seekBar) {
        return playWithTimer(url, position, seekBar, false, null);
    }

    public boolean play(String url, int position, SeekBar seekBar, boolean resume) {
        return playWithTimer(url, position, seekBar, resume, null);
    }

    /**
     * 播放url; resume为true且url正是暂停中的音频时从暂停处继续. 返回是否开始播放.
     */
    public boolean playWithTimer(String url, int position, SeekBar seekBar, boolean resume, TextView timeView) {
        if (url == null) {
            return false;
        }
        this.position = position;
        this.seekBar = seekBar;
        this.timeView = timeView;
        try {
            if (resume && player != null && url.equals(currentUrl)) {
                player.start();
            } else {
                release();
                player = new MediaPlayer();
                player.setOnCompletionListener(this);
                player.setOnBufferingUpdateListener(this);
                player.setDataSource(url);
                player.prepare();
                player.start();
                currentUrl = url;
            }
        } catch (Exception e) {
            release();
            if (playerListener != null) {
                playerListener.onStateChanged(-1, url, e.getMessage());
            }
            return false;
        }
        if (playerListener != null) {
            playerListener.onStateChanged(1, url, null);
        }
        handler.removeCallbacks(ticker);
        handler.post(ticker);
        return true;
    }

    public void pause() {
        handler.removeCallbacks(ticker);
        if (player != null && player.isPlaying()) {
            player.pause();
        }
    }

    public void stop() {
        release();
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
    }

    public void release() {
        handler.removeCallbacks(ticker);
        if (player != null) {
            player.release();
            player = null;
        }
        currentUrl = null;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        handler.removeCallbacks(ticker);
        if (seekBar != null) {
            seekBar.setProgress(seekBar.getMax());
        }
        if (playListener != null) {
            playListener.onCompletion(position);
        }
        if (playerListener != null) {
            playerListener.onFinished(0);
        }
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        if (playListener != null) {
            playListener.onBufferingUpdate(position, mp.getDuration());
        }
    }
}
