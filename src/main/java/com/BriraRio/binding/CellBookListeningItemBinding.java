/*
 * Binds the cell_book_listening_item layout, a ConstraintLayout root with one ImageView and three
 * TextViews, to public fields, with no data variables. bind checks an inflated view's layout tag
 * before constructing the binding. The constructor maps the tree to five slots, and the only bind
 * pass just clears the dirty flags.
 */
package com.BriraRio.binding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvovan.R;

public class CellBookListeningItemBinding extends ViewDataBinding {
    public final TextView durationView;
    public final TextView indexView;
    public final android.support.constraint.ConstraintLayout rootLayout;
    public final ImageView playIconView;
    public final TextView titleView;

    /**
     * Four non-root ids take slots 1 to 4; slot 0 is the root.
     */
    private static final android.util.SparseIntArray sViewsWithIds;
    private static final IncludedLayouts sIncludes = null;

    static {
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.playIconView, 1);
        sViewsWithIds.put(R.id.indexView, 2);
        sViewsWithIds.put(R.id.titleView, 3);
        sViewsWithIds.put(R.id.durationView, 4);
    }

    private long mDirtyFlags = -1L;

    public CellBookListeningItemBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Five slots are the root plus four ids. Each field reads its slot from the table, for
        // example durationView from slot 4 and indexView from slot 2.
        Object[] objs = mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds);
        this.durationView = (TextView) objs[4];
        this.indexView = (TextView) objs[2];
        this.rootLayout = (android.support.constraint.ConstraintLayout) objs[0];
        // The root's layout tag is cleared once mapping is done.
        this.rootLayout.setTag(null);
        this.playIconView = (ImageView) objs[1];
        this.titleView = (TextView) objs[3];
        this.setRootTag(root);
        // Sets the flags to 1 and requests the first pass.
        this.invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            this.mDirtyFlags = 1L;
        }
        this.requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // No variables are declared, so the result is false for every id.
        boolean variableSet = false;
        return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered, so nothing is ever handled.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // Taken and zeroed under the lock, so the pending state ends with this pass.
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
        // batch finished
    }

    public static CellBookListeningItemBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    public static CellBookListeningItemBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        return DataBindingUtil.<CellBookListeningItemBinding>inflate(inflater, R.layout.cell_book_listening_item, root, attachToRoot, bindingComponent);
    }

    public static CellBookListeningItemBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    public static CellBookListeningItemBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
        // Inflates without a parent, then goes through bind and its tag check.
        return bind(inflater.inflate(R.layout.cell_book_listening_item, null, false), bindingComponent);
    }

    public static CellBookListeningItemBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    public static CellBookListeningItemBinding bind(View view, DataBindingComponent bindingComponent) {
        // Only a view tagged layout/cell_book_listening_item_0 is accepted; otherwise a
        // RuntimeException reports the tag found, null included.
        if (!"layout/cell_book_listening_item_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new CellBookListeningItemBinding(bindingComponent, view);
    }
}
