/*
 * Base full-screen PopupWindow that puts an inflated content layout inside a dimmed pop_bg
 * container and animates it in and out. The constructors build the view tree and the window
 * settings. showAtAnchor shows the window and starts an entry animation, and dismiss plays a
 * matching exit animation before the window is really removed. Subclasses look up views through
 * findInContent and report results through the shared listener field. The animation is chosen by
 * whether the instance is an AgePopup or ScreeningPopup and by AppUtils.isTablet.
 */
package com.book.customerview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.BriraRio.R;
import com.BriraRio.data.SeriesInfo;
import com.book.utils.AppUtils;
import com.book.utils.UiHelper;

public class BasePopup extends PopupWindow {

    /**
     * Cast to Activity by the height -1 path and by getActivityApplication, so those two uses need
     * an Activity context.
     */
    protected Context context;

    private View popupView;

    protected final LayoutInflater inflater;


    /**
     * Set by setListener; subclasses read it directly and may null it.
     */
    protected OnPopupResultListener listener;

    public BasePopup(Context context) {
        this(context, R.layout.pop_bg);
    }

    public BasePopup(Context context, int contentLayoutResId) {
        // The content height defaults to half the screen height.
        this(context, contentLayoutResId, AppUtils.getScreenHeight() / 2);
    }

    @SuppressLint("ClickableViewAccessibility")
    public BasePopup(Context context, int contentLayoutResId, int height) {
        super(context);
        this.context = context;
        // -1 means the height of the window's visible display frame, so a frame from top 80 to
        // bottom 2000 gives 1920.
        if (height == -1) {
           Rect frame=new Rect();
           ((Activity)context).getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
           height=frame.bottom-frame.top;
        }

        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The pop_bg container becomes the window's real content; popupView is added to it below,
        // full width, aligned to the bottom, with the given height.
        RelativeLayout layout = (RelativeLayout) inflater
                .inflate(R.layout.pop_bg, null);
        popupView = inflater.inflate(contentLayoutResId, null);
        popupView.setBackgroundColor(getResources().getColor(
                android.R.color.white));
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, height);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        popupView.setLayoutParams(layoutParams);

