package com.app.fragment.bookstore;

import android.support.annotation.ar;
import android.support.annotation.i;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.a.e;

import com.app.R;

public class BookStoreVipFragment$UserViewHolder_ViewBinding implements Unbinder {
    private BookStoreVipFragment.UserViewHolder target;

    @ar
    public BookStoreVipFragment$UserViewHolder_ViewBinding(BookStoreVipFragment.UserViewHolder target,
        View source) {
        this.target = target;

        target.usernameView = e.b(source, R.id.usernameView, "field 'usernameView'", TextView.class);
        target.deadlineView = e.b(source, R.id.deadlineView, "field 'deadlineView'", TextView.class);
        target.vipTypeView = e.b(source, R.id.vipTypeView, "field 'vipTypeView'", TextView.class);
        target.vipIconView = e.b(source, R.id.vipIconView, "field 'vipIconView'", ImageView.class);
        target.chargeBtn = e.b(source, R.id.chargeBtn, "field 'chargeBtn'", ImageButton.class);
    }

    @i
    @Override
    public void unbind() {
        BookStoreVipFragment.UserViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.usernameView = null;
        target.deadlineView = null;
        target.vipTypeView = null;
        target.vipIconView = null;
        target.chargeBtn = null;
    }
}
