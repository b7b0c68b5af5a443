/*
 * RecyclerView holder that keeps the data-binding object whose root view it wraps, so binders
 * reach the generated views through getBinding.
 */
package com.BriraRio.adapter;

import android.content.Context;
import android.databinding.ViewDataBinding;
import android.support.v7.widget.RecyclerView;

public class BindingViewHolder<T extends ViewDataBinding> extends RecyclerView.ViewHolder {

    private T binding;

    public BindingViewHolder(T binding) {
        super(binding.getRoot());
        this.binding = binding;
    }

    public T getBinding() {
        return binding;
    }

    public Context getContext2() {
        return binding.getRoot().getContext();
    }
}
