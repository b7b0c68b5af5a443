package com.solvolix.epubreader.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * List adapter base of the epub catalogue and bookmark lists.
 */
public abstract class EpubCatalogAdapterBase extends BaseAdapter {
    protected Context mContext;
    protected List mList;

    public EpubCatalogAdapterBase(Context context, List data) {
        mContext = context;
        mList = data;
    }

    protected LayoutInflater getLayoutInflater() {
        return LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
