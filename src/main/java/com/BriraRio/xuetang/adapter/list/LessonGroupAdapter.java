package com.BriraRio.xuetang.adapter.list;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.BriraRio.xuetang.adapter.EditMode;
import com.BriraRio.xuetang.adapter.list.holder.DownloadViewHolder;
import com.BriraRio.xuetang.data.Lesson;

import java.util.ArrayList;
import java.util.List;

/**
 * 单元列表(积累页面每项即一篇课文): 编辑模式下可多选, 否则高亮当前单元.
 */
public class LessonGroupAdapter extends LessonChildAdapter {
    private final boolean accumulate;
    private List<Lesson> groups;
    private final List<Integer> selectedPositions = new ArrayList<Integer>();
    private int selectedPosition = -1;

    public LessonGroupAdapter(Context context, ItemActionListener listener, boolean accumulate) {
        super(context, 0, listener, false);
        this.accumulate = accumulate;
    }

    public void setData(List<Lesson> groups, List<List<Lesson>> children) {
        this.groups = groups;
        setData(children);
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }

    @Override
    public void setMode(EditMode mode) {
        if (mode == EditMode.NONE) {
            selectedPositions.clear();
        }
        super.setMode(mode);
    }

    public List<Integer> getSelectedPositions() {
        return selectedPositions;
    }

    public boolean isItemSelected(int position) {
        return selectedPositions.contains(position);
    }

    public void setItemSelected(View view, int position, boolean selected) {
        selectedPositions.remove(Integer.valueOf(position));
        if (selected) {
            selectedPositions.add(position);
        }
        ((DownloadViewHolder) view.getTag()).checkBox.setChecked(selected);
    }

    public void handleItemClick(AdapterView<?> parent, View view, int position, long id) {
        setSelectedPosition(position);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return groups == null ? 0 : groups.size();
    }

    @Override
    public Lesson getItem(int position) {
        return groups.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = bindRow(convertView, parent, getItem(position), position, -1, false);
        DownloadViewHolder holder = (DownloadViewHolder) row.getTag();
        if (!accumulate) {
            holder.downloadButton.setVisibility(View.GONE);
            holder.deleteButton.setVisibility(View.GONE);
            holder.statusView.setVisibility(View.GONE);
        }
        holder.checkBox.setVisibility(mode != EditMode.NONE ? View.VISIBLE : View.GONE);
        holder.checkBox.setChecked(isItemSelected(position));
        row.setActivated(position == selectedPosition);
        return row;
    }
}