        // Tapping the dimmed area around the content dismisses on finger lift; returning true
        // consumes the whole gesture.
        layout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    BasePopup.this.dismiss();
                }
                return true;
            }
        });

        // Consumes touches on the content itself so they never reach the container above and
        // dismiss the popup.
        popupView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        popupView.setFocusable(true);
        popupView.setFocusableInTouchMode(true);
        setFocusable(true);

        // Returns false, so key events go on to default handling.
        popupView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                return false;
            }
        });


        layout.addView(popupView);

        // The exit button is optional; content layouts without btn_exit get no close handler.
        TextView btnExit = (TextView) popupView.findViewById(R.id.btn_exit);
        if (btnExit != null) {
            btnExit.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
        UiHelper.applyTextStyle(btnExit);

// 设置弹出窗体的View
        setContentView(layout);
// 设置弹出窗体的宽
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
// 设置弹出窗体的高
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
// 设置弹出窗体可点击
        setFocusable(true);
        // Also lets a touch outside the window's bounds dismiss it.
        setOutsideTouchable(true);
// 实例化一个ColorDrawable颜色为半透明
        ColorDrawable dw = new ColorDrawable(context.getResources().getColor(
                android.R.color.black));
        // Alpha 51 of 255 gives the black backdrop about 20% opacity.
        dw.setAlpha(51);
// 设置弹出窗体的背景
        this.setBackgroundDrawable(dw);
// 刷新状态
        this.update();
    }

    /**
     * Variant with an explicit width and a style. Style 1 makes the popup modal: background taps
     * and outside touches no longer dismiss it, and on tablets the content is centred with rounded
     * corners.
     */
    @SuppressLint("ClickableViewAccessibility")
    public BasePopup(Context context, int contentLayoutResId, int height, int width, final int style) {
        super(context);
        this.context = context;
        if (height == -1) {
            Rect frame=new Rect();
            ((Activity)context).getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
            height=frame.bottom-frame.top;
        }

        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        RelativeLayout layout = (RelativeLayout) inflater
                .inflate(R.layout.pop_bg, null);
        popupView = inflater.inflate(contentLayoutResId, null);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                width, height);
        // Every other combination, including style 1 on a phone, pins the content to the
        // bottom-right corner on a white background.
        if(style == 1 && AppUtils.isTablet(context)){
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
            popupView.setBackgroundResource(R.drawable.rounded_corners_bg);
        }else{
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
            popupView.setBackgroundColor(getResources().getColor(
                    android.R.color.white));
        }
        popupView.setLayoutParams(layoutParams);

        layout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                   // Style 1 still consumes the gesture but ignores it, so the popup has to be
                   // closed another way, such as through btn_exit.
                   if( style != 1){
                       BasePopup.this.dismiss();
                   }
                }
                return true;
            }
        });

        popupView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        popupView.setFocusable(true);
        popupView.setFocusableInTouchMode(true);
        setFocusable(true);

        popupView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                return false;
            }
        });


        layout.addView(popupView);

        TextView btnExit = (TextView) popupView.findViewById(R.id.btn_exit);
        if (btnExit != null) {
            btnExit.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
        UiHelper.applyTextStyle(btnExit);

// 设置弹出窗体的View
        setContentView(layout);
// 设置弹出窗体的宽
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
// 设置弹出窗体的高
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
// 设置弹出窗体可点击
        setFocusable(true);
        if(style == 1){
            setOutsideTouchable(false);
        }else{
            setOutsideTouchable(true);
        }
// 实例化一个ColorDrawable颜色为半透明
        ColorDrawable dw = new ColorDrawable(context.getResources().getColor(
                android.R.color.black));
        dw.setAlpha(51);
// 设置弹出窗体的背景
        this.setBackgroundDrawable(dw);
// 刷新状态
        this.update();
    }


    /**
     * Set on the first dismiss call and not cleared in this class, so later calls, including those
     * made while the exit animation runs, do nothing.
     */
    private boolean dismissing = false;

    /**
     * Does nothing for a null anchor. The anchor only supplies the window token: the popup is
     * placed at the bottom-left with no offset and then fills the screen.
     */
    public void showAtAnchor(View anchor) {
        if (anchor == null) {
            return;
        }
        showAtLocation(anchor, Gravity.BOTTOM | Gravity.LEFT, 0, 0);
        // AgePopup and ScreeningPopup slide along the y axis; other popups use the tablet
        // animation or, on phones, the x-axis one. dismiss mirrors this choice.
        if (this instanceof AgePopup || this instanceof ScreeningPopup) {
            Animation showAnim = AnimationUtils.loadAnimation(context, R.anim.anim_pop_detail_in_y);
            popupView.startAnimation(showAnim);
        } else {
            if (AppUtils.isTablet(context)) {
                Animation showAnim = AnimationUtils.loadAnimation(context, R.anim.anim_pop_detail_in);
                popupView.startAnimation(showAnim);
            } else {
                Animation showAnim = AnimationUtils.loadAnimation(context, R.anim.anim_pop_detail_in_x);
                popupView.startAnimation(showAnim);
            }
        }
    }

    @Override
    public void dismiss() {
        if (!dismissing) {
            dismissing = true;
            Animation dismissAnim;
            if (this instanceof AgePopup || this instanceof ScreeningPopup) {
                dismissAnim = AnimationUtils.loadAnimation(context, R.anim.anim_pop_detail_out_y);
            } else {
                if (AppUtils.isTablet(context)) {
                    dismissAnim = AnimationUtils.loadAnimation(context, R.anim.anim_pop_detail_out);
                } else {
                    dismissAnim = AnimationUtils.loadAnimation(context, R.anim.anim_pop_detail_out_x);
                }
            }
            dismissAnim.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation arg0) {
                }

                @Override
                public void onAnimationRepeat(Animation arg0) {

                }

                @Override
                public void onAnimationEnd(Animation arg0) {
                    // Hiding the content stops it from showing again at its start position once
                    // the animation is cleared and before the window is removed.
                    popupView.clearAnimation();
                    popupView.setVisibility(View.INVISIBLE);
                    // super.dismiss is posted to the main thread instead of running inside the
                    // animation callback; it is what actually removes the window and fires any
                    // OnDismissListener.
                    UiHelper.mainHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            BasePopup.super.dismiss();
                        }
                    });
                }
            });
            popupView.startAnimation(dismissAnim);
        }
    }

    /**
     * Searches the whole pop_bg container, so it finds ids in the content layout as well.
     */
    protected View findInContent(int id) {
        return getContentView().findViewById(id);
    }

    /**
     * Resources come from the application context rather than from the context that was passed in.
     */
    protected Resources getResources() {
        return context.getApplicationContext().getResources();
    }

    /**
     * Casts context to Activity, so it throws ClassCastException for any other kind of context.
     */
    protected Application getActivityApplication() {
        return ((Activity) context).getApplication();
    }

    protected Context getAppContext() {
        return context.getApplicationContext();
    }

    public void setListener(OnPopupResultListener listener) {
        this.listener = listener;
    }

    /**
     * Callback for popup results; implementers must provide all three methods even when a popup
     * uses only one.
     */
    public interface OnPopupResultListener {
        void onIntentResult(Intent result);
        void onSeriesSelected(SeriesInfo series);
        void onIndexSelected(int index);
    }

}
