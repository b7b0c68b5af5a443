/*
 * Age range picker with two draggable thumbs over a bar. A thumb's left margin maps to an age as
 * margin * 15 / barWidth + 3, so the bar spans ages 3 to 18. Dragging moves one thumb at a time,
 * because each drag flag blocks the other thumb. A drag clamps the margin, redraws the chosen span
 * through selectedImage.setMetrics and reports both ages to the listener. Tapping one of five
 * age-band labels sets target margins and posts slideRunnable, which re-posts itself until both
 * thumbs reach their targets. onSizeChanged places the thumbs from the stored ages once the bar
 * width is known. setOnTouchChangedListener must be called before any touch, because both touch
 * handlers call that listener without checking it.
 */
package com.book.customerview;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.book.R;
import com.book.utils.UiHelper;
import com.book.utils.AppUtils;

public class TwoSliderSeekBar extends LinearLayout {
	private Button leftButton;
	private Button rightButton;
	private ClippingImageView selectedImage;
	private float leftDownX = 0;
	private int leftStartMargin = 0;
	private float rightDownX = 0;
	private int rightStartMargin = 0;
	/**
	 * The defaults are the two ends of the bar, so the full 3 to 18 range starts selected.
	 */
	private int ageLow = 3, ageHigh = 18;
	private View.OnClickListener ageClickListener;
	private TextView kid_age, age_primary_school_low, age_primary_school_high,
	age_junior_middle_school, age_high_school;
	private OnAgeChangedListener ageChangedListener;
	private OnTouchChangedListener touchChangedListener;

	public TwoSliderSeekBar(Context context) {
		this(context, null, 0);
	}

	public TwoSliderSeekBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TwoSliderSeekBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		LayoutInflater.from(context).inflate(R.layout.age_slider, this, true);
		leftButton = findViewById(R.id.left_button);
		UiHelper.applyTextStyle(leftButton);
		rightButton = findViewById(R.id.right_button);
		UiHelper.applyTextStyle(rightButton);
		selectedImage = findViewById(R.id.img_slider_selected);

		ViewGroup age_parent = findViewById(R.id.age_tag_parent);
		ageClickListener = new OnClickListener() {
			// These are captured once, when the listener is built. The drag, slide and size code
			// changes leftMargin on the objects the buttons return, so these references still read
			// the current thumb positions.
			FrameLayout.LayoutParams lpl = (FrameLayout.LayoutParams) leftButton.getLayoutParams();
			FrameLayout.LayoutParams lph = (FrameLayout.LayoutParams) rightButton.getLayoutParams();
			private int leftAgeShift,rightAgeShift;
			
			{
				// Shifts are offsets in years from age 3, and the band width is 3 years. The
				// starting values equal the age_primary_school_low band.
				leftAgeShift = 3;
				rightAgeShift = 6;
			}
			@Override
			public void onClick(View v) {
				// Taps on the band labels are ignored while either thumb is being dragged, so the
				// animation cannot fight a drag.
				if(leftDragging||rightDragging) {
					return;
				}
				AppUtils.performClickFeedback(getContext());
				switch(v.getId()) {
					case R.id.age_kindergarten:
						leftAgeShift = 0;
						rightAgeShift = 3;
						break;
					case R.id.age_primary_school_low:
						leftAgeShift = 3;
						rightAgeShift = 6;
						break;
					case R.id.age_primary_school_high:
						leftAgeShift = 6;
						rightAgeShift = 9;
						break;
					case R.id.age_junior_middle_school:
						leftAgeShift = 9;
						rightAgeShift = 12;
						break;
					case R.id.age_high_school:
						leftAgeShift = 12;
						rightAgeShift = 15;
						break;
				}
				// Target margin as a fraction of the bar. Example: for age_high_school on a 300 px
				// bar, leftBound = 300 * 12 / 15 = 240 and rightBound = 300 * 15 / 15 = 300.
				TwoSliderSeekBar.this.leftBound = selectedImage.getWidth()*(leftAgeShift)/15;
				// The direction and a 30 px step per frame come from where the thumb sits now.
				// When it is already at its bound, the backward step is clamped straight back to
				// the bound on the first frame.
				if(leftBound>lpl.leftMargin) {
					leftForward = true;
					leftStep = 30;
				} else {
					leftForward = false;
					leftStep = -30;
				}
				TwoSliderSeekBar.this.rightBound = selectedImage.getWidth()*(rightAgeShift)/15;
				if(rightBound>lph.leftMargin) {
					rightForward = true;
					rightStep = 30;
				} else {
					rightForward = false;
					rightStep = -30;
				}
				// The runnable is posted, not run here, so the layout and setMetrics calls below
				// use the margins as they are before the animation starts.
				handler.post(slideRunnable);
				selectedImage.setMetrics(lpl.leftMargin, lph.leftMargin);
				leftButton.setLayoutParams(lpl);
				rightButton.setLayoutParams(lph);
				// Adding 3 turns the year offsets into ages, so for the high-school band the
				// thumbs read 15 and 18. Every matched case resets both shifts before the next
				// use.
				leftAgeShift += 3;
				rightAgeShift += 3;
				leftButton.setText(String.valueOf(leftAgeShift)); //bound low
				rightButton.setText(String.valueOf(rightAgeShift)); //bound high
				ageLow = leftAgeShift;
				ageHigh = rightAgeShift;
				if (ageChangedListener != null) {
					ageChangedListener.onAgesChanged(leftAgeShift,rightAgeShift);
				}
			}
		};
		
