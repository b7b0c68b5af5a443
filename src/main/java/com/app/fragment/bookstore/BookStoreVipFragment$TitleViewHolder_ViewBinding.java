/*
 * Fills the title cell holder's text field and expand-icon field from the cell's root view, by id
 * and type, and clears them on unbind. Each lookup fails when its id is missing from the layout,
 * so the layout must contain both views.
 */
package com.app.fragment.bookstore;

import android.support.annotation.UiThread;
import android.support.annotation.CallSuper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.app.R;

public class BookStoreVipFragment$TitleViewHolder_ViewBinding implements Unbinder {
    private BookStoreVipFragment.TitleViewHolder target;

    @UiThread
    public BookStoreVipFragment$TitleViewHolder_ViewBinding(BookStoreVipFragment.TitleViewHolder target,
        View source) {
        this.target = target;

        target.titleView = Utils.findRequiredViewAsType(source, R.id.titleView, "field 'titleView'", TextView.class);
        target.moreIcon = Utils.findRequiredViewAsType(source, R.id.moreIcon, "field 'moreIcon'", ImageView.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        BookStoreVipFragment.TitleViewHolder target = this.target;
        // A null target means unbind already ran, so calling it again throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.titleView = null;
        target.moreIcon = null;
    }
}
