/*
 * Grid adapter that lists the unit names held by the owning LearningActivity, with one cell per
 * entry in its unitNames array and each position doubling as the item and its id. Cells are reused
 * when Android passes a convertView. The cell whose position equals the activity's currentIndex is
 * drawn in gold with its underline shown, and every other cell gets white text and a hidden
 * underline.
 */
package com.BriraRio.xuetang.activity;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.BriraRio.R;

class LearningActivityClosure10 extends BaseAdapter {
    private final LearningActivity activity;

    LearningActivityClosure10(LearningActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return activity.unitNames.length;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.xt_expand_unit_grid_item, parent, false);
        }
        TextView unitName = (TextView)convertView.findViewById(R.id.tv_grid_item_unit);
        View line = convertView.findViewById(R.id.v_grid_item_line);
        unitName.setText(activity.unitNames[position]);
        // Both branches set the colour and the line visibility, because a reused cell may still
        // carry the highlighted look from the position it showed before.
        if(position == activity.currentIndex) {
            unitName.setTextColor(Color.parseColor("#d4ac56"));
            line.setVisibility(View.VISIBLE);
        } else {
            line.setVisibility(View.INVISIBLE);
            unitName.setTextColor(activity.getResources().getColor(R.color.white));
        }
        return convertView;
    }
}
