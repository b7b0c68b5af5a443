/*
 * Displays e-book pages as a horizontal page-turning view. Page views supplied by an adapter are
 * positioned by hand in onLayout from three left offsets: the previous page is parked one width
 * off-screen to the left, and the current and next pages sit at zero. Drags reported by a
 * GestureDetector either move the previous page in over the current one or move the current page
 * out to the left, clamped to the view width. A release or an edge tap starts a ValueAnimator that
 * finishes or undoes the move, and when a turning animation ends the chapter position and the
 * adapter advance together. A tiled shadow is drawn at the right edge of whichever page is moving.
 */
package com.solvolix.epubreader.ui;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.BriraRio.R;
import com.BriraRio.data.EpubPageInfo;
import com.BriraRio.epubreader.engine.Chapter;
import com.BriraRio.epubreader.engine.EpubKernel;
import com.BriraRio.epubreader.engine.EpubReaderSetting;
import com.BriraRio.epubreader.util.UIHelper;
import com.book.utils.Logger;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.util.List;

public class EpubPageFrameLayout extends FrameLayout{
	public static final String TAG = "ScanView";
	public static final int SLIDE_SPEED = 10;

	public static interface OnMenuClickListener{
		void onMenuClicked(Chapter.ChapterPosition pos);
	}

	private OnMenuClickListener menuClickListener;

	private Context context;
	private EpubPageFrameLayoutAdapter adapter;

	/**
	 * 加载视图
	 */
	private TextView loadingView;

	/**
	 * Chapter and page now shown; goPre and goNext move it only when a turning slide ends, and it
	 * is handed out by reference to the menu listener and getCurrentPostion.
	 */
	Chapter.ChapterPosition curPos;

	/**
	 * Left edges in pixels that onLayout applies. The previous page rests at -mWidth and slides
	 * right into view, the current page rests at 0 and slides left to -mWidth, and the next page
	 * stays at 0 beneath them.
	 */
	private int prePageLeft = 0;
	private int currPageLeft = 0;
	private int nextPageLeft = 0;

	/**
	 * Release speed in pixels per 100 ms, the unit set by computeCurrentVelocity(100); a slower
	 * release is treated as zero, so the moved page returns to rest.
	 */
	private float speed_shake = 15;

	private GestureDetector mGesture = null;

	private VelocityTracker mVelocityTracker = null;

	private Bitmap shadowBitmap = null;

	/**
	 * X of the moving page's right edge; dispatchDraw draws the shadow only strictly between 0 and
	 * mWidth, so setting 0 hides it.
	 */
	private float shadowLeft;

	//是否正在滚动，触屏滑动后就是true，直到手指离开屏幕后才是false
	private boolean isScrolling = false;
	//是否正在滑动动画
	private boolean isSliding = false;
	private float speed;

	protected int mWidth;
	protected int mHeight;

	/**
	 * Kind of the last slide started, set in beginSliding and read in onAnimationEnd; only
	 * SLIDE_RIGHT and SLIDE_LEFT change the position, while the BACK kinds just return a page to
	 * rest.
	 */
	private int slideType = 1;
	private static final int SLIDE_END 			= 1;
	private static final int SLIDE_RIGHT 		= 2;
	private static final int SLIDE_LEFT 		= 3;
	private static final int SLIDE_RIGHT_BACK 	= 4;
	private static final int SLIDE_LEFT_BACK 	= 5;

	/**
	 * Limits the boundary toast to once per drag; onScroll clears it when it starts a new velocity
	 * tracker.
	 */
	private boolean firstPageMessage = false;

	private ValueAnimator slidingAnimator;
	/**
	 * Each animation step copies the value into the offset and the shadow X; requestLayout is
	 * needed because offsets reach the views only through onLayout.
	 */
	private ValueAnimator.AnimatorUpdateListener prePageUpdater = new ValueAnimator.AnimatorUpdateListener() {
		@Override
		public void onAnimationUpdate(ValueAnimator animation) {
			Float value = (Float) animation.getAnimatedValue();
			int temp = value.intValue();
			prePageLeft = temp;
			shadowLeft = prePageLeft + mWidth;
			invalidate();
			requestLayout();
		}
	};

	private ValueAnimator.AnimatorUpdateListener curPageUpdater = new ValueAnimator.AnimatorUpdateListener() {
		@Override
		public void onAnimationUpdate(ValueAnimator animation) {
			Float value = (Float) animation.getAnimatedValue();
			int temp = value.intValue();
			currPageLeft = temp;
			shadowLeft = currPageLeft + mWidth;
			invalidate();
			requestLayout();
		}
	};

