/*
 * Draws a vertical picker of strings centred on selectedIndex, with text size and alpha falling
 * off with distance from the middle. Dragging adds to scrollOffset. Each time the offset passes
 * half an item spacing, the list rotates by one item, so selectedIndex stays put while the strings
 * move. On release a Timer posts to a Handler every 10 ms. The Handler eases the offset back to
 * zero and then reports the centred string to the listener.
 */
package com.book.customerview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class PickerView extends View {

    public interface OnSelectListener {
        public void onSelect(String text);
    }

    // --- Fields ---
    public static final String TAG = "PickerView";
    /**
     * Gap between item centres, as a multiple of minTextSize; with minTextSize 50, items sit 140
     * px apart.
     */
    public static final float SPACING_RATIO = 2.8f;
    /**
     * Used both as the falloff exponent in computeScale and as the divisor that gives itemHeight
     * and the half-spacing drag threshold.
     */
    public static final float DEFAULT_SCALE = 2.0f;

    private Timer timer;
    private List<String> items;
    private Paint paint;
    // 这里是当前数据中间的索引
    private int selectedIndex;
    /**
     * Largest text size, reached at the centre; onMeasure replaces this default.
     */
    private float itemHeight = 80;
    private float minTextSize = 40;
    private float maxAlpha = 255;
    private float minAlpha = 120;
    private int textColor = 0x333333;

    private OnSelectListener listener;
    /**
     * Pixels the list is shifted from rest, positive downwards; onTouchMove keeps it within about
     * half an item spacing of zero.
     */
    private float scrollOffset = 0;
    Handler handler;
    private ScrollTask scrollTask;
    private float lastTouchY;
    private int viewHeight;
    private int viewWidth;
    /**
     * Keeps onDraw from drawing until onMeasure has set the sizes it depends on.
     */
    private boolean measured = false;


    // --- Constructors ---

    public PickerView(Context context) {
        super(context);
        init();
    }

    public PickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    // --- Callback handling ---

    public void setOnSelectListener(OnSelectListener listener) {
        this.listener = listener;
    }

    private void notifySelected() {
        if (listener != null) {
            // Called only after a settle animation, so items has already been rotated into its
            // final order.
            listener.onSelect(items.get(selectedIndex));
        }
    }


    // --- Public API ---

    // 设置数据的方法
    public void setData(List<String> dataList) {
        // The list is kept rather than copied, so drags reorder the caller's list itself.
        items = dataList;
        // Starts at the middle item, e.g. index 2 for five items; an empty list gives 0, and
        // onDraw then skips drawing.
        selectedIndex = dataList.size() / 2;
        invalidate();
    }

    public void setSelected(int selected) {
        selectedIndex = selected;
    }

    public void setSelected(String selected) {
        // Leaves the selection unchanged when no item equals the string; with duplicates the first
        // match wins.
        if (!items.isEmpty()) {
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).equals(selected)) {
                    selectedIndex = i;
                    return;
                }
            }
        }
    }

    // --- Private Operations ---

    // 把第一个放到最后
    private void moveFirstToEnd() {
        // Rotating keeps selectedIndex on the centre slot while the content moves under it.
        String first = items.get(0);
        items.remove(0);
        items.add(first);
    }

    // 把最后一个放到最前
    private void moveLastToFront() {
        String last = items.get(items.size() - 1);
        items.remove(items.size() - 1);
        items.add(0, last);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewHeight = getMeasuredHeight();
        viewWidth = getMeasuredWidth();
        // 按照View的高度计算字体大小
        itemHeight = viewHeight / DEFAULT_SCALE / 2;
        minTextSize = itemHeight / 2;
        measured = true;
        invalidate(); // 重新绘制一次
    }

    private void init() {
        timer = new Timer();
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Runs on the Handler's thread for each timer tick; with steps of 2 px, an offset
                // of -65 takes about 33 ticks, roughly a third of a second, to settle.
                if (Math.abs(scrollOffset) < 2) {
                    scrollOffset = 0;
                    if (scrollTask != null) {
                        scrollTask.cancel();
                        scrollTask = null;
                        // Notifies only when a settle task was running, so a touch that snapped
                        // directly in onTouchUp does not notify.
                        notifySelected();
                    }
                } else {
                    // 偏移值每次以固定步长2向0靠近
                    scrollOffset = scrollOffset - scrollOffset / Math.abs(scrollOffset) * 2;
                }
                invalidate();
            }
        };

        items = new ArrayList<String>();
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(textColor);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (measured && !items.isEmpty()) {
            drawItems(canvas);
        }
    }

    private void drawItems(Canvas canvas) {
        // 计算系数，范围是0到1
        float baseY = viewHeight / 4.0F;
        // The centre text uses the raw offset as its distance, so it shrinks and fades as it is
        // dragged away.
        float scale = computeScale(baseY, scrollOffset);
        float size = (itemHeight - minTextSize) * scale + minTextSize;
        paint.setTextSize(size);
        paint.setAlpha((int) (scale * (maxAlpha - minAlpha) + minAlpha));


        float x = (float) (viewWidth / 2.0);
        float y = (float) (viewHeight / 2.0 + scrollOffset);
        Paint.FontMetricsInt fmi = paint.getFontMetricsInt();
        // Shifts by the midpoint of top and bottom so the glyphs are vertically centred on y
        // instead of sitting on it.
        float baseline = (float) (y - (fmi.bottom / 2.0 + fmi.top / 2.0));

        canvas.drawText(items.get(selectedIndex), x, baseline, paint);

        // Draws every item above and below; items beyond viewHeight/4 from centre get scale 0, so
        // minimum size and alpha.
        for (int i = 1; (selectedIndex - i) >= 0; i++) {
            drawItem(canvas, i, -1);
        }
        for (int i = 1; (selectedIndex + i) < items.size(); i++) {
            drawItem(canvas, i, +1);
        }
    }

    // 与中心的距离 = 2.8倍的最小字体大小 * 序号 + 方向上的偏移
    private void drawItem(Canvas canvas, int rawIndex, int dir) {
        // Example: minTextSize 50, rawIndex 1, dir -1, offset 30 gives d = 140 - 30 = 110, the
        // distance of the item above from the centre.
        float d = SPACING_RATIO * minTextSize * rawIndex + dir * scrollOffset;
        float scale = computeScale(viewHeight / 4.0F, d);
        float size = (itemHeight - minTextSize) * scale + minTextSize;
        paint.setTextSize(size);
        paint.setAlpha((int) (scale * (maxAlpha - minAlpha) + minAlpha));
        // Multiplying back by dir puts dir -1 items above the centre; the offset terms cancel, so
        // every item moves by the same scrollOffset.
        float y = (float) (d * dir + viewHeight / 2.0);
        Paint.FontMetricsInt fmi = paint.getFontMetricsInt();
        float baseline = (float) (y - (fmi.top / 2.0 + fmi.bottom / 2.0));
        canvas.drawText(items.get(selectedIndex + dir * rawIndex), (float) (viewWidth / 2.0), baseline, paint);
    }

    /**
     * compute scale from the distance to the center
     *
     * @param dis [-infinity infinity]
     * @return [0, 1]
     */
    private float computeScale(float R, float dis) {
        // With R 100, dis 50 gives 0.75 and dis 0 gives 1; squaring makes the sign of dis
        // irrelevant, and beyond R the result goes negative and is clamped.
        float scale = (float) (1 - Math.pow(dis / R, DEFAULT_SCALE));
        //  处理位于小于0位置上的scale
        return scale < 0 ? 0 : scale;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                onTouchDown(event);
                break;

            case MotionEvent.ACTION_MOVE:
                onTouchMove(event);
                break;

            case MotionEvent.ACTION_UP:
                onTouchUp(event);
                break;

            default:
                break;
        }
        // Consumes every event so the view keeps receiving the move and up events of a gesture.
        return true;
    }

    private void onTouchDown(MotionEvent event) {
        // Stops any settle in progress so the finger takes over from the current offset.
        if (scrollTask != null) {
            scrollTask.cancel();
            scrollTask = null;
        }
        lastTouchY = event.getY();
    }

    private void onTouchMove(MotionEvent event) {
        scrollOffset += event.getY() - lastTouchY;
        // Threshold is half the spacing, 70 px when minTextSize is 50; at offset 75 the last item
        // moves to the front and the offset becomes 75 - 140 = -65, so the drawing does not jump.
        if (scrollOffset > minTextSize * SPACING_RATIO / DEFAULT_SCALE) {
            moveLastToFront();
            scrollOffset -= minTextSize * SPACING_RATIO;
        } else if (scrollOffset < -minTextSize * SPACING_RATIO / DEFAULT_SCALE) {
            moveFirstToEnd();
            scrollOffset += minTextSize * SPACING_RATIO;
        }
        lastTouchY = event.getY();
        invalidate();
    }

    private void onTouchUp(MotionEvent event) {
        // A release with no offset snaps to rest without starting the timer or notifying.
        if (Math.abs(scrollOffset) < 0.0001) {
            scrollOffset = 0;
        } else {
            if (scrollTask != null) {
                scrollTask.cancel();
                scrollTask = null;
            }
            scrollTask = new ScrollTask(handler);
            // The first tick runs at once, then every 10 ms on the timer's thread; run only posts
            // a message, so offset changes and redraws happen through the Handler.
            timer.schedule(scrollTask, 0, 10);
        }
    }

    // 实现一个TimeTask来调度Handler实现滚动
    class ScrollTask extends TimerTask {
        Handler handler;

        public ScrollTask(Handler handler) {
            this.handler = handler;
        }

        @Override
        public void run() {
            handler.sendMessage(handler.obtainMessage());
        }
    }
}
