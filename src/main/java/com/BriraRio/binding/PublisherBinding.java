/*
 * Binds the cell_publisher layout, a ConstraintLayout root with one image exposed as iconView, and
 * holds no data variables. bind checks the root's layout tag before the constructor maps the two
 * views into their slots. The dirty flag only tracks pending rebinds, and executeBindings clears
 * it.
 */
package com.BriraRio.binding;

import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torvovan.R;

public class PublisherBinding extends ViewDataBinding {

    private static final IncludedLayouts sIncludes = null;

    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        // Slot 1; slot 0 is the root, which is located by its tag.
        sViewsWithIds.put(R.id.iconView, 1);
    }
    /**
     * -1L sets every bit until the constructor's invalidateAll replaces it with 0x1.
     */
    private long dirtyFlags = -1L;
    // views
    public final android.widget.ImageView iconView;
    private final android.support.constraint.ConstraintLayout rootLayout;

    public PublisherBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Size 2: the root plus iconView.
        final Object[] bindings = mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds);
        this.iconView = (android.widget.ImageView) bindings[1];
        this.rootLayout = (android.support.constraint.ConstraintLayout) bindings[0];
        // Clears the layout tag from the root after mapping.
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // No variables, so no id is accepted.
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 0x1L;
        }
        // Schedules a rebind that does nothing more than reset the flags.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // True from construction until the first executeBindings resets the flags.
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

    public static PublisherBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, android.databinding.DataBindingComponent bindingComponent) {
        // DataBindingUtil builds the binding for this layout id; the cast holds because that id
        // maps to this class.
        return (PublisherBinding) android.databinding.DataBindingUtil.inflate(inflater, R.layout.cell_publisher, root, attachToRoot, bindingComponent);
    }
    public static PublisherBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static PublisherBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static PublisherBinding inflate(LayoutInflater inflater, android.databinding.DataBindingComponent bindingComponent) {
        return bind(inflater.inflate(R.layout.cell_publisher, null, false), bindingComponent);
    }
    public static PublisherBinding bind(View view) {
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static PublisherBinding bind(View view, android.databinding.DataBindingComponent component) {
        // The tag is a string ID calculated from layout and resource id
        // e.g. "layout/cell_publisher_0"
        if (!"layout/cell_publisher_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new PublisherBinding(component, view);
    }
}