	private Animator.AnimatorListener slidingListener = new Animator.AnimatorListener() {
		@Override
		public void onAnimationStart(Animator animation) {
			isSliding = true;
		}

		@Override
		public void onAnimationRepeat(Animator animation) {

		}

		@Override
		public void onAnimationEnd(Animator animation) {

			// Android also calls this after cancel(), so a turning slide stopped by a new drag
			// still commits its turn here and resets the offsets before the drag goes on.
			if( slideType == SLIDE_RIGHT ){
				curPos.goPre();

				adapter.goPrePage();

				// The adapter has rotated its pages, so the offsets go back to rest for the new
				// set of views.
				prePageLeft = -mWidth;
				currPageLeft = 0;
				
			} else if( slideType == SLIDE_LEFT ){
				curPos.goNext();
				adapter.goNextPage(curPos);

				prePageLeft =  - mWidth;
				currPageLeft = 0;
			}

			isSliding = false;
			slideType = SLIDE_END;
		}

		@Override
		public void onAnimationCancel(Animator animation) {
			isSliding = false;
		}

	};

	public EpubPageFrameLayout(Context context){
		super(context);
		init(context);
	}

	public EpubPageFrameLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public EpubPageFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context){
		this.context = context;
		curPos = new Chapter.ChapterPosition();

		mGesture = new GestureDetector(context, new GestureListener());
	}

	/**
	 * Drops the existing child views and builds a fresh adapter before opening the page; onLayout
	 * reads the adapter, so this must run before the first layout pass.
	 */
	public void initViews(int chapterIndex, int pageIndex){
		removeAllViews();

		adapter = new EpubPageFrameLayoutAdapter(context, this);
		adapter.initViews();

		openPage(chapterIndex, pageIndex);
	}

	/**
	 * The local position is set first, so the touch code's first and last page checks match the
	 * page the adapter opens.
	 */
	public void openPage(int chapterIndex, int pageIndex){
		this.curPos.chapterIndex = chapterIndex;
		this.curPos.pageIndex = pageIndex;

		adapter.openPage(chapterIndex, pageIndex);
	}

	public void changeRowSpace() {
		initEpubPageInfo();

		adapter.changeRowSpace();
	}

	public void changeFontSize(int fontSizeLevel) {
		initEpubPageInfo();

		adapter.changeFontSize(fontSizeLevel);
	}

	/**
	 * Loads every EpubPageInfo row of the current book ordered by chapterNum, clears the update
	 * flag on each and writes them all back with updateAll; it runs before the adapter applies a
	 * new font size or row spacing. Returns early on a null result, and a DbException is only
	 * printed, so the adapter change still runs.
	 */
	private void initEpubPageInfo() {

		DbUtils db = DbUtils.create(context);
		try{
			EpubKernel kernel = EpubKernel.getInstance();
			List<EpubPageInfo> list = db.findAll(Selector.from(EpubPageInfo.class).
					where("bookId", "=", kernel.getBookID()).orderBy("chapterNum"));

			if( null == list || list.size() < 0 )
				return;

			for(int i=0; i < list.size(); ++i)
				list.get(i).setUpdate(false);

			db.updateAll(list);

		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Style type 2 paints the loading view a solid colour and type 1 uses an asset picture; a null
	 * style or any other type leaves it unchanged. setLoadingView must have run first.
	 */
	public void changeBackgroundStyle(int backgroundStyleIndex){
		adapter.changeBackgroundStyle(backgroundStyleIndex);
		EpubReaderSetting.BackgroundStyle style = EpubReaderSetting.getInstance().getBackgroundStyleById(backgroundStyleIndex);
		if( null != style ){
			if( style.type == 2 ){
				loadingView.setBackgroundColor(style.backgroundColor);
			} else if( style.type == 1 ){
				BitmapDrawable drawable = UIHelper.getAssetsDrawable(context,
						style.backgroundPic);
				UIHelper.setViewBackgroundDrawable(loadingView, drawable);
			}
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {

		// super.dispatchTouchEvent is never called, so child views get no touch events; every
		// event goes to the gesture detector and is reported as handled.
		switch( ev.getAction() ){
		case MotionEvent.ACTION_UP:{
			// Only a release that ends a drag is handled here; taps go to onSingleTapUp.
			if( isScrolling ){

				isScrolling = false;

				//如果抬手时滑动速度太小，则不动
				if( Math.abs(speed) < speed_shake )
					speed = 0;

				// Whichever page is away from rest decides the action. With mWidth 1080 and
				// prePageLeft -700, a speed of 40 slides the previous page to 0 and turns back,
				// while a speed of 10 is zeroed and slides it back to -1080.
				if( prePageLeft > -mWidth ){
					//进入前页页面

					if( speed > 0 ){
						if( ! curPos.isFirstPage() ){
							//在不是第一页情况下才能翻到前页
							beginSliding(adapter.getPrePage().getMainView(), prePageLeft, 0, prePageUpdater, true);
						}
					} else {
						beginSliding(adapter.getPrePage().getMainView(), prePageLeft, -mWidth, prePageUpdater, false);
					}

				} else {

					// A slow or rightward release slides the current page back to 0; only a
					// leftward release turns forward.
					if( speed < 0 ){
						if( ! curPos.isLastPage() ){
							//在不是最后一页情况下才能翻到下一页
							beginSliding(adapter.getCurrPage().getMainView(), currPageLeft, -mWidth, curPageUpdater, true);
						}
					} else {
						beginSliding(adapter.getCurrPage().getMainView(), currPageLeft, 0, curPageUpdater, false);
					}
				}

				// The tracker is released here, and the next onScroll makes a new one and resets
				// the boundary toast.
				if( mVelocityTracker != null ){
					mVelocityTracker.clear();
					mVelocityTracker.recycle();
					mVelocityTracker = null;
				}
			}
			break;
		}
		}

		mGesture.onTouchEvent(ev);
		return true;
	}

	/**
	 * 开始滑动动画
	 * @param view			目标视图
	 * @param startLeft		起始位置
	 * @param endLeft		终点位置
	 * @param updater		位置更新监听
	 * @param isSlidePage	是否是滑动页面，false表示是滑动到当前位置
	 */
	public void beginSliding(View view, int startLeft, int endLeft, ValueAnimator.AnimatorUpdateListener updater, boolean isSlidePage){

		// With no distance there is no animation, and slideType keeps its old value.
		if( startLeft == endLeft )
			return;

		// Direction comes from the offsets: a move to a smaller left is LEFT and a larger one is
		// RIGHT, and it is the BACK kind when the move only returns a page to rest.
		if( startLeft > endLeft ){
			if( isSlidePage )
				slideType = SLIDE_LEFT;
			else
				slideType = SLIDE_LEFT_BACK;
		} else {
			if( isSlidePage )
				slideType = SLIDE_RIGHT;
			else
				slideType = SLIDE_RIGHT_BACK;
		}

		/*
		 * 滑动页面视图时，时间跟滑动距离成正比，滑动整个页面宽度时动画持续550ms
		 */
		long duration = (long) ( (float)Math.abs(startLeft - endLeft) / (float)mWidth * 550 + 1 );

		// Duration grows with distance: with mWidth 1080, a 540 pixel move gives 540/1080*550+1 =
		// 276 ms, and a full width gives 551 ms.
		slidingAnimator = ValueAnimator.ofFloat(startLeft, endLeft);
		slidingAnimator.setTarget(view);
		slidingAnimator.setDuration(duration);
		slidingAnimator.setInterpolator(new DecelerateInterpolator());
		slidingAnimator.addUpdateListener(updater);
		slidingAnimator.addListener(slidingListener);
		slidingAnimator.start();
	}

	public void stopSlidingAnimation(){
		if( slidingAnimator != null )
			slidingAnimator.cancel();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {

		super.dispatchDraw(canvas);

		// The shadow bitmap is built on first need at 44 pixels wide and the current height, then
		// reused.
		if( shadowLeft > 0 && shadowLeft < mWidth ){
			if( shadowBitmap == null ){
				createShadowBitmap(44, mHeight);
			}

			canvas.drawBitmap(shadowBitmap, shadowLeft, 0, null);
		}
	}

	/**
	 * Tiles the shadow resource down a new bitmap, rounding the count up: a height of 1920 with a
	 * 100 pixel tile gives (1920+99)/100 = 20 tiles, and the last tile is clipped at the bitmap
	 * edge. Each tile is scaled to 44 pixels wide whatever width is passed.
	 */
	private void createShadowBitmap(int width, int height){

		Bitmap shadow = BitmapFactory.decodeResource(context.getResources(), R.drawable.epub_page_right_shadow);

		shadowBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas cvs = new Canvas(shadowBitmap);
		int repeat = ( height + shadow.getHeight() - 1 ) / shadow.getHeight();

		RectF dst = new RectF(0, 0, 44, shadow.getHeight());

		for (int i = 0; i < repeat; ++i){

			dst.top 	= shadow.getHeight() * i;
			dst.bottom 	= dst.top + shadow.getHeight();

			cvs.drawBitmap(shadow, null, dst, null);
		}
	}

	private boolean firstMeasure = true;
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		mWidth = getMeasuredWidth();
		mHeight = getMeasuredHeight();

		// Offsets are set only on the first measure, so later measure passes, which every
		// requestLayout brings, leave drag offsets alone.
		if( firstMeasure ){
			firstMeasure = false;
			prePageLeft = - mWidth;
			currPageLeft = 0;
			nextPageLeft = 0;
		}
	}

	private boolean firstLayout = true;
	@SuppressWarnings("deprecation")
	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {

		// The first pass puts every left-queue view at the previous offset and every right-queue
		// view at the current offset. Later passes place only the previous, current and next
		// pages, then let the adapter lay out the rest. super.onLayout is not called, so these
		// calls are the only positioning children get.
		if( firstLayout ){
			firstLayout = false;

			List<EpubPageViewWrapper> preList = adapter.getLeftQueue();
			for(int i=0; i < preList.size(); ++i){
				EpubPageViewWrapper page = preList.get(i);
				page.getMainView().layout(prePageLeft, 0, prePageLeft+mWidth, mHeight);
			}

			List<EpubPageViewWrapper> nextList = adapter.getRightQueue();
			for(int i=0; i < nextList.size(); ++i){
				EpubPageViewWrapper page = nextList.get(i);
				page.getMainView().layout(currPageLeft, 0, currPageLeft+mWidth, mHeight);
			}

		} else {
			adapter.getCurrPage().getMainView().layout(currPageLeft, 0, currPageLeft+mWidth, mHeight);
			adapter.getPrePage().getMainView().layout(prePageLeft, 0, prePageLeft+mWidth, mHeight);
			adapter.getNextPage().getMainView().layout(nextPageLeft, 0, nextPageLeft+mWidth, mHeight);
			adapter.reLayout();
		}
	}

	public void setOnMenuClickListener(OnMenuClickListener l){
		menuClickListener = l;
	}

	@SuppressWarnings("deprecation")
	public void setLoadingView(TextView loadingView){
		this.loadingView = loadingView;
		// Applies the current style by the same rule as changeBackgroundStyle: type 2 gives a
		// solid colour and type 1 an asset picture.
		EpubReaderSetting.BackgroundStyle style = EpubReaderSetting.getInstance().getCurrentBackgroundStyle();
		if( style.type == 2 ){
			this.loadingView.setBackgroundColor(style.backgroundColor);
		} else if( style.type == 1 ){
			BitmapDrawable drawable = UIHelper.getAssetsDrawable(context,
					style.backgroundPic);
			UIHelper.setViewBackgroundDrawable(this.loadingView, drawable);
		}
	}

	public void setWaiting(boolean flag){
		if( flag ){
			loadingView.setVisibility(View.VISIBLE);
		} else {
			loadingView.setVisibility(View.GONE);
		}
	}

	public boolean isWaiting(){
		return loadingView.getVisibility() == View.VISIBLE;
	}

	private class GestureListener extends GestureDetector.SimpleOnGestureListener{

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			Logger.debug("GestureListener", "onDoubleTap");
			return super.onDoubleTap(e);
		}

		@Override
		public boolean onDoubleTapEvent(MotionEvent e) {
			Logger.debug("GestureListener", "onDoubleTapEvent");
			return super.onDoubleTapEvent(e);
		}

		@Override
		public boolean onDown(MotionEvent e) {
			Logger.debug("GestureListener", "onDown");
			return super.onDown(e);
		}

		@Override
		public void onLongPress(MotionEvent e) {
			Logger.debug("GestureListener", "onLongPress");

			super.onLongPress(e);
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
				float distanceY) {

			// Marks a drag, so the release in dispatchTouchEvent decides whether to finish or undo
			// it.
			isScrolling = true;

			// On the first scroll of a gesture the tracker starts from the down event e1, so the
			// speed covers the whole drag.
			if( mVelocityTracker == null ){
				mVelocityTracker = VelocityTracker.obtain();
				mVelocityTracker.addMovement(e1);
				firstPageMessage = false;
			}

			mVelocityTracker.addMovement(e2);
			mVelocityTracker.computeCurrentVelocity(100);
			speed = mVelocityTracker.getXVelocity();

			// distanceX is the old X minus the new one, so its negation is positive when the
			// finger moves right.
			float temp = - distanceX;

			// A running slide is cancelled so the finger takes over the page.
			if( isSliding ){
				stopSlidingAnimation();
			}

			/*
			 * temp > 0时，向右滑动
			 */
			if( temp > 0 ){

				//在当前页未回到原位置的情况下，则先把当前页拉回来
				if( currPageLeft < 0 ){

					// A right drag first undoes a partly turned current page, clamped at 0, and
					// leftover distance does not pass to the previous page in the same event:
					// currPageLeft -300 with temp 500 gives 200, clamped to 0.
					currPageLeft =  (int) temp + currPageLeft;

					if( currPageLeft > 0 ){
						currPageLeft = 0;
					}

					shadowLeft = currPageLeft + mWidth;

				} else {

					// At the first page nothing moves; the toast shows once per gesture and a
					// shadowLeft of 0 hides the shadow.
					if( curPos.isFirstPage() ){
						if( ! firstPageMessage ){
							Toast.makeText(context, "已到达第一页", Toast.LENGTH_SHORT).show();
							shadowLeft = 0;
							firstPageMessage = true;
						}
					} else {

						prePageLeft = (int) temp + prePageLeft;
						if( prePageLeft > 0 ){
							prePageLeft = 0;
						} else if( prePageLeft < -mWidth ){
							prePageLeft = -mWidth;
						}

						shadowLeft = prePageLeft + mWidth;
					}
				}

				/*
				 * temp <= 0 时，向左滑动
				 */
			} else {

				// A left drag first pushes a partly shown previous page back out, clamped at
				// -mWidth, before the current page can move.
				if( prePageLeft > -mWidth ){
					//在前页未回到原位置的情况下，则先把前页拉回来

					prePageLeft =  (int) temp + prePageLeft;

					if( prePageLeft < -mWidth ){
						prePageLeft = -mWidth;
					}

					shadowLeft = prePageLeft + mWidth;

					//到达最后一页
				} else if( curPos.isLastPage() ){

					if( ! firstPageMessage ){
						Toast.makeText(context, "已到达最后一页", Toast.LENGTH_SHORT).show();
						firstPageMessage = true;
						shadowLeft = 0;
					}

				} else {

					currPageLeft = (int) temp + currPageLeft;
					if( currPageLeft < -mWidth ){
						currPageLeft = -mWidth;
					} else if( currPageLeft > 0){
						currPageLeft = 0;
					}

					shadowLeft = currPageLeft + mWidth;

				}
			}

			// Redraw for the shadow, and relayout so onLayout applies the new offsets.
			invalidate();
			requestLayout();

			return super.onScroll(e1, e2, distanceX, distanceY);
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			Logger.debug("GestureListener", "onFling");
			return super.onFling(e1, e2, velocityX, velocityY);
		}

		@Override
		public void onShowPress(MotionEvent e) {
			Logger.debug("GestureListener", "onShowPress");
			super.onShowPress(e);
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			Logger.debug("GestureListener", "onSingleTapConfirmed");
			return super.onSingleTapConfirmed(e);
		}

		@SuppressWarnings("deprecation")
		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			Logger.debug("MyGesture", "onSingleTapUp");

			float x = e.getX();

			// Tap zones by X: the middle 60 percent opens the menu, the left 20 percent turns back
			// and the right 20 percent turns forward. With mWidth 1000, x 150 turns back and x 500
			// opens the menu; x exactly 200 fails both the menu test and x < 200, so it turns
			// forward.
			if( x > mWidth * 0.2 && x < mWidth * 0.8 ){
				//显示菜单
				if( menuClickListener != null ){
					menuClickListener.onMenuClicked(curPos);
				}
			} else {
				if( x < mWidth * 0.2 ){
					//上一页

					if( ! isSliding && ! curPos.isFirstPage() ){
						// Taps are ignored while a slide runs or at the first page.
						beginSliding(adapter.getPrePage().getMainView(), prePageLeft, 0, prePageUpdater, true);
					}
				} else {
					//下一页

					if( ! isSliding && ! curPos.isLastPage() ){
						beginSliding(adapter.getCurrPage().getMainView(), currPageLeft, -mWidth, curPageUpdater, true);
					}
				}
			}

			return super.onSingleTapUp(e);
		}

	}

	/**
	 * Returns the live position object, which onAnimationEnd changes in place.
	 */
	public Chapter.ChapterPosition getCurrentPostion() {
		return curPos;
	}
	
}
