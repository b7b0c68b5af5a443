/*
 * Wraps the cell_series_brief layout, whose root is itself a single TextView exposed as briefView,
 * with no data variables. bind checks the root's tag, the constructor takes the view from slot 0,
 * and the dirty flag only records pending rebinds, which executeBindings clears.
 */
package com.BriraRio.binding;

import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torvovan.R;

public class SeriesBriefBinding extends ViewDataBinding {

    private static final IncludedLayouts sIncludes = null;

    /**
     * No id map, because the only view is the root and it is found by its tag.
     */
    private static final SparseIntArray sViewsWithIds = null;
    private long dirtyFlags = -1L;
    // views
    public final android.widget.TextView briefView;

    public SeriesBriefBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // One slot, holding the root.
        final Object[] bindings = mapBindings(bindingComponent, root, 1, sIncludes, sViewsWithIds);
        // The root view and briefView are the same view.
        this.briefView = (android.widget.TextView) bindings[0];
        // Clears the layout tag once the view has been matched.
        this.briefView.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // No variables, so every id is rejected.
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 0x1L;
        }
        // Queues a rebind that only resets the flags.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // True from construction until the first executeBindings.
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

    }

    public static SeriesBriefBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, android.databinding.DataBindingComponent bindingComponent) {
        return (SeriesBriefBinding) android.databinding.DataBindingUtil.inflate(inflater, R.layout.cell_series_brief, root, attachToRoot, bindingComponent);
    }
    public static SeriesBriefBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static SeriesBriefBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static SeriesBriefBinding inflate(LayoutInflater inflater, android.databinding.DataBindingComponent bindingComponent) {
        // Inflates detached from any parent, then applies the tag check in bind.
        return bind(inflater.inflate(R.layout.cell_series_brief, null, false), bindingComponent);
    }
    public static SeriesBriefBinding bind(View view) {
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static SeriesBriefBinding bind(View view, android.databinding.DataBindingComponent component) {
        // The tag is a string ID calculated from layout and resource id
        // e.g. "layout/cell_series_brief_0"
        if (!"layout/cell_series_brief_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new SeriesBriefBinding(component, view);
    }
}
