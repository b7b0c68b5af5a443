package com.app.fragment.bookstore;

import android.support.annotation.ar;
import android.support.annotation.i;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.a.e;

import com.app.R;

public class BookStoreVipFragment$TitleViewHolder_ViewBinding implements Unbinder {
    private BookStoreVipFragment.TitleViewHolder target;

    @ar
    public BookStoreVipFragment$TitleViewHolder_ViewBinding(BookStoreVipFragment.TitleViewHolder target,
        View source) {
        this.target = target;

        target.titleView = e.b(source, R.id.titleView, "field 'titleView'", TextView.class);
        target.moreIcon = e.b(source, R.id.moreIcon, "field 'moreIcon'", ImageView.class);
    }

    @i
    @Override
    public void unbind() {
        BookStoreVipFragment.TitleViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.titleView = null;
        target.moreIcon = null;
    }
}
