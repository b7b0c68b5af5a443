/*
 * Shows the tag text of one category-tag value in a TextView. setCategoryTag, or setVariable with
 * id 1, stores the value, marks bit 0x1 and requests a rebind; invalidateAll marks bit 0x2
 * instead. Under either bit, executeBindings reads the value's tag and writes it to tagTextView,
 * so a null value or a null tag gives null text. Both views are found by their layout tags, so no
 * id map is needed.
 */
package com.BriraRio.binding;

import android.databinding.adapters.TextViewBindingAdapter;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torvovan.R;

public class CategoryTagBinding extends ViewDataBinding {

    private static final IncludedLayouts sIncludes = null;

    /**
     * Null because both bound views carry binding tags and no view is looked up by id.
     */
    private static final SparseIntArray sViewsWithIds = null;
    private final android.support.constraint.ConstraintLayout rootLayout;
    // views
    public final android.widget.TextView tagTextView;
    // variables
    private com.BriraRio.data.CategoryTag mCategoryTag;
    /**
     * Bit 0x1 means the category tag changed and bit 0x2 means everything was invalidated. Every
     * bit is set until the constructor's invalidateAll sets 0x2.
     */
    private long dirtyFlags = -1L;

    public CategoryTagBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        final Object[] bindings = mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds);
        this.rootLayout = (android.support.constraint.ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.tagTextView = (android.widget.TextView) bindings[1];
        this.tagTextView.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        switch (variableId) {
        // Any other id falls through to false. A value of the wrong type for this id throws
        // ClassCastException from the cast.
        case 1: {
            setCategoryTag((com.BriraRio.data.CategoryTag) variable);
            return true;
        }
        }
        return false;
    }
    public void setCategoryTag(com.BriraRio.data.CategoryTag CategoryTag) {
        // The field is written outside the lock; only the flag update is synchronized.
        this.mCategoryTag = CategoryTag;
        synchronized(this) {
            dirtyFlags |= 0x1L;
        }
        // Notifies listeners of property id 1, the same id that setVariable accepts.
        notifyPropertyChanged(1);
        super.requestRebind();
    }
    public com.BriraRio.data.CategoryTag getCategoryTag() {
        return mCategoryTag;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return dirtyFlags != 0;
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        java.lang.String categoryTagTag = null;
        com.BriraRio.data.CategoryTag categoryTag = mCategoryTag;

        // 0x3 tests both bits at once. After setCategoryTag the flags are 0x1 and after
        // invalidateAll they are 0x2, and either gives a nonzero result; for example, 0x2 & 0x3 =
        // 0x2.
        if ((dirtyFlags & 0x3L) != 0) {

                // With a null value, categoryTagTag stays null and the text view is cleared
                // instead of throwing.
                if (categoryTag != null) {
                    // read categoryTag.tag
                    categoryTagTag = categoryTag.getTag();
                }
        }
        if ((dirtyFlags & 0x3L) != 0) {

            // Example: a value whose getTag returns "News" puts "News" in the view on the next
            // rebind.
            TextViewBindingAdapter.setText(this.tagTextView, categoryTagTag);
        }
    }

    public static CategoryTagBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, android.databinding.DataBindingComponent bindingComponent) {
        return (CategoryTagBinding) android.databinding.DataBindingUtil.inflate(inflater, R.layout.cell_category_tag, root, attachToRoot, bindingComponent);
    }
    public static CategoryTagBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static CategoryTagBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static CategoryTagBinding inflate(LayoutInflater inflater, android.databinding.DataBindingComponent bindingComponent) {
        return bind(inflater.inflate(R.layout.cell_category_tag, null, false), bindingComponent);
    }
    public static CategoryTagBinding bind(View view) {
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static CategoryTagBinding bind(View view, android.databinding.DataBindingComponent component) {
        // The tag is a string ID calculated from layout and resource id
        // e.g. "layout/cell_category_tag_0"
        if (!"layout/cell_category_tag_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new CategoryTagBinding(component, view);
    }
}
