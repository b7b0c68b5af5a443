/*
 * Binds the cell_series_book layout, which includes the book_cover layout, and exposes its views
 * along with the nested BookCoverBinding. The included binding is observed as local field 0, so a
 * change it reports sets bit 0x1 here, and invalidation and pending-state checks are passed
 * through to it. executeBindings clears this binding's own flags and then runs the cover's
 * bindings, which is the only view work done here. Instances come through inflate or bind, so the
 * root tag is checked first.
 */
package com.BriraRio.binding;

import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torvovan.R;

public class SeriesBookBinding extends ViewDataBinding {

    private static final IncludedLayouts sIncludes;

    private static final SparseIntArray sViewsWithIds;

    static {
        // Five slots in total. The include entry says the root (slot 0) contains one book_cover
        // layout, tagged book_cover, whose binding is placed at slot 1.
        sIncludes = new IncludedLayouts(5);
        sIncludes.setIncludes(0, new String[]{"book_cover"}, new int[]{1}, new int[]{R.layout.book_cover});
                sViewsWithIds = new SparseIntArray();
        // The id-mapped views take slots 2 to 4, after the included binding at slot 1.
        sViewsWithIds.put(R.id.bookTitleView, 2);
        sViewsWithIds.put(R.id.downloadBtn, 3);
        sViewsWithIds.put(R.id.originalPrice, 4);
    }
    /**
     * Bit 0x1 marks a change from the included cover and bit 0x2 a full invalidation. Every bit is
     * set until the constructor's invalidateAll.
     */
    private long dirtyFlags = -1L;
    // views
    public final BookCoverBinding includedBookCover;
    public final android.widget.TextView bookTitleView;
    public final android.widget.Button downloadBtn;
    private final android.widget.LinearLayout rootLayout;
    public final android.widget.TextView originalPrice;

    public SeriesBookBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        // One observed local field: the included cover binding.
        super(bindingComponent, root, 1);
        final Object[] bindings = mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds);
        this.includedBookCover = (BookCoverBinding) bindings[1];

        // Makes this binding the container of the cover binding, so the cover's rebind requests
        // are handled through this one.
        setContainedBinding(this.includedBookCover);
            this.bookTitleView = (android.widget.TextView) bindings[2];
        this.downloadBtn = (android.widget.Button) bindings[3];
        this.rootLayout = (android.widget.LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.originalPrice = (android.widget.TextView) bindings[4];
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 0x2L;
        }
        // Invalidates the cover as well, so a full rebind also refreshes the included layout.
        this.includedBookCover.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        // Pending work in the cover counts as pending here, even when this binding's own flags are
        // zero.
        if (includedBookCover.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
            // Local field 0 is the included cover, which is what makes this cast hold.
            return onChangeBookCover((BookCoverBinding) object, fieldId);
        }
        return false;
    }

    private boolean onChangeBookCover(BookCoverBinding object, int fieldId) {
        switch (fieldId) {
        // Only field id 0 marks this binding dirty; any other id returns false and changes no
        // flags.
        case 0 :
            synchronized (this) {
                    dirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }

        // Runs the cover's pending bindings; without this call the included views would stay
        // unbound after a rebind here.
        executeBindingsOn(includedBookCover);
    }

    public static SeriesBookBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, android.databinding.DataBindingComponent bindingComponent) {
        return (SeriesBookBinding) android.databinding.DataBindingUtil.inflate(inflater, R.layout.cell_series_book, root, attachToRoot, bindingComponent);
    }
    public static SeriesBookBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static SeriesBookBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static SeriesBookBinding inflate(LayoutInflater inflater, android.databinding.DataBindingComponent bindingComponent) {
        return bind(inflater.inflate(R.layout.cell_series_book, null, false), bindingComponent);
    }
    public static SeriesBookBinding bind(View view) {
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static SeriesBookBinding bind(View view, android.databinding.DataBindingComponent component) {
        // The tag is a string ID calculated from layout and resource id
        // e.g. "layout/cell_series_book_0"
        if (!"layout/cell_series_book_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new SeriesBookBinding(component, view);
    }
}
