package com.BriraRio.xuetang.adapter.listener;

/**
 * 编辑模式下选中条目数的变化.
 */
public interface SelectionListener {
    void onSelectionChanged(int selectedSize);
}
