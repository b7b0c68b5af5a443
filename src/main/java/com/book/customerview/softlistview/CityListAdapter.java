package com.book.customerview.softlistview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.BriraRio.R;

import java.util.List;

/**
 * City list sorted by index letter; the first city of each letter shows the letter as a section header.
 */
public class CityListAdapter extends BaseAdapter {
    private final Context context;
    private List<CityModel> cities;

    public CityListAdapter(Context context, List<CityModel> cities) {
        this.context = context;
        this.cities = cities;
    }

    /** Shows another (filtered) list. */
    public void updateListView(List<CityModel> cities) {
        this.cities = cities;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return cities.size();
    }

    @Override
    public Object getItem(int position) {
        return cities.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_switchcity_item, parent, false);
        }
        TextView titleText = (TextView) convertView.findViewById(R.id.title);
        TextView catalogText = (TextView) convertView.findViewById(R.id.catalog);
        CityModel city = cities.get(position);
        boolean first = position == getPositionForSection(getSectionForPosition(position));
        catalogText.setVisibility(first ? View.VISIBLE : View.GONE);
        convertView.findViewById(R.id.v_line).setVisibility(first ? View.VISIBLE : View.GONE);
        catalogText.setText(city.getSortLetters());
        titleText.setText(city.getName());
        return convertView;
    }

    private int getSectionForPosition(int position) {
        return cities.get(position).getSortLetters().charAt(0);
    }

    /** Position of the first city filed under the given letter, or -1. */
    public int getPositionForSection(int section) {
        for (int i = 0; i < cities.size(); i++) {
            if (cities.get(i).getSortLetters().toUpperCase().charAt(0) == section) {
                return i;
            }
        }
        return -1;
    }
}
