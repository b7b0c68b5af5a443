/*
 * Binds the cell_series_info layout, which includes book_cover, and exposes twelve views plus the
 * nested BookCoverBinding. The included binding is observed as local field 0: a change it reports
 * sets bit 0x1 here, and invalidateAll and hasPendingBindings forward to it. executeBindings
 * clears this binding's flags and then runs the cover's bindings; no other view gets values from
 * this class. Several fields have names that differ from their resource ids, and only the slot
 * numbers tie each field to its view.
 */
package com.BriraRio.binding;

import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torvovan.R;

public class SeriesInfoBinding extends ViewDataBinding {

    private static final IncludedLayouts sIncludes;

    private static final SparseIntArray sViewsWithIds;

    static {
        // 13 slots: the root at 0, the included cover at 1, and eleven id-mapped views at 2 to 12.
        sIncludes = new IncludedLayouts(13);
        // Root slot 0 contains one book_cover include, tagged book_cover, whose binding goes to
        // slot 1.
        sIncludes.setIncludes(0, new String[]{"book_cover"}, new int[]{1}, new int[]{R.layout.book_cover});
                sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.top_parent_blue, 2);
        sViewsWithIds.put(R.id.titleView, 3);
        sViewsWithIds.put(R.id.top_parent, 4);
        sViewsWithIds.put(R.id.line1, 5);
        sViewsWithIds.put(R.id.tv_publisher_tag, 6);
        sViewsWithIds.put(R.id.tv_publishername, 7);
        sViewsWithIds.put(R.id.line3, 8);
        sViewsWithIds.put(R.id.tv_age_tag, 9);
        sViewsWithIds.put(R.id.tv_age, 10);
        // Renamed views, for example: tv_open_vip lands in slot 11, which the constructor casts to
        // the Button field openVipBtn, and btn_buy in slot 12 becomes buyBtn.
        sViewsWithIds.put(R.id.tv_open_vip, 11);
        sViewsWithIds.put(R.id.btn_buy, 12);
    }
    /**
     * Bit 0x1 marks a change from the cover and bit 0x2 a full invalidation. Every bit is set
     * until the constructor's invalidateAll.
     */
    private long dirtyFlags = -1L;
    // views
    public final BookCoverBinding includedBookCover;
    public final android.widget.Button buyBtn;
    public final android.support.constraint.ConstraintLayout rootLayout;
    public final android.widget.LinearLayout line1;
    public final android.widget.LinearLayout line3;
    public final android.widget.TextView titleView;
    public final android.widget.LinearLayout topParent;
    public final com.BriraRio.widget.TopBar topParentBlue;
    public final android.widget.TextView tvAge;
    public final android.widget.TextView tvAgeTag;
    public final android.widget.Button openVipBtn;
    public final android.widget.TextView publisherTagView;
    public final android.widget.TextView publisherNameView;

    public SeriesInfoBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        // One observed local field: the included cover.
        super(bindingComponent, root, 1);
        // Each id-mapped view is cast from its slot, so a view of a different type in the layout
        // throws ClassCastException in the casts below.
        final Object[] bindings = mapBindings(bindingComponent, root, 13, sIncludes, sViewsWithIds);
        this.includedBookCover = (BookCoverBinding) bindings[1];

        // Makes this binding the container of the cover binding, so the cover's rebind requests
        // are handled through this one.
        setContainedBinding(this.includedBookCover);
            this.buyBtn = (android.widget.Button) bindings[12];
        this.rootLayout = (android.support.constraint.ConstraintLayout) bindings[0];
        // The root's layout tag is cleared after mapping.
        this.rootLayout.setTag(null);
        this.line1 = (android.widget.LinearLayout) bindings[5];
        this.line3 = (android.widget.LinearLayout) bindings[8];
        this.titleView = (android.widget.TextView) bindings[3];
        this.topParent = (android.widget.LinearLayout) bindings[4];
        this.topParentBlue = (com.BriraRio.widget.TopBar) bindings[2];
        this.tvAge = (android.widget.TextView) bindings[10];
        this.tvAgeTag = (android.widget.TextView) bindings[9];
        this.openVipBtn = (android.widget.Button) bindings[11];
        this.publisherTagView = (android.widget.TextView) bindings[6];
        this.publisherNameView = (android.widget.TextView) bindings[7];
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
        // Cascades the invalidation so the included cover rebinds as well.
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
        // Pending work in the cover counts as pending here, even with this binding's flags at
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
            // Local field 0 is the cover binding, the single observed field declared in the super
            // call.
            return onChangeBookCover((BookCoverBinding) object, fieldId);
        }
        return false;
    }

    private boolean onChangeBookCover(BookCoverBinding object, int fieldId) {
        switch (fieldId) {
        // Field id 0 sets bit 0x1 and returns true; any other id leaves the flags unchanged and
        // returns false.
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

        // Without this call the cover's views would stay unbound when this binding rebinds.
        executeBindingsOn(includedBookCover);
    }

    public static SeriesInfoBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, android.databinding.DataBindingComponent bindingComponent) {
        return (SeriesInfoBinding) android.databinding.DataBindingUtil.inflate(inflater, R.layout.cell_series_info, root, attachToRoot, bindingComponent);
    }
    public static SeriesInfoBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static SeriesInfoBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static SeriesInfoBinding inflate(LayoutInflater inflater, android.databinding.DataBindingComponent bindingComponent) {
        // Inflates with no parent, then applies the tag check in bind.
        return bind(inflater.inflate(R.layout.cell_series_info, null, false), bindingComponent);
    }
    public static SeriesInfoBinding bind(View view) {
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static SeriesInfoBinding bind(View view, android.databinding.DataBindingComponent component) {
        // The tag is a string ID calculated from layout and resource id
        // e.g. "layout/cell_series_info_0"
        if (!"layout/cell_series_info_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new SeriesInfoBinding(component, view);
    }
}
