/*
 * Base for activities shown as a sized dialog window. Each setContentView overload lays out the
 * content first and then calls initWindowSize. That method turns off full screen and shrinks the
 * window to a share of the screen size read from AppSettings.
 */
package com.BriraRio.activity;

import android.support.annotation.LayoutRes;
import android.view.View;
import android.view.WindowManager;

import com.daldaro.app.AppSettings;

public abstract class DialogActivity extends BaseActivity {

    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        super.setContentView(layoutResID);
        initWindowSize();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        initWindowSize();
    }

    protected void initWindowSize() {
        setFullScreen(false);

        // On tablets the window is a square whose side is 90% of screen height, e.g. a 1200 px
        // tall screen gives 1080 x 1080. Phones get 75% of the height by 97% of the width.
        if (AppSettings.getInstance().isTablet()) {
            int size = (int) (AppSettings.getInstance().getScreenHeight() * 0.9f);
            setWindowHeight(size);
            setWindowWidth(size);
        } else {
            // 窗口宽度适配为手机屏幕宽度,高度适配为手机屏幕高的3/4
            int height = (int) (AppSettings.getInstance().getScreenHeight() * 0.75f);
            setWindowHeight(height);
            int width = (int) (AppSettings.getInstance().getScreenWidth() * 0.97f);
            setWindowWidth(width);
        }
    }

    protected int getWindowHeight() {
        return getWindow().getAttributes().height;
    }

    protected int getWindowWidth() {
        return getWindow().getAttributes().width;
    }

    /**
     * Both setters write the whole attributes object back, because the window only applies changes
     * passed through setAttributes.
     */
    protected void setWindowHeight(int height) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.height = height;
        getWindow().setAttributes(lp);
    }

    protected void setWindowWidth(int width) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = width;
        getWindow().setAttributes(lp);
    }
}
