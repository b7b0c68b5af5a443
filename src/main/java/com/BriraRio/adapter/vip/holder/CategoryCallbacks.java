package com.BriraRio.adapter.vip.holder;

import com.BriraRio.data.VipCategoryList;

public class CategoryCallbacks {
    public interface OnCategorySelected {
        void onCategorySelected(VipCategoryList.VipCategory category, boolean refreshUI);
    }
}
