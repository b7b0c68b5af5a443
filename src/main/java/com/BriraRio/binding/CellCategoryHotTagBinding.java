/*
 * Shows a CategoryTag's tag text in a TextView inside the cell_category_hot_tag layout.
 * setCategoryTag, or setVariable with id 1, stores the tag and sets dirty bit 0x1, while
 * invalidateAll sets bit 0x2. executeBindings takes and clears the flags. If either bit was set,
 * it reads getTag from the stored CategoryTag and writes the result into tagView, or writes null
 * when no tag is stored.
 */
package com.BriraRio.binding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torvovan.R;
import com.BriraRio.data.CategoryTag;

public class CellCategoryHotTagBinding extends ViewDataBinding {
  public final android.support.constraint.ConstraintLayout rootLayout;

  public final TextView tagView;

  // variables
  private CategoryTag mCategoryTag;

  private long mDirtyFlags = -1L;

  /**
   * There is no id table, because the only non-root view is reached through its binding tag, which
   * the constructor clears afterwards.
   */
  private static final android.util.SparseIntArray sViewsWithIds = null;

  private static final IncludedLayouts sIncludes = null;

  public CellCategoryHotTagBinding(DataBindingComponent bindingComponent,
      View root) {
    super(bindingComponent, root, 0);
    // Two slots: the root in slot 0 and tagView in slot 1.
    Object[] objs = mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds);
    this.rootLayout = (android.support.constraint.ConstraintLayout) objs[0];
    this.rootLayout.setTag(null);
    this.tagView = (TextView) objs[1];
    this.tagView.setTag(null);
    this.setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
            // 0x2 is the full-invalidate bit. It is assigned, not ORed, so a pending 0x1 is
            // dropped, but executeBindings treats both bits the same way.
            mDirtyFlags = 2;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
      return mDirtyFlags != 0;
    }
  }

  @Override
  public boolean setVariable(int variableId, Object variable)  {
    boolean variableSet = false;
    switch(variableId) {
      // Id 1 is the categoryTag variable, and the cast throws ClassCastException for any other
      // type; every other id returns false.
      case 1 :
        setCategoryTag((CategoryTag) variable);
        variableSet= true;
        break;
    }
    return variableSet;
  }

  public void setCategoryTag(CategoryTag CategoryTag) {
    // The value is stored before the lock and the flag update. Listeners of property 1 are then
    // told and a pass is requested; passing null later clears tagView's text.
    this.mCategoryTag = CategoryTag;
    synchronized(this) {
      mDirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(1);
    super.requestRebind();
  }
  public CategoryTag getCategoryTag() {
    return mCategoryTag;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    String categoryTagTag = null;
    CategoryTag categoryTag = mCategoryTag;

    // Right after construction the flags are 0x2, so the pass runs with no tag and sets tagView's
    // text to null. After setCategoryTag(t) the flags include 0x1, and the text becomes
    // t.getTag().
    if ((dirtyFlags & 0x3L) != 0) {



            if (categoryTag != null) {
                // read categoryTag.tag
                categoryTagTag = categoryTag.getTag();
            }
    }
    // batch finished
    if ((dirtyFlags & 0x3L) != 0) {

      TextViewBindingAdapter.setText(this.tagView, categoryTagTag);
    }
  }
  // flag mapping
  //   flag 0 (0x1L): categoryTag
  //   flag 1 (0x2L): null
  // flag mapping end
  public static CellCategoryHotTagBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  public static CellCategoryHotTagBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot,
      DataBindingComponent bindingComponent) {
    return (CellCategoryHotTagBinding)DataBindingUtil.<CellCategoryHotTagBinding>inflate(inflater, R.layout.cell_category_hot_tag, root, attachToRoot, bindingComponent);
  }

  public static CellCategoryHotTagBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  public static CellCategoryHotTagBinding inflate(LayoutInflater inflater,
      DataBindingComponent bindingComponent) {
    return bind(inflater.inflate(R.layout.cell_category_hot_tag, null, false), bindingComponent);
  }

  public static CellCategoryHotTagBinding bind(View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  public static CellCategoryHotTagBinding bind(View view,
      DataBindingComponent bindingComponent) {
    if (!"layout/cell_category_hot_tag_0".equals(view.getTag())) {
      throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }
    return new CellCategoryHotTagBinding(bindingComponent, view);
  }
}
