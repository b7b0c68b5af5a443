/*
 * Binds the five views of the user header cell to the holder and releases them on unbind: name,
 * deadline, membership type, VIP icon and charge button. The source must be the inflated header
 * layout, because each required lookup fails when a view is missing or has another type. Unbind
 * works once per binding.
 */
package com.app.fragment.bookstore;

import android.support.annotation.UiThread;
import android.support.annotation.CallSuper;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.app.R;

public class BookStoreVipFragment$UserViewHolder_ViewBinding implements Unbinder {
    private BookStoreVipFragment.UserViewHolder target;

    @UiThread
    public BookStoreVipFragment$UserViewHolder_ViewBinding(BookStoreVipFragment.UserViewHolder target,
        View source) {
        this.target = target;

        target.usernameView = Utils.findRequiredViewAsType(source, R.id.usernameView, "field 'usernameView'", TextView.class);
        target.deadlineView = Utils.findRequiredViewAsType(source, R.id.deadlineView, "field 'deadlineView'", TextView.class);
        target.vipTypeView = Utils.findRequiredViewAsType(source, R.id.vipTypeView, "field 'vipTypeView'", TextView.class);
        target.vipIconView = Utils.findRequiredViewAsType(source, R.id.vipIconView, "field 'vipIconView'", ImageView.class);
        // chargeBtn is looked up as an ImageButton, so the view in the layout must have that type.
        target.chargeBtn = Utils.findRequiredViewAsType(source, R.id.chargeBtn, "field 'chargeBtn'", ImageButton.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        BookStoreVipFragment.UserViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Dropping the reference first marks the binding as spent, and any later call hits the
        // check above.
        this.target = null;

        target.usernameView = null;
        target.deadlineView = null;
        target.vipTypeView = null;
        target.vipIconView = null;
        target.chargeBtn = null;
    }
}
