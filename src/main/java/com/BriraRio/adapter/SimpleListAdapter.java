/*
 * Generic base for ListView-style adapters that recycles rows through a holder stored as the row
 * view's tag. For a new row, getView calls createHolder, takes the holder's view, runs initHolder
 * once, then bindHolder. For a recycled row, it reads the holder back from the tag and only calls
 * bindHolder. Subclasses supply createHolder and bindHolder.
 */
package com.BriraRio.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class SimpleListAdapter<T, VH extends SimpleListAdapter.ViewHolder> extends BaseAdapter {

    private List<T> items;

    public SimpleListAdapter(List<T> items) {
        this.items = items;
    }

    //获取当前数据集
    public List<T> getItems() {
        return items;
    }
    //更新绑定数据源
    public void setItems(List<T> items){
        this.items = items;
        // Replacing the list also tells the attached list view to redraw.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public T getItem(int i) {
        // A null list gives null, but an out-of-range index on a non-null list still throws.
        return items == null ? null : items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is just the position, so it is not stable across data changes.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if(view == null) {
            holder = createHolder(viewGroup);
            view = holder.getItemView();
            initHolder((VH) holder);
        } else {
            // Depends on the ViewHolder constructor having tagged the view; a convertView not
            // created by createHolder would fail this cast.
            holder = (ViewHolder) view.getTag();
        }
        bindHolder((VH)holder, i);
        return view;
    }

    //如果需要自定义ViewStub之类，可以override该方法
    public void initHolder(VH holder) {
    }
    //需要子类实现创建测量布局并创建ViewHolder
    public abstract VH createHolder(ViewGroup viewGroup);
    public abstract void bindHolder(VH holder, int position);

    //专属ViewHolder抽象类
    public static abstract class ViewHolder {
        private View itemView;

        public ViewHolder(View view) {
            itemView = view;
            // Tagging here is what lets getView recover the holder from a recycled view.
            itemView.setTag(this);
        }

        public View getItemView() {
            return itemView;
        }
    }
}
