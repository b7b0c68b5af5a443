package com.app.fragment.bookstore;

import android.support.annotation.ar;
import android.support.annotation.i;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.a.e;

import com.app.R;

public class BookStoreVipFragment_ViewBinding implements Unbinder {
    private BookStoreVipFragment target;

    @ar
    public BookStoreVipFragment_ViewBinding(BookStoreVipFragment target, View source) {
        this.target = target;

        target.recyclerView = e.b(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    }

    @i
    @Override
    public void unbind() {
        BookStoreVipFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.recyclerView = null;
    }
}
