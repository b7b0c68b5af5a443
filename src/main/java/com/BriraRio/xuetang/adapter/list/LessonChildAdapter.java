package com.BriraRio.xuetang.adapter.list;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.BriraRio.R;
import com.BriraRio.dao.BookDao;
import com.BriraRio.data.DownloadQueue;
import com.BriraRio.xuetang.activity.RecordingActivity;
import com.BriraRio.xuetang.adapter.EditMode;
import com.BriraRio.xuetang.adapter.list.holder.DownloadViewHolder;
import com.BriraRio.xuetang.data.Lesson;

import java.util.List;

/**
 * 一个单元下的课文: 下载/删除, 朗读页面则为录音入口.
 */
public class LessonChildAdapter extends BaseAdapter {
    private final Context context;
    private final ItemActionListener listener;
    private final boolean reading;
    private final BookDao bookDao;
    private List<List<Lesson>> children;
    private int selectedGroup;
    protected EditMode mode = EditMode.NONE;

    public LessonChildAdapter(Context context, int selectedGroup, ItemActionListener listener, boolean reading) {
        this.context = context;
        this.selectedGroup = selectedGroup;
        this.listener = listener;
        this.reading = reading;
        this.bookDao = new BookDao(context);
    }

    public void setData(List<List<Lesson>> children) {
        this.children = children;
    }

    public void setSelectedGroup(int selectedGroup) {
        this.selectedGroup = selectedGroup;
    }

    public void setMode(EditMode mode) {
        this.mode = mode;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return children == null || selectedGroup >= children.size() || children.get(selectedGroup) == null
                ? 0 : children.get(selectedGroup).size();
    }

    @Override
    public Lesson getItem(int position) {
        return children.get(selectedGroup).get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return bindRow(convertView, parent, getItem(position), selectedGroup, position, reading);
    }

    /** 绑定一行课文; childPosition 为 -1 时该课文本身是分组 */
    View bindRow(View convertView, ViewGroup parent, final Lesson lesson, final int groupPosition,
                 final int childPosition, boolean reading) {
        View row = convertView != null ? convertView : LayoutInflater.from(context).inflate(R.layout.xt_cell_lesson, parent, false);
        final DownloadViewHolder holder = convertView != null ? (DownloadViewHolder) row.getTag() : new DownloadViewHolder(row);
        holder.nameView.setText(lesson.getName());
        holder.checkBox.setVisibility(View.GONE);
        holder.recordButton.setVisibility(reading ? View.VISIBLE : View.GONE);
        holder.downloadButton.setVisibility(reading ? View.GONE : View.VISIBLE);
        DownloadQueue queue = reading ? null : bookDao.getDownloadQueueByBookId(lesson.getId());
        holder.downloadButton.showQueue(queue);
        holder.statusView.setVisibility(queue != null ? View.VISIBLE : View.INVISIBLE);
        holder.deleteButton.setVisibility(queue != null ? View.VISIBLE : View.GONE);
        holder.downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onDownloadClick(holder, groupPosition, childPosition);
            }
        });
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onDeleteClick(holder, groupPosition, childPosition);
            }
        });
        holder.recordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, RecordingActivity.class);
                intent.putExtra("xt_intent_lesson_id", String.valueOf(lesson.getLessonId()));
                intent.putExtra("xt_intent_lesson_index", String.valueOf(lesson.getIndex()));
                context.startActivity(intent);
            }
        });
        return row;
    }
}
