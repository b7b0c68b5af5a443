/*
 * Binds the cell_category_publisher layout to typed view fields and holds no data variables. bind
 * checks the root view's tag first. The constructor then has mapBindings collect the root and
 * twelve id-marked views into a 13-slot array, and each field is cast from its slot. The
 * dirty-flag methods only track whether a rebind is pending, and executeBindings just clears that
 * flag because this class puts no values into any view. Instances come from the static inflate or
 * bind methods, and each of those ends in the tag-checked constructor path.
 */
package com.BriraRio.binding;

import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torvovan.R;

public class CategoryPublisherBinding extends ViewDataBinding {

    private static final IncludedLayouts sIncludes = null;

    /**
     * Maps view resource ids to their slot in the array that mapBindings returns. Slot 0 is
     * reserved for the root, so the numbers here run from 1 to 12 and must match the casts in the
     * constructor.
     */
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.categoryBgLayout, 1);
        sViewsWithIds.put(R.id.iconLayout, 2);
        sViewsWithIds.put(R.id.guideline, 3);
        sViewsWithIds.put(R.id.constraintLayout2, 4);
        sViewsWithIds.put(R.id.categoryIconView, 5);
        sViewsWithIds.put(R.id.categoryTitleView, 6);
        sViewsWithIds.put(R.id.imageView4, 7);
        sViewsWithIds.put(R.id.guideline2, 8);
        sViewsWithIds.put(R.id.tagLayout, 9);
        sViewsWithIds.put(R.id.publisherBtn, 10);
        sViewsWithIds.put(R.id.libraryBtn, 11);
        sViewsWithIds.put(R.id.placeholderBtn, 12);
    }
    /**
     * Bit field of pending rebind work. It starts with every bit set (-1L) until the constructor's
     * invalidateAll narrows it to 0x1; any nonzero value makes hasPendingBindings report true.
     */
    private long dirtyFlags = -1L;
    // views
    public final android.support.v7.widget.CardView categoryCard;
    public final android.support.constraint.ConstraintLayout categoryBgLayout;
    public final android.widget.ImageView categoryIconView;
    public final android.widget.TextView categoryTitleView;
    public final android.support.constraint.ConstraintLayout constraintLayout2;
    public final android.support.constraint.Guideline guideline;
    public final android.support.constraint.Guideline guideline2;
    public final android.support.constraint.ConstraintLayout iconLayout;
    public final android.widget.ImageView imageView4;
    public final android.widget.ImageButton libraryBtn;
    public final android.widget.ImageButton placeholderBtn;
    public final android.widget.ImageButton publisherBtn;
    public final android.support.constraint.ConstraintLayout tagLayout;

    public CategoryPublisherBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        // The third argument is zero because this layout observes no fields, so onFieldChange has
        // no local field to handle.
        super(bindingComponent, root, 0);
        // 13 is the array size: the root at slot 0 plus the twelve ids above. A slot whose view is
        // absent from the layout stays null, and so does its field.
        final Object[] bindings = mapBindings(bindingComponent, root, 13, sIncludes, sViewsWithIds);
        this.categoryCard = (android.support.v7.widget.CardView) bindings[0];
        // Clears the binding tag on the root card once it has been matched, so the card no longer
        // carries the layout tag.
        this.categoryCard.setTag(null);
        this.categoryBgLayout = (android.support.constraint.ConstraintLayout) bindings[1];
        this.categoryIconView = (android.widget.ImageView) bindings[5];
        this.categoryTitleView = (android.widget.TextView) bindings[6];
        this.constraintLayout2 = (android.support.constraint.ConstraintLayout) bindings[4];
        this.guideline = (android.support.constraint.Guideline) bindings[3];
        this.guideline2 = (android.support.constraint.Guideline) bindings[8];
        this.iconLayout = (android.support.constraint.ConstraintLayout) bindings[2];
        this.imageView4 = (android.widget.ImageView) bindings[7];
        this.libraryBtn = (android.widget.ImageButton) bindings[11];
        this.placeholderBtn = (android.widget.ImageButton) bindings[12];
        this.publisherBtn = (android.widget.ImageButton) bindings[10];
        this.tagLayout = (android.support.constraint.ConstraintLayout) bindings[9];
        // Stores this binding on the root view so that later lookups from that view return this
        // object instead of building another.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // No variables are declared, so every variable id is rejected.
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 0x1L;
        }
        // Schedules executeBindings; with nothing to bind, the only effect of that pass is
        // resetting dirtyFlags.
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
        // Copies and resets the flags under the lock so that a change made while binding is not
        // lost; nothing further reads the copy in this class.
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }

    }

    public static CategoryPublisherBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, android.databinding.DataBindingComponent bindingComponent) {
        // Goes through DataBindingUtil, which inflates the layout and returns the binding
        // registered for that layout id, hence the cast.
        return (CategoryPublisherBinding) android.databinding.DataBindingUtil.inflate(inflater, R.layout.cell_category_publisher, root, attachToRoot, bindingComponent);
    }
    public static CategoryPublisherBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static CategoryPublisherBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static CategoryPublisherBinding inflate(LayoutInflater inflater, android.databinding.DataBindingComponent bindingComponent) {
        // Inflates with no parent, so the result is detached and its layout params come from the
        // layout file alone.
        return bind(inflater.inflate(R.layout.cell_category_publisher, null, false), bindingComponent);
    }
    public static CategoryPublisherBinding bind(View view) {
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static CategoryPublisherBinding bind(View view, android.databinding.DataBindingComponent component) {
        // The tag is a string ID calculated from layout and resource id
        // e.g. "layout/cell_category_publisher_0"
        if (!"layout/cell_category_publisher_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new CategoryPublisherBinding(component, view);
    }
}
