package com.BriraRio.xuetang.adapter.list.holder;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.BriraRio.R;
import com.BriraRio.xuetang.view.DownloadButton;

/**
 * 课程列表的一行(xt_cell_lesson), 作为该行View的tag.
 */
public class DownloadViewHolder {
    public CheckBox checkBox;
    public TextView nameView;
    /** 已加入下载的标记 */
    public View statusView;
    /** 下载按钮, 同时显示下载进度 */
    public DownloadButton downloadButton;
    public DownloadButton progressView;
    public View deleteButton;
    public View recordButton;

    public DownloadViewHolder(View view) {
        checkBox = (CheckBox) view.findViewById(R.id.cb_lesson_select);
        nameView = (TextView) view.findViewById(R.id.tv_lesson_name);
        statusView = view.findViewById(R.id.tv_lesson_status);
        downloadButton = progressView = (DownloadButton) view.findViewById(R.id.btn_lesson_download);
        deleteButton = view.findViewById(R.id.btn_lesson_delete);
        recordButton = view.findViewById(R.id.btn_lesson_record);
        view.setTag(this);
    }
}
