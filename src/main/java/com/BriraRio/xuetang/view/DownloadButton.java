package com.BriraRio.xuetang.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.BriraRio.data.DownloadQueue;

/**
 * 课文的下载按钮: 下载 / 进度 / 暂停 / 打开.
 */
public class DownloadButton extends TextView {
    private static final int IDLE = 0;
    private static final int ACTIVE = 1;
    private static final int PAUSED = 2;
    private static final int COMPLETE = 3;
    private int state;
    private int progress; // 千分比, 同下载队列的 completePercent

    public DownloadButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        reset();
    }

    /** 按下载队列的状态显示(5 完成, 4 暂停, 其余下载中或等待) */
    public void showQueue(DownloadQueue queue) {
        if (queue == null) {
            reset();
        } else if (queue.getState() == 5) {
            showComplete();
        } else {
            progress = queue.getCompletePercent();
            if (queue.getState() == 4) {
                showPaused();
            } else {
                showActive();
            }
        }
    }

    public void reset() {
        state = IDLE;
        progress = 0;
        setText("下载");
    }

    public void setProgress(int progress) {
        this.progress = progress;
        showActive();
    }

    public void showActive() {
        state = ACTIVE;
        setText(progress / 10 + "%");
    }

    public void showPaused() {
        state = PAUSED;
        setText("暂停");
    }

    public void showComplete() {
        state = COMPLETE;
        progress = 1000;
        setText("打开");
    }

    public boolean isDownloading() {
        return state == ACTIVE;
    }

    public boolean isPaused() {
        return state == PAUSED;
    }

    public boolean isCompleted() {
        return state == COMPLETE;
    }
}
