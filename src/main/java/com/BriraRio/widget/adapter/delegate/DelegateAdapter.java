package com.BriraRio.widget.adapter.delegate;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.ViewGroup;

import java.util.List;

/**
 * RecyclerView adapter that hands each item to the first registered {@link AdapterDelegate} accepting it.
 */
@SuppressWarnings("unchecked")
public class DelegateAdapter<T extends List> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected final DelegatesManager delegatesManager = new DelegatesManager();
    protected T items;

    public void setItems(T items) {
        this.items = items;
    }

    public T getItems() {
        return items;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return delegatesManager.getItemViewType(items, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return delegatesManager.getDelegateForViewType(viewType).onCreateViewHolder(parent);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        delegatesManager.getDelegateForViewType(holder.getItemViewType()).onBindViewHolder(items.get(position), holder);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        AdapterDelegate delegate = delegatesManager.getDelegateForViewType(holder.getItemViewType());
        if (payloads.isEmpty()) {
            delegate.onBindViewHolder(items.get(position), holder);
        } else {
            delegate.bindViewHolderWithPayload(items.get(position), holder, payloads.get(0));
        }
    }

    public static class DelegatesManager {
        private final SparseArray<AdapterDelegate> delegates = new SparseArray<>();

        public void addDelegate(int viewType, AdapterDelegate delegate) {
            delegates.put(viewType, delegate);
        }

        public AdapterDelegate getDelegateForViewType(int viewType) {
            return delegates.get(viewType);
        }

        int getItemViewType(List items, int position) {
            Object item = items.get(position);
            for (int i = 0; i < delegates.size(); i++) {
                if (delegates.valueAt(i).isForViewType(item, items, position)) {
                    return delegates.keyAt(i);
                }
            }
            throw new IllegalStateException("No AdapterDelegate for item at position " + position);
        }
    }
}
