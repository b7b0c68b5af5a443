/*
 * Base RecyclerView adapter that inflates one data-binding layout per view holder and leaves the
 * binding of each row to subclasses, by position. onCreateViewHolder inflates getLayoutId() into a
 * BindingViewHolder. The two onBindViewHolder overloads cast the holder back and send it to
 * bindItem, or to bindItemWithPayload when partial-update payloads are present. The item list is
 * kept as the reference passed in and is only counted here, so callers that change it must notify
 * the adapter themselves.
 */
package com.BriraRio.adapter;

import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.LayoutRes;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.List;

public abstract class BaseListAdapter<T extends ViewDataBinding, E> extends RecyclerView.Adapter {

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder hands out BindingViewHolder instances through
        // createBindingHolder.
        bindViewHolder((BindingViewHolder<T>) holder, position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        bindViewHolderWithPayload((BindingViewHolder<T>) holder, position, payloads);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createBindingHolder(parent, viewType);
    }

    private List<E> items;

    public BaseListAdapter(List<E> items) {
        this.items = items;
    }

    public BindingViewHolder<T> createBindingHolder(ViewGroup parent, int viewType) {
        // attachToParent is false because RecyclerView attaches the row itself; parent is passed
        // only so the root's layout params get resolved.
        T binding = DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()), getLayoutId(), parent, false);
        return new BindingViewHolder<>(binding);
    }

    public void bindViewHolder(BindingViewHolder<T> holder, int position) {
        bindItem(holder.getBinding(), position);
    }

    @LayoutRes
    public abstract int getLayoutId();

    public void bindViewHolderWithPayload(BindingViewHolder<T> holder, int position, List<Object> payloads) {
        // A null or empty payload list means a full rebind.
        if (payloads == null || payloads.isEmpty()) {
            bindItem(holder.getBinding(), position);
        } else {
            bindItemWithPayload(holder.getBinding(), position, payloads);
        }

    }

    public abstract void bindItem(T binding, int position);

    /**
     * By default payloads are ignored and the row is rebound in full; subclasses override this for
     * partial updates.
     */
    public void bindItemWithPayload(T binding, int position, List<Object> payloads) {
        bindItem(binding, position);
    }


    @Override
    public int getItemCount() {

        // A null list reports zero rows instead of throwing.
        return getItems() == null ? 0 : getItems().size();
    }

    public List<E> getItems() {
        return items;
    }
}
