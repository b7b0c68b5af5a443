/*
 * Binds the cell_category_item layout to public fields, with no data variables. Its root is a
 * CardView holding ConstraintLayouts, guidelines, image and text views and a RecyclerView. bind
 * verifies the layout tag, the constructor maps eleven slots into those fields, and the one bind
 * pass only clears the dirty flags.
 */
package com.BriraRio.binding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.Guideline;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvovan.R;

public class CellCategoryItemBinding extends ViewDataBinding {
    public final ConstraintLayout categoryBgLayout;
    public final ImageView categoryIconView;
    public final TextView categoryTitleView;
    public final ConstraintLayout constraintLayout2;
    public final Guideline guideline;
    public final Guideline guideline2;
    public final ConstraintLayout iconLayout;
    public final ImageView imageView4;
    /**
     * Root of the layout from slot 0; here it is a CardView, unlike the ConstraintLayout roots of
     * the other cell bindings.
     */
    public final android.support.v7.widget.CardView rootView;
    public final ConstraintLayout tagLayout;
    public final RecyclerView tagList;

    /**
     * Ten ids mapped to slots 1 to 10; slot 0 is kept for the root.
     */
    private static final android.util.SparseIntArray sViewsWithIds;
    private static final IncludedLayouts sIncludes = null;

    static {
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.categoryBgLayout, 1);
        sViewsWithIds.put(R.id.iconLayout, 2);
        sViewsWithIds.put(R.id.guideline, 3);
        sViewsWithIds.put(R.id.constraintLayout2, 4);
        sViewsWithIds.put(R.id.categoryIconView, 5);
        sViewsWithIds.put(R.id.categoryTitleView, 6);
        sViewsWithIds.put(R.id.imageView4, 7);
        sViewsWithIds.put(R.id.guideline2, 8);
        sViewsWithIds.put(R.id.tagLayout, 9);
        sViewsWithIds.put(R.id.tagList, 10);
    }

    /**
     * All bits stay set until the constructor's invalidateAll sets the value to 1.
     */
    private long mDirtyFlags = -1L;

    public CellCategoryItemBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Eleven slots are the root plus ten ids. Each field below reads its slot from the table,
        // for example tagList from slot 10 and guideline2 from slot 8.
        Object[] objs = mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds);
        this.rootView = (android.support.v7.widget.CardView) objs[0];
        // Clears the root's layout tag after mapping, before the binding is attached to it.
        this.rootView.setTag(null);
        this.categoryBgLayout = (ConstraintLayout) objs[1];
        this.categoryIconView = (ImageView) objs[5];
        this.categoryTitleView = (TextView) objs[6];
        this.constraintLayout2 = (ConstraintLayout) objs[4];
        this.guideline = (Guideline) objs[3];
        this.guideline2 = (Guideline) objs[8];
        this.iconLayout = (ConstraintLayout) objs[2];
        this.imageView4 = (ImageView) objs[7];
        this.tagLayout = (ConstraintLayout) objs[9];
        this.tagList = (RecyclerView) objs[10];
        this.setRootTag(root);
        this.invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Overwrites the flags with 1, the only value this class assigns after construction.
            this.mDirtyFlags = 1L;
        }
        this.requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // True from construction or invalidateAll until a pass has run.
            if (this.mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = false;
        // No variables exist, so every id yields false.
        return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Nothing observable is tracked.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // Swapped under the lock; no views are updated afterwards.
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
        // batch finished
    }

    public static CellCategoryItemBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    public static CellCategoryItemBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        // Inflates under root through DataBindingUtil with the given component.
        return DataBindingUtil.<CellCategoryItemBinding>inflate(inflater, R.layout.cell_category_item, root, attachToRoot, bindingComponent);
    }

    public static CellCategoryItemBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    public static CellCategoryItemBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
        // Inflates detached and passes the view to bind, so the tag check applies.
        return bind(inflater.inflate(R.layout.cell_category_item, null, false), bindingComponent);
    }

    public static CellCategoryItemBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    public static CellCategoryItemBinding bind(View view, DataBindingComponent bindingComponent) {
        // Accepts only the tag layout/cell_category_item_0; a mismatched or null tag throws a
        // RuntimeException carrying the tag found.
        if (!"layout/cell_category_item_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new CellCategoryItemBinding(bindingComponent, view);
    }
}
