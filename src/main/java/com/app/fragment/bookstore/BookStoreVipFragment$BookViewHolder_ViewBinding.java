package com.app.fragment.bookstore;

import android.support.annotation.ar;
import android.support.annotation.i;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.a.e;

import com.app.R;

public class BookStoreVipFragment$BookViewHolder_ViewBinding implements Unbinder {
    private BookStoreVipFragment.BookViewHolder target;

    @ar
    public BookStoreVipFragment$BookViewHolder_ViewBinding(BookStoreVipFragment.BookViewHolder target, View source) {
        this.target = target;

        target.coverView = e.b(source, R.id.coverView, "field 'coverView'", ImageView.class);
        target.clickView = e.b(source, R.id.coverClickView, "field 'clickView'", ImageView.class);
        target.titleView = e.b(source, R.id.titleView, "field 'titleView'", TextView.class);
        target.tagView = e.b(source, R.id.coverTagView, "field 'tagView'", ImageView.class);
    }

    @i
    @Override
    public void unbind() {
        BookStoreVipFragment.BookViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.coverView = null;
        target.clickView = null;
        target.titleView = null;
        target.tagView = null;
    }
}
