/*
 * Attaches the four views of a book cell to the holder's fields, then detaches them. The
 * constructor looks up each view by id inside the cell's root and casts it to the field's type,
 * and the lookup fails if a view is missing. unbind nulls the fields and may run only once.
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

public class BookStoreVipFragment$BookViewHolder_ViewBinding implements Unbinder {
    private BookStoreVipFragment.BookViewHolder target;

    @UiThread
    public BookStoreVipFragment$BookViewHolder_ViewBinding(BookStoreVipFragment.BookViewHolder target, View source) {
        this.target = target;

        // The fields clickView and tagView take the ids coverClickView and coverTagView, so field
        // names and id names differ here.
        target.coverView = Utils.findRequiredViewAsType(source, R.id.coverView, "field 'coverView'", ImageView.class);
        target.clickView = Utils.findRequiredViewAsType(source, R.id.coverClickView, "field 'clickView'", ImageView.class);
        target.titleView = Utils.findRequiredViewAsType(source, R.id.titleView, "field 'titleView'", TextView.class);
        target.tagView = Utils.findRequiredViewAsType(source, R.id.coverTagView, "field 'tagView'", ImageView.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        BookStoreVipFragment.BookViewHolder target = this.target;
        // Clearing target before the fields makes a second unbind throw instead of running again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.coverView = null;
        target.clickView = null;
        target.titleView = null;
        target.tagView = null;
    }
}
