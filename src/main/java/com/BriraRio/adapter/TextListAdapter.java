/*
 * ListView adapter that shows one string per row in list_one_text_item, reusing each row's views
 * through a holder kept in the view tag.
 */
package com.BriraRio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.BriraRio.R;

import java.util.List;

public class TextListAdapter extends BaseAdapter {
    private List<String> items;
    private LayoutInflater inflater;

    //构造函数
    public TextListAdapter(List<String> items, Context context) {
        this.items = items;
        inflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);

    }

    @Override
    public int getCount() {
        // Returns the list size as it is; items must not be null.
        return items.size() > 0 ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Rows expose no item objects or ids; callers work by position.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        {
            TextViewHolder holder;
            if (convertView == null) {
                holder = new TextViewHolder();
                // Inflated with a null parent, so the root's XML layout params are not applied.
                convertView = inflater.inflate(R.layout.list_one_text_item, null);
                holder.label = (TextView) convertView.findViewById(R.id.tv_just_one);

                convertView.setTag(holder);
            } else {
                // Recycled rows reuse the holder stored in the tag instead of looking the view up
                // again.
                holder = (TextViewHolder) convertView.getTag();
            }
            holder.label.setText(items.get(position));

        }
        return convertView;
    }

    class TextViewHolder {
        public TextView label;
    }
}
