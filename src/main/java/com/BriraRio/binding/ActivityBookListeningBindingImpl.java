/*
 * Binds the layout variant that contains topBar and topParentBlue to
 * ActivityBookListeningBinding's view fields, with no data variables. The id table fixes where
 * mapBindings stores each view, and the private constructor passes the slots on to the base class.
 * The dirty flags only track the one initial bind pass, which clears them and sets nothing.
 */
package com.BriraRio.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.view.View;

import com.torvovan.R;
import com.BriraRio.widget.TopBar;

public class ActivityBookListeningBindingImpl extends ActivityBookListeningBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * 22 ids are mapped to slots 1 to 22; the root needs no entry because it occupies slot 0.
     */
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.top_bar, 1);
        sViewsWithIds.put(R.id.top_parent_blue, 2);
        sViewsWithIds.put(R.id.toolBarTitleView, 3);
        sViewsWithIds.put(R.id.toolBarNavBtn, 4);
        sViewsWithIds.put(R.id.bookInfoLayout, 5);
        sViewsWithIds.put(R.id.guideline4, 6);
        sViewsWithIds.put(R.id.cardView3, 7);
        sViewsWithIds.put(R.id.ablBookCoverView, 8);
        sViewsWithIds.put(R.id.titleView, 9);
        sViewsWithIds.put(R.id.textView4, 10);
        sViewsWithIds.put(R.id.textView5, 11);
        sViewsWithIds.put(R.id.publisherView, 12);
        sViewsWithIds.put(R.id.ageView, 13);
        sViewsWithIds.put(R.id.ablRecyclerView, 14);
        sViewsWithIds.put(R.id.ablBottomBar, 15);
        sViewsWithIds.put(R.id.progressBar, 16);
        sViewsWithIds.put(R.id.playingTitleView, 17);
        sViewsWithIds.put(R.id.timeBtn, 18);
        sViewsWithIds.put(R.id.modeBtn, 19);
        sViewsWithIds.put(R.id.playBtn, 20);
        sViewsWithIds.put(R.id.nextBtn, 21);
        sViewsWithIds.put(R.id.popupBg, 22);
    }
    // views
    private final android.support.constraint.ConstraintLayout mboundView0;

    public ActivityBookListeningBindingImpl(DataBindingComponent bindingComponent, View root) {
        // 23 slots are the root plus the 22 ids listed above.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 23, sIncludes, sViewsWithIds));
    }
    private ActivityBookListeningBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slots follow the id table, not the argument order: R.id.toolBarTitleView is slot 3 but
        // the 24th view argument. The four nulls stand for actionBar, controlLayout, divideLine
        // and guideline3, which this layout lacks, so those base fields are null whenever this
        // class is used.
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[8]
            , (android.support.constraint.ConstraintLayout) bindings[15]
            , (android.support.v7.widget.RecyclerView) bindings[14]
            , null
            , (android.widget.TextView) bindings[13]
            , (android.support.constraint.ConstraintLayout) bindings[5]
            , (android.support.v7.widget.CardView) bindings[7]
            , null
            , null
            , null
            , (android.support.constraint.Guideline) bindings[6]
            , (android.widget.ImageButton) bindings[19]
            , (android.widget.ImageButton) bindings[21]
            , (android.widget.ImageButton) bindings[20]
            , (android.widget.TextView) bindings[17]
            , (android.widget.FrameLayout) bindings[22]
            , (android.widget.ProgressBar) bindings[16]
            , (android.widget.TextView) bindings[12]
            , (android.widget.TextView) bindings[10]
            , (android.widget.TextView) bindings[11]
            , (android.widget.ImageButton) bindings[18]
            , (android.widget.TextView) bindings[9]
            , (android.widget.ImageView) bindings[4]
            , (android.widget.TextView) bindings[3]
            , (TopBar) bindings[1]
            , (android.widget.RelativeLayout) bindings[2]
            );
        // The root ConstraintLayout from slot 0 has its tag cleared after mapping, before the
        // binding is attached to it.
        this.mboundView0 = (android.support.constraint.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns 0x1 outright, which also replaces the all-ones starting value from the
                // field initializer.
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
        // This layout declares no variables, so no id is accepted.
        boolean variableSet = false;
        return variableSet;
    }


    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Never reports a handled change, since no fields are observed.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Snapshot and reset happen together under the lock, so hasPendingBindings reads false
        // once this pass has started.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // batch finished
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
