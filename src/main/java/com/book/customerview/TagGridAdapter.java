/*
 * Adapter for a grid of BookTag cells in which the caller tracks chosen cells by position in
 * selectedPositions and supplies the allowed tags through setSelectedTags. getView enables a cell
 * only when its tag id appears in selectedTags and marks it selected when its position is tracked.
 * It also drops tracked positions whose tag is no longer allowed, telling the listener. Position 0
 * follows its own rule. setTags and setSelectedTags do not redraw, so callers must call
 * notifyDataSetChanged.
 */
package com.book.customerview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.BriraRio.R;
import com.BriraRio.data.BookTag;
import com.book.utils.UiHelper;

import java.util.ArrayList;
import java.util.List;

public class TagGridAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    private final OnTagDeselectedListener listener;
    private Context context;
    /**
     * Starts empty so that getCount returns 0 before setTags is called.
     */
    private List<BookTag> tags = new ArrayList<BookTag>();
    private List<BookTag> selectedTags;
    private final List<Integer> selectedPositions = new ArrayList<Integer>();

    public TagGridAdapter(Context context, OnTagDeselectedListener listener) {
        this.inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.listener = listener;
        this.context = context;
    }

    public void setTags(List<BookTag> tags) {
        this.tags = tags;
    }

    @Override
    public int getCount() {

        return tags.size();
    }

    public BookTag getTag(int position) {
        return tags.get(position);
    }

    @Override
    public Object getItem(int position) {
        return getTag(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        TagViewHolder holder = new TagViewHolder();

        // A new cell is inflated on every call, and convertView is not reused.
        View view = inflater.inflate(R.layout.grid_cell_tag, null);
        holder.label = (TextView) view.findViewById(R.id.tv_content);
        UiHelper.applyTextStyle(holder.label);
        view.setTag(holder);

        BookTag tag = tags.get(position);

        holder.label.setText(tag.getText());

        // Position 0 is always enabled and shows as selected exactly when no positions are
        // tracked.
        if(position == 0 && selectedPositions.isEmpty()){
            holder.label.setEnabled(true);
            holder.label.setSelected(true);
            return view;
        }else if(position == 0 && !selectedPositions.isEmpty()){
            holder.label.setEnabled(true);
            holder.label.setSelected(false);
            return view;
        }

        //未选中时是否可以点击

        if (selectedTags == null || selectedTags.isEmpty()) {
            holder.label.setEnabled(false);
            holder.label.setSelected(false);
            return view;
        }

        // A match enables the cell and stops the scan before the last-index check, so that branch
        // runs only when no entry matched.
        for(int i = 0;i < selectedTags.size(); i++){
            if(selectedTags.get(i).getId() == tag.getId()){
                holder.label.setEnabled(true);

                break;
            }

            //如果出现在轮询过的最后一条记录依旧没有在选中列表中的，则该tag为未选中状态，不可点击和选中状态
            if(i == selectedTags.size() - 1){
                if (selectedPositions.contains(position)) {
                    // A tracked position whose tag is no longer allowed is reported and removed
                    // here, so rendering itself changes selectedPositions.
                    this.listener.onTagDeselected(tag.getId());
                    selectedPositions.remove(Integer.valueOf(position));
                }
                holder.label.setBackgroundResource(R.drawable.circular_border_tag_enable);
                holder.label.setSelected(false);
                holder.label.setEnabled(false);
            }
        }

        //选中状态
        if (selectedPositions.contains(position)) {
            holder.label.setSelected(true);
            return view;
        }

        //未选中状态
        holder.label.setSelected(false);
        return view;

    }

    public void setSelectedTags(List<BookTag> selectedTags) {
        this.selectedTags = selectedTags;
    }

    public void removePosition(int position) {
        // Integer.valueOf makes this call remove(Object), which removes by value: with [5, 2],
        // removing 2 leaves [5] rather than dropping index 2.
        selectedPositions.remove(Integer.valueOf(position));
    }

    public void addPosition(int position) {
        // Duplicates are kept, so adding 3 twice takes two removals to clear it.
        selectedPositions.add(Integer.valueOf(position));
    }

    public void clearPositions(){
        selectedPositions.clear();
    }

    public List<Integer> getSelectedPositions() {
        // Returns the live list, so any changes the caller makes affect getView.
        return selectedPositions;
    }

    public interface OnTagDeselectedListener {

        void onTagDeselected(int tagId);
    }

    private class TagViewHolder {
        TextView label;
    }
}
