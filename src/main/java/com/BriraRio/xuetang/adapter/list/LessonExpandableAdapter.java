package com.BriraRio.xuetang.adapter.list;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import com.BriraRio.xuetang.adapter.EditMode;
import com.BriraRio.xuetang.data.Lesson;

import java.util.List;

/**
 * 手机上的课程列表: 单元可展开为课文, 行的显示与平板的两个列表相同.
 */
public class LessonExpandableAdapter extends BaseExpandableListAdapter {
    private final LessonGroupAdapter groupRows;
    private final LessonChildAdapter childRows;
    private final boolean accumulate;
    private List<List<Lesson>> children;

    public LessonExpandableAdapter(Context context, ItemActionListener listener, boolean accumulate, boolean reading) {
        this.accumulate = accumulate;
        groupRows = new LessonGroupAdapter(context, listener, accumulate);
        childRows = new LessonChildAdapter(context, 0, listener, reading);
    }

    public void setData(List<Lesson> groups, List<List<Lesson>> children) {
        this.children = children;
        groupRows.setData(groups, children);
        childRows.setData(children);
    }

    public void setMode(EditMode mode) {
        groupRows.setMode(mode);
        childRows.setMode(mode);
        notifyDataSetChanged();
    }

    public List<Integer> getSelectedPositions() {
        return groupRows.getSelectedPositions();
    }

    public boolean isItemSelected(int position) {
        return groupRows.isItemSelected(position);
    }

    public void setItemSelected(View view, int position, boolean selected) {
        groupRows.setItemSelected(view, position, selected);
    }

    @Override
    public int getGroupCount() {
        return groupRows.getCount();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return accumulate || children == null || groupPosition >= children.size() || children.get(groupPosition) == null
                ? 0 : children.get(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groupRows.getItem(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return children.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        return groupRows.getView(groupPosition, convertView, parent);
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        childRows.setSelectedGroup(groupPosition);
        return childRows.getView(childPosition, convertView, parent);
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
