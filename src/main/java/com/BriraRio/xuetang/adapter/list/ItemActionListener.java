package com.BriraRio.xuetang.adapter.list;

import com.BriraRio.xuetang.adapter.list.holder.DownloadViewHolder;

/**
 * 课程行上的下载/删除按钮; childPosition 为 -1 时是单元(分组)本身.
 */
public interface ItemActionListener {
    void onDownloadClick(DownloadViewHolder holder, int groupPosition, int childPosition);

    void onDeleteClick(DownloadViewHolder holder, int groupPosition, int childPosition);
}
