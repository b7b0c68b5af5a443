/*
 * Shows a grid of tag names from a TasteBookList that the user toggles on and off, with at most
 * five selections. The starting selection comes from a comma-separated string. Each cell's
 * TextView selected flag shows its state, and the click handler keeps the selectedTags list in
 * step with that flag. getSelectedTags exposes the live list to callers.
 */
package com.BriraRio.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.BriraRio.R;
import com.BriraRio.data.TasteBookList;
import com.book.utils.ToastUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TagSelectAdapter extends BaseAdapter {

    private TasteBookList bookList;
    private List<String> selectedTags;

    public TagSelectAdapter(TasteBookList bookList, String selectedTags) {
        this.bookList = bookList;
        // For example, "a,b" becomes [a, b]. A null or empty string leaves the field null until
        // the next check.
        if(!TextUtils.isEmpty(selectedTags)) {
            String[] tags = selectedTags.split(",");
            this.selectedTags = new ArrayList<>(tags.length);
            Collections.addAll(this.selectedTags, tags);
        }
        // Guarantees a non-null list, so the later contains and size calls never see null.
        if(this.selectedTags == null)
            this.selectedTags = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return bookList.tags == null ? 0 : bookList.tags.size();
    }

    public List<String> getSelectedTags() {
        return selectedTags;
    }

    @Override
    public Object getItem(int i) {
        // Returns the position itself, not the tag object.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        TagViewHolder holder;
        if(view == null) {
            holder = new TagViewHolder();
            LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
            // Inflated with a null parent, so the grid does not apply the layout root's XML layout
            // params.
            view = inflater.inflate(R.layout.grid_text_item_tag, null);
            holder.tagView = (TextView) view.findViewById(R.id.tv_tag);
            view.setTag(holder);
        } else {
            holder = (TagViewHolder) view.getTag();
        }
        // postion2tag
        holder.tagView.setSelected(selectedTags != null && bookList != null && selectedTags.contains(bookList.tags.get(i).getTag_name().trim()));
        holder.tagView.setText(bookList.tags.get(i).getTag_name());
        // A new listener is set on each bind, replacing the one left on a recycled view.
        holder.tagView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //addTag to selectedTag List
                if(v.isSelected()) {
                    // Deselecting clears the flag first, then removes the text from the list if
                    // present.
                    v.setSelected(false);

                    TextView tv = (TextView) v;
                    if(selectedTags.contains(tv.getText())) {
                        selectedTags.remove(tv.getText());
                    }
                } else {
                    // The count includes tags from the starting string. With five already chosen,
                    // a sixth tap only shows a toast, and the view stays unselected.
                    if(selectedTags.size() >= 5) {
                        ToastUtils.show(v.getContext(), R.string.str_sel_max, Toast.LENGTH_LONG);
                    } else {
                        v.setSelected(true);

                        TextView tv = (TextView) v;
                        // The contains check keeps duplicates out of the list.
                        if(!selectedTags.contains(tv.getText())) {
                            selectedTags.add(tv.getText().toString());
                        }
                    }
                }
            }
        });

        return view;
    }

    static class TagViewHolder {
        public TextView tagView;
    }
}
