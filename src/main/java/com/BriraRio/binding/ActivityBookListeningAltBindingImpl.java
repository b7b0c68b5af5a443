/*
 * Binds the book-listening layout variant that includes actionBar, controlLayout, divideLine and
 * guideline3, but not topBar, to the view fields of ActivityBookListeningBinding, and holds no
 * data variables. A static id table tells mapBindings which slot each view goes in. The private
 * constructor hands those slots to the base class. The dirty flags only record that the single
 * initial bind pass is pending.
 */
package com.BriraRio.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.view.View;

import com.torvovan.R;

public class ActivityBookListeningAltBindingImpl extends ActivityBookListeningBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Maps each view id to an array slot for mapBindings; slot 0 is kept for the root, so
     * numbering runs from 1 to 24.
     */
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.bookInfoLayout, 1);
        sViewsWithIds.put(R.id.actionBar, 2);
        sViewsWithIds.put(R.id.toolBarNavBtn, 3);
        sViewsWithIds.put(R.id.toolBarTitleView, 4);
        sViewsWithIds.put(R.id.guideline4, 5);
        sViewsWithIds.put(R.id.guideline3, 6);
        sViewsWithIds.put(R.id.cardView3, 7);
        sViewsWithIds.put(R.id.ablBookCoverView, 8);
        sViewsWithIds.put(R.id.titleView, 9);
        sViewsWithIds.put(R.id.textView4, 10);
        sViewsWithIds.put(R.id.textView5, 11);
        sViewsWithIds.put(R.id.publisherView, 12);
        sViewsWithIds.put(R.id.ageView, 13);
        sViewsWithIds.put(R.id.divideLine, 14);
        sViewsWithIds.put(R.id.ablRecyclerView, 15);
        sViewsWithIds.put(R.id.ablBottomBar, 16);
        sViewsWithIds.put(R.id.controlLayout, 17);
        sViewsWithIds.put(R.id.timeBtn, 18);
        sViewsWithIds.put(R.id.modeBtn, 19);
        sViewsWithIds.put(R.id.playBtn, 20);
        sViewsWithIds.put(R.id.nextBtn, 21);
        sViewsWithIds.put(R.id.playingTitleView, 22);
        sViewsWithIds.put(R.id.progressBar, 23);
        sViewsWithIds.put(R.id.popupBg, 24);
    }
    // views
    private final android.support.constraint.ConstraintLayout mboundView0;

    public ActivityBookListeningAltBindingImpl(DataBindingComponent bindingComponent, View root) {
        // 25 slots are the root plus the 24 ids above. The array goes to the private constructor
        // so that the base class's final fields can be set through super.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 25, sIncludes, sViewsWithIds));
    }
    private ActivityBookListeningAltBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Reorders the slots into the base constructor's parameter order: R.id.playBtn is slot 20
        // and the 14th view argument, so it becomes playBtn. The leading 0 means no observable
        // fields are tracked. The two trailing nulls stand for topBar and topParentBlue, which
        // this layout lacks, so callers must expect those fields to be null here.
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[8]
            , (android.support.constraint.ConstraintLayout) bindings[16]
            , (android.support.v7.widget.RecyclerView) bindings[15]
            , (android.widget.RelativeLayout) bindings[2]
            , (android.widget.TextView) bindings[13]
            , (android.support.constraint.ConstraintLayout) bindings[1]
            , (android.support.v7.widget.CardView) bindings[7]
            , (android.support.constraint.ConstraintLayout) bindings[17]
            , (android.widget.ImageView) bindings[14]
            , (android.support.constraint.Guideline) bindings[6]
            , (android.support.constraint.Guideline) bindings[5]
            , (android.widget.ImageButton) bindings[19]
            , (android.widget.ImageButton) bindings[21]
            , (android.widget.ImageButton) bindings[20]
            , (android.widget.TextView) bindings[22]
            , (android.widget.FrameLayout) bindings[24]
            , (android.widget.ProgressBar) bindings[23]
            , (android.widget.TextView) bindings[12]
            , (android.widget.TextView) bindings[10]
            , (android.widget.TextView) bindings[11]
            , (android.widget.ImageButton) bindings[18]
            , (android.widget.TextView) bindings[9]
            , (android.widget.ImageView) bindings[3]
            , (android.widget.TextView) bindings[4]
            , null
            , null
            );
        // Slot 0 is the root ConstraintLayout; its tag is cleared once mapping is done, and then
        // the binding is attached to the root.
        this.mboundView0 = (android.support.constraint.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Marks everything dirty and schedules the first bind pass.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable)  {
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
        // The flags are read and zeroed under the same lock that invalidateAll uses, so
        // hasPendingBindings turns false; there is nothing to apply afterwards.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // batch finished
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
