/*
 * Grid adapter that shows the tag names from TagAdapter's list and highlights those whose name
 * matches a selected tag. Outside edit mode it shows only the first six tags.
 */
package com.book.customerview;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.BriraRio.R;
import com.BriraRio.data.Groups;

import java.util.List;

public class TagFilterAdapter extends TagAdapter{

    public TagFilterAdapter(Context context, List<Groups.GroupsBean.TagsBean> tags,List<Groups.GroupsBean.TagsBean> selectedTags){
        super(context, tags,selectedTags);
    }

    @Override
    public int getCount() {
        if(tags == null || tags.isEmpty()){
            return 0;
        }else{
            if(tags.size() > 6){
                // With more than six tags the grid collapses outside edit mode: 10 tags give 6
                // cells, or all 10 in edit mode. Lists of six or fewer always show in full.
                return editMode?tags.size():6;

            }else{
                return tags.size();
            }
        }
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the tag; use getTag to get the tag.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FilterViewHolder holder = new FilterViewHolder();
        if(convertView == null){
            convertView = inflater.inflate(R.layout.grid_filter_item, null);
            holder.background = (RelativeLayout) convertView.findViewById(R.id.rl_filter_bg);
            holder.label = (TextView) convertView.findViewById(R.id.tv_filter);
            // The holder is stored on the inflated view so that recycled views skip the
            // findViewById calls.
            convertView.setTag(holder);
        }else{
            holder = (FilterViewHolder) convertView.getTag();
        }

        holder.label.setText(tags.get(position).getTag_name());
        if(selectedTags != null && selectedTags.size() > 0){
            // 复用的View先恢复未选中状态
            holder.label.setTextColor(Color.parseColor("#707070"));
            holder.background.setSelected(false);

            for(int i = 0; i <selectedTags.size(); i++){
                // Selection is matched by tag name, so distinct tag objects with equal names both
                // highlight; later matches only repeat the same state.
                if(selectedTags.get(i).getTag_name().equals(tags.get(position).getTag_name())){
                    holder.label.setTextColor(Color.parseColor("#ffffff"));
                    holder.background.setSelected(true);
                }
            }
        }else{
            holder.label.setTextColor(Color.parseColor("#707070"));
            holder.background.setSelected(false);
        }

        return convertView;
    }

    class FilterViewHolder{
        public RelativeLayout background;
        public TextView label;
    }
}
