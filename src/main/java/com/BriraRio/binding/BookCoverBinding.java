/*
 * Binds the book_cover layout, a ConstraintLayout root holding a CardView, three ImageViews and a
 * Guideline, to public view fields, with no data variables. The static factories either inflate
 * the layout or check the layout tag of an existing view, and then construct the binding. The
 * constructor maps the view tree to six slots and schedules one bind pass, which only clears the
 * dirty flags.
 */
package com.BriraRio.binding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.constraint.Guideline;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.torvovan.R;

public class BookCoverBinding extends ViewDataBinding {
    public final android.support.v7.widget.CardView bookCoverView;
    public final ImageView coverClickView;
    public final ImageView coverTagView;
    public final ImageView coverView;
    public final Guideline tagGuideline;
    public final android.support.constraint.ConstraintLayout rootLayout;

    /**
     * Ids of the five non-root views, mapped to slots 1 to 5; the root takes slot 0.
     */
    private static final android.util.SparseIntArray sViewsWithIds;
    private static final IncludedLayouts sIncludes = null;

    static {
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.bookCoverView, 1);
        sViewsWithIds.put(R.id.coverView, 2);
        sViewsWithIds.put(R.id.coverClickView, 3);
        sViewsWithIds.put(R.id.tagGuideline, 4);
        sViewsWithIds.put(R.id.coverTagView, 5);
    }

    /**
     * Replaced by 1 when the constructor calls invalidateAll.
     */
    private long mDirtyFlags = -1L;

    public BookCoverBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Mapping runs after super, so the final fields are assigned here directly from the
        // six-slot array, for example coverView from slot 2.
        Object[] objs = mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds);
        this.rootLayout = (android.support.constraint.ConstraintLayout) objs[0];
        this.rootLayout.setTag(null);
        this.bookCoverView = (android.support.v7.widget.CardView) objs[1];
        this.coverClickView = (ImageView) objs[3];
        this.coverTagView = (ImageView) objs[5];
        this.coverView = (ImageView) objs[2];
        this.tagGuideline = (Guideline) objs[4];
        // Attaches this binding to the root, then schedules the first pass.
        this.setRootTag(root);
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
        // No variables exist, so every id returns false.
        boolean variableSet = false;
        return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Reading and clearing under the lock makes hasPendingBindings false from this pass
        // onward.
        synchronized (this) {
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
        // batch finished
    }

    public static BookCoverBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    public static BookCoverBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        // Inflates under root through DataBindingUtil, which creates the binding for the inflated
        // tree.
        return DataBindingUtil.<BookCoverBinding>inflate(inflater, R.layout.book_cover, root, attachToRoot, bindingComponent);
    }

    public static BookCoverBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    public static BookCoverBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
        // Inflates with no parent and hands the view to bind, so the layout tag check below
        // applies on this path.
        return bind(inflater.inflate(R.layout.book_cover, null, false), bindingComponent);
    }

    public static BookCoverBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    public static BookCoverBinding bind(View view, DataBindingComponent bindingComponent) {
        // The root must carry the tag layout/book_cover_0; any other tag, or none, throws a
        // RuntimeException that names the tag found. The constant comes first so that a null tag
        // compares as false instead of throwing.
        if (!"layout/book_cover_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new BookCoverBinding(bindingComponent, view);
    }
}