		kid_age = findViewById(R.id.age_kindergarten);
		age_primary_school_low = findViewById(R.id.age_primary_school_low);
		age_primary_school_high = findViewById(R.id.age_primary_school_high);
		age_junior_middle_school = findViewById(R.id.age_junior_middle_school);
		age_high_school = findViewById(R.id.age_high_school);
		kid_age.setOnClickListener(ageClickListener);
		age_primary_school_low.setOnClickListener(ageClickListener);
		age_primary_school_high.setOnClickListener(ageClickListener);
		age_junior_middle_school.setOnClickListener(ageClickListener);
		age_high_school.setOnClickListener(ageClickListener);
		
		// Each child of age_parent is cast to TextView, so that container may hold only TextViews.
		for(int i = 0;i<age_parent.getChildCount();i++) {
			UiHelper.applyTextStyle((TextView)(age_parent.getChildAt(i)));
		}
		
		// The starting margins come from the layout XML and are used until onSizeChanged places
		// the thumbs from the ages.
		leftStartMargin = ((FrameLayout.LayoutParams) leftButton.getLayoutParams()).leftMargin;
		rightStartMargin = ((FrameLayout.LayoutParams) rightButton.getLayoutParams()).leftMargin;
		selectedImage.setMetrics(leftStartMargin, rightStartMargin);
		leftButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// While the right thumb is being dragged, the left thumb returns false and does
				// nothing, so only one thumb moves at a time.
				if (rightDragging) {
					return false;
				}
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					leftDragging = true;
					v.bringToFront();
					// Raw screen X is used, so the finger's delta is not affected by the button
					// moving under it.
					leftDownX = (int) event.getRawX();
					leftStartMargin = ((FrameLayout.LayoutParams) leftButton
							.getLayoutParams()).leftMargin;
					rightStartMargin = ((FrameLayout.LayoutParams) rightButton
							.getLayoutParams()).leftMargin;
					touchChangedListener.onTouchStateChanged(false);
					break;
				case MotionEvent.ACTION_MOVE:
					float deltaL = event.getRawX() - leftDownX;
					FrameLayout.LayoutParams lpl = (FrameLayout.LayoutParams) leftButton
							.getLayoutParams();
					// Clamping: a start margin of 100 with a delta of -150 would go negative, so
					// the margin becomes 0. Past the right edge, counting the thumb's width, the
					// margin is set to the bar width.
					if (leftStartMargin + deltaL <= 0) {
						deltaL = 0 - leftStartMargin;
					} else if (leftStartMargin + deltaL + v.getWidth() > selectedImage
							.getWidth()) {
						deltaL = selectedImage.getWidth() - leftStartMargin;
					}
					lpl.leftMargin = (int) (leftStartMargin + deltaL);
					rightStartMargin = ((FrameLayout.LayoutParams) rightButton
							.getLayoutParams()).leftMargin;
					selectedImage.setMetrics(lpl.leftMargin, rightStartMargin);
					leftButton.setLayoutParams(lpl);
					// Example: on a 300 px bar, a margin of 150 gives 150 * 15 / 300 = 7 by
					// integer division, plus 3, so the age is 10.
					ageLow = lpl.leftMargin * 15 / selectedImage.getWidth() + 3;
					((Button) v).setText(String.valueOf(ageLow));
					if (ageChangedListener != null) {
						ageChangedListener.onAgesChanged(ageLow, ageHigh);
					}
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					leftStartMargin = ((FrameLayout.LayoutParams) leftButton
							.getLayoutParams()).leftMargin;
					leftDragging = false;
					touchChangedListener.onTouchStateChanged(true);
					break;
				}
				// Returning false lets the button's own touch handling run as well.
				return false;
			}
		});

		rightButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The right handler consumes events, returning true, even while the left thumb is
				// being dragged.
				if (leftDragging) {
					return true;
				}
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					rightDragging = true;
					v.bringToFront();
					rightDownX = (int) event.getRawX();
					leftStartMargin = ((FrameLayout.LayoutParams) leftButton
							.getLayoutParams()).leftMargin;
					rightStartMargin = ((FrameLayout.LayoutParams) rightButton
							.getLayoutParams()).leftMargin;
					touchChangedListener.onTouchStateChanged(false);
					break;
				case MotionEvent.ACTION_MOVE:
					float deltaR = event.getRawX() - rightDownX;
					FrameLayout.LayoutParams lph = (FrameLayout.LayoutParams) rightButton
							.getLayoutParams();

					// The right thumb is clamped to the range 0 to bar width, without counting its
					// own width. A margin equal to the bar width maps to age 18.
					if (rightStartMargin + deltaR > selectedImage.getWidth()) {
						deltaR = selectedImage.getWidth() - rightStartMargin;
					} else if (rightStartMargin + deltaR < 0) {
						deltaR = 0 - rightStartMargin;
					}
					lph.leftMargin = (int) (rightStartMargin + deltaR);
					leftStartMargin = ((FrameLayout.LayoutParams) leftButton
							.getLayoutParams()).leftMargin;
					selectedImage.setMetrics(leftStartMargin, lph.leftMargin);
					rightButton.setLayoutParams(lph);
					ageHigh = lph.leftMargin * 15 / selectedImage.getWidth()
							+ 3;
					((Button) v).setText(String.valueOf(ageHigh));
					if (ageChangedListener != null) {
						ageChangedListener.onAgesChanged(ageLow, ageHigh);
					}
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					rightStartMargin = ((FrameLayout.LayoutParams) rightButton.getLayoutParams())
							.leftMargin;
					rightDragging = false;
					touchChangedListener.onTouchStateChanged(true);
					break;
				}
				return true;
			}
		});
	}

	public void setOnAgeChangedListener(OnAgeChangedListener l) {
		ageChangedListener = l;
	}

	/**
	 * This updates only the stored ages and the button labels. The thumbs move to match the next
	 * time onSizeChanged runs.
	 */
	public void setAges(int low, int high) {
		ageLow = low;
		leftButton.setText(String.valueOf(low));
		ageHigh = high;
		rightButton.setText(String.valueOf(high));
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Example: ageLow 6 on a 300 px bar gives a margin of (6 - 3) * 300 / 15 = 60. This is the
		// inverse of the drag mapping.
		int width = selectedImage.getMeasuredWidth();
		leftStartMargin = (ageLow - 3) * width / 15;
		FrameLayout.LayoutParams lpl = (FrameLayout.LayoutParams) leftButton.getLayoutParams();
		lpl.leftMargin = leftStartMargin;
		rightStartMargin = (ageHigh - 3) * width / 15;
		FrameLayout.LayoutParams lph = (FrameLayout.LayoutParams) rightButton.getLayoutParams();
		lph.leftMargin = rightStartMargin;
		selectedImage.setMetrics(leftStartMargin, rightStartMargin);
	}

	/**
	 * Animation state: the band click listener writes these targets and steps, and slideRunnable
	 * reads them.
	 */
	private boolean leftForward = true;
	private boolean rightForward = true;
	private int leftBound;
	private int rightBound;
	private int leftStep;
	private int rightStep;
	/**
	 * Each flag is true from its thumb's ACTION_DOWN until ACTION_UP or ACTION_CANCEL. They block
	 * the other thumb and the band taps.
	 */
	private boolean leftDragging = false;
	private boolean rightDragging = false;

	/**
	 * Created without a looper, so it binds to the thread that constructs the view, and
	 * slideRunnable runs there.
	 */
	private Handler handler = new Handler();

	// Moves both thumbs step by step towards their target bounds
	Runnable slideRunnable = new Runnable() {
		@Override
		public void run() {
			FrameLayout.LayoutParams left = (FrameLayout.LayoutParams) leftButton.getLayoutParams();
			FrameLayout.LayoutParams right = (FrameLayout.LayoutParams) rightButton.getLayoutParams();
			// The step is applied first and then clamped to the bound, so a thumb never overshoots
			// its target.
			left.leftMargin += leftStep;
			if (leftForward) {
				if (left.leftMargin > leftBound) {
					left.leftMargin = leftBound;
				}
			} else {
				if (left.leftMargin < leftBound) {
					left.leftMargin = leftBound;
				}
			}
			leftButton.setLayoutParams(left);

			right.leftMargin += rightStep;
			if (rightForward) {
				if (right.leftMargin > rightBound) {
					right.leftMargin = rightBound;
				}
			} else {
				if (right.leftMargin < rightBound) {
					right.leftMargin = rightBound;
				}
			}
			rightButton.setLayoutParams(right);
			selectedImage.setMetrics(left.leftMargin, right.leftMargin);
			// The runnable re-posts itself after 1 ms while either thumb is still short of its
			// bound. Example: moving from 0 to 240 in 30 px steps takes 8 runs.
			if ((leftForward && left.leftMargin < leftBound)
					|| (!leftForward && left.leftMargin > leftBound)
					|| (rightForward && right.leftMargin < rightBound)
					|| (!rightForward && right.leftMargin > rightBound)) {
				handler.postDelayed(slideRunnable, 1);
			}
		}
	};

	/**
	 * Only the image is reset. The thumb positions and stored ages stay as they are.
	 */
	public void reset() {
		selectedImage.reset();
	}

	public static interface OnAgeChangedListener {
		void onAgesChanged(int low, int high);
	}

	/**
	 * Receives false when a thumb drag starts and true when it ends or is cancelled.
	 */
	public static interface OnTouchChangedListener {
		void onTouchStateChanged(boolean on);
	}

	public void setOnTouchChangedListener(OnTouchChangedListener l) {
		this.touchChangedListener = l;
	}
}
