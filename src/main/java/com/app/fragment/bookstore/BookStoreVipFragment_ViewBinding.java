/*
 * Binds the fragment's single recycler view field from its content view and clears it on unbind.
 * The lookup fails when the layout has no view with that id, and unbind may run only once.
 */
package com.app.fragment.bookstore;

import android.support.annotation.UiThread;
import android.support.annotation.CallSuper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.app.R;

public class BookStoreVipFragment_ViewBinding implements Unbinder {
    private BookStoreVipFragment target;

    @UiThread
    public BookStoreVipFragment_ViewBinding(BookStoreVipFragment target, View source) {
        this.target = target;

        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        BookStoreVipFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing target first makes a repeated unbind throw.
        this.target = null;

        target.recyclerView = null;
    }
}
