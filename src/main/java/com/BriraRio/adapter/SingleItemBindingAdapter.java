package com.BriraRio.adapter;

import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.BriraRio.widget.adapter.delegate.AdapterDelegate;

@SuppressWarnings("unchecked")
public abstract class SingleItemBindingAdapter<T, I extends T, DB extends ViewDataBinding> extends AdapterDelegate<T, RecyclerView.ViewHolder> {


    @Override
    protected void onBindViewHolder(@NonNull Object item, @NonNull RecyclerView.ViewHolder holder) {
        bindItem((I) item, (BindingViewHolder<DB>) holder);
    }

    @Override
    public void bindViewHolderWithPayload(@NonNull Object item, @NonNull RecyclerView.ViewHolder holder, Object payload) {
        bindItemWithPayload((I) item, (BindingViewHolder<DB>) holder, payload);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent) {
        return createBindingHolder(parent);
    }

    @NonNull
    public BindingViewHolder<DB> createBindingHolder(@NonNull ViewGroup parent) {
        DB binding = DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()), getLayoutId(), parent, false);
        return new BindingViewHolder<>(binding);
    }

    protected void bindItem(@NonNull I item, @NonNull BindingViewHolder<DB> holder) {
        // The position comes from getAdapterPosition, which can be NO_POSITION (-1) while an
        // update is pending.
        onBindItem(item, holder.getBinding(), holder.getAdapterPosition());
    }


    public void bindItemWithPayload(@NonNull I item, @NonNull BindingViewHolder<DB> holder, Object payload) {
        bindItemPayload(item, holder.getBinding(), holder.getAdapterPosition(), payload);
    }

    /**
     * By default the payload is ignored and the whole item is rebound.
     */
    protected void bindItemPayload(I item, DB binding, int position, Object payloads) {
        onBindItem(item, binding, position);
    }

    protected abstract void onBindItem(I item, DB binding, int position);

    @LayoutRes
    public abstract int getLayoutId();
}
