package com.BriraRio.widget.adapter.delegate;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.List;

/**
 * One view type of a {@link DelegateAdapter}: decides which items it shows, creates and binds their holders.
 */
public abstract class AdapterDelegate<T, VH extends RecyclerView.ViewHolder> {

    protected abstract boolean isForViewType(T item, List<T> items, int position);

    public abstract VH onCreateViewHolder(ViewGroup parent);

    protected abstract void onBindViewHolder(T item, VH holder);

    public void bindViewHolderWithPayload(T item, VH holder, Object payload) {
        onBindViewHolder(item, holder);
    }
}
