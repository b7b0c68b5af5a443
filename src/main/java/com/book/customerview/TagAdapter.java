/*
 * Abstract BaseAdapter base for tag lists. It holds the full tag list, the selected tags, an
 * edit-mode flag and an inflater built from the context, and subclasses supply getCount, getItem,
 * getItemId and getView.
 */
package com.book.customerview;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import com.BriraRio.data.Groups;

import java.util.List;

public abstract class TagAdapter extends BaseAdapter {
    public boolean editMode = false;
    public List<Groups.GroupsBean.TagsBean> tags;
    public List<Groups.GroupsBean.TagsBean> selectedTags;
    public Context context;
    public LayoutInflater inflater;
    public OnEditModeListener listener;

    public TagAdapter(Context context, List<Groups.GroupsBean.TagsBean> tags,List<Groups.GroupsBean.TagsBean> selectedTags){
        this.context = context;
        this.tags =tags;
        this.selectedTags = selectedTags;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public boolean isEditMode() {
        return editMode;
    }

    /**
     * Both setters redraw through notifyDataSetChanged, because edit mode and selection change
     * what subclasses display.
     */
    public void setEditMode(boolean editMode){
        this.editMode = editMode;
        notifyDataSetChanged();
    }

    /**
     * The listener is only stored here; this class never calls onEditModeChanged.
     */
    public void setListener(OnEditModeListener listener){
        this.listener = listener;
    }

    public void setSelectedTags(List<Groups.GroupsBean.TagsBean> selectedTags){
        this.selectedTags = selectedTags;
        notifyDataSetChanged();
    }

    /**
     * Throws IndexOutOfBoundsException for positions outside tags, as List.get does.
     */
    public Groups.GroupsBean.TagsBean getTag(int position) {
        return tags.get(position);
    }

    public interface OnEditModeListener{
        void onEditModeChanged(boolean isEditMode);
    }
}
