package com.BriraRio.xuetang.constants;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.FrameLayout;

import com.book.utils.AppUtils;

/**
 * KeyboardAdjuster
 * Assistant helper for adjust content height while keyboard show.
 */
public class KeyboardAdjuster {
    private Activity activity;
    private View contentView;
    private FrameLayout.LayoutParams contentLayoutParams;
    private int lastVisibleHeight;

    /**
     * No reference is returned. The layout listener registered in the constructor holds the
     * instance for the life of the view tree.
     */
    public static void assist(Activity activity){
        new KeyboardAdjuster(activity);
    }

    // the actual content view of your activity.
    private KeyboardAdjuster(Activity activity){
        this.activity = activity;

        FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
        // Expects the activity layout as the first child of android.R.id.content, so this must run
        // after setContentView.
        contentView = content.getChildAt(0);

        // deal with global layout.
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                adjustContentHeight();
            }
        });

        contentLayoutParams = (FrameLayout.LayoutParams) contentView.getLayoutParams();
    }

    // adjust the content height;
    private void adjustContentHeight(){
        int visibleHeight = computeVisibleHeight();
        // Skips unchanged heights so the requestLayout below does not keep triggering further
        // layout passes with the same result.
        if(visibleHeight != lastVisibleHeight){
            int rootViewHeight = contentView.getRootView().getHeight();
            int hiddenHeight = rootViewHeight - visibleHeight;
            // More than a quarter hidden counts as keyboard open: root 1920 with 1000 visible
            // hides 920, which is more than 480.
            if(hiddenHeight > rootViewHeight / 4){
                // keyboard is shown, set content height to visible height.
                contentLayoutParams.height = rootViewHeight - hiddenHeight;
            } else {
                if (AppUtils.isTablet(activity)) {
                    // keyboard is hidden, set content height to origin height.
                    contentLayoutParams.height = rootViewHeight;
                } else {
                    // 要记得把status bar的高度减掉
                    contentLayoutParams.height = rootViewHeight - activity.getWindow().findViewById(Window.ID_ANDROID_CONTENT).getTop();
                }
            }
            contentView.requestLayout();
            lastVisibleHeight = visibleHeight;
        }
    }

    // caculate the visible height of contentView.
    private int computeVisibleHeight(){
        Rect rect = new Rect();
        contentView.getWindowVisibleDisplayFrame(rect);
        // Height of the window area not covered by system bars or the keyboard.
        return rect.bottom - rect.top;
    }
}
