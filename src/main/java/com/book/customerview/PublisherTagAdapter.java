package com.book.customerview;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.BriraRio.data.Groups;

import java.util.List;

/**
 * Filter tags of the publisher group: like the other filter tags, but publisher names are long,
 * so each shows on one line, cut with an ellipsis.
 */
public class PublisherTagAdapter extends TagFilterAdapter {

    public PublisherTagAdapter(Context context, List<Groups.GroupsBean.TagsBean> tags, List<Groups.GroupsBean.TagsBean> selectedTags) {
        super(context, tags, selectedTags);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        FilterViewHolder holder = (FilterViewHolder) view.getTag();
        holder.label.setSingleLine(true);
        holder.label.setEllipsize(TextUtils.TruncateAt.END);
        return view;
    }
}
