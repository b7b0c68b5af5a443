package com.BriraRio.xuetang.constants;

/**
 * Callback reporting the id of the item the user selected.
 */
public interface SelectionCallback {
    void onSelected(int selectedId);
}
