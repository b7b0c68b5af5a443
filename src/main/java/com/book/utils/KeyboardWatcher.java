package com.book.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * 监听软键盘的显示与隐藏(根据窗口可见区域的高度变化)
 */
public class KeyboardWatcher implements ViewTreeObserver.OnGlobalLayoutListener {

    public interface KeyboardListener {
        void onKeyboardVisibilityChanged(boolean visible);
    }

    private final View rootView;
    private KeyboardListener listener;
    private boolean keyboardVisible;

    public KeyboardWatcher(Activity activity) {
        rootView = activity.getWindow().getDecorView();
    }

    public void setListener(KeyboardListener listener) {
        stopListening();
        this.listener = listener;
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    public void stopListening() {
        rootView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        listener = null;
    }

    @Override
    public void onGlobalLayout() {
        Rect visible = new Rect();
        rootView.getWindowVisibleDisplayFrame(visible);
        int height = rootView.getHeight();
        boolean shown = height > 0 && height - visible.bottom > height * 0.15;
        if (shown != keyboardVisible) {
            keyboardVisible = shown;
            if (listener != null) {
                listener.onKeyboardVisibilityChanged(shown);
            }
        }
    }
}
