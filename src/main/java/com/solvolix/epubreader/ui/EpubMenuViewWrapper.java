/*
 * Builds and drives the reading menu overlay for an EPUB reader: a top bar with back and bookmark,
 * a bottom bar of four buttons, and a frame of four sub-panels of which exactly one is shown at a
 * time. Every button forwards its action to the owning EpubReaderActivity or changes the shared
 * EpubReaderSetting singleton. The seek-page panel turns the menu's own chapter/page position into
 * a book-wide page index using per-chapter page counts stored in the database, and turns a dragged
 * slider position back into a chapter and page. onMenuWillAppear must run each time the menu opens
 * so that this position and the slider are reloaded from the activity.
 */
package com.solvolix.epubreader.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;

import com.solvolix.R;
import com.BriraRio.data.EpubPageInfo;
import com.BriraRio.epubreader.EpubCatalogActivity;
import com.BriraRio.epubreader.EpubReaderActivity;
import com.BriraRio.epubreader.engine.Chapter;
import com.BriraRio.epubreader.engine.EpubKernel;
import com.BriraRio.epubreader.engine.EpubReaderSetting;
import com.solvolix.epubreader.util.BrightnessTools;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.util.List;

/**
 * Holds the menu's view tree and listeners; it keeps no state beyond its fields and reads settings
 * fresh from EpubReaderSetting on each action.
 */
public class EpubMenuViewWrapper {

	private EpubReaderActivity activity = null;

	private View mainView = null;

	private View blankArea = null;

	/**
	 * Stacks the seek-page, font, back-color and brightness panels; the click listeners keep
	 * exactly one of them VISIBLE and the rest GONE.
	 */
	private FrameLayout subMenuFrame = null;

	private EpubLabelView backButton = null;

	private EpubLabelView backColorButton = null;

	private EpubLabelView brightnessButton = null;

	private EpubLabelView catalogButton = null;

	private EpubLabelView fontSettingButton = null;

	private ImageView markButton = null;

	private View seekPageView = null;

	private EpubLabelView chapterPageTitle = null;

	private EpubLabelView chapterPageNum = null;

	private SeekBar chapterSeekBar = null;

	private EpubLabelView goPreChapterButton = null;

	private EpubLabelView goNextChapterButton = null;

	private View fontSettingView = null;

	private ImageView fontIncreaseButton = null;

	private ImageView fontDecreaseButton = null;
	private ImageView img_btn_row_space_1 = null;
	private ImageView img_btn_row_space_2 = null;
	private ImageView img_btn_row_space_3 = null;

	private View brightnessView = null;

	private Button systemBrightnessButton = null;

	private SeekBar brightnessSeekBar = null;

	private View backColorView = null;

	private RadioGroup backColorGroup = null;

	private RadioButton backColorRadio0 = null;

	private RadioButton backColorRadio1 = null;

	private RadioButton backColorRadio2 = null;

	private RadioButton backColorRadio3 = null;

	private RadioButton backColorRadio4 = null;

	/**
	 * Chapter the menu is currently showing, which can run ahead of the activity's chapter while
	 * the user drags the slider, until onStopTrackingTouch opens it.
	 */
	private int currentChapter = 0;

	/**
	 * Page within currentChapter, kept in step with currentChapter by the chapter buttons and
	 * countChapterAndPage.
	 */
	private int currentPage = 0;

	/**
	 * Zero-based page index across the whole book, i.e. pages of all earlier chapters plus
	 * currentPage.
	 */
	private int mCurPage = 0;

	/**
	 * Sum of the stored page counts of every chapter of the book; 0 when no counts are stored or
	 * the query fails.
	 */
	private int mTotalPage = 0;

	/**
	 * Wires all child views of an already inflated menu layout; use create() rather than passing
	 * an arbitrary view.
	 */
	public EpubMenuViewWrapper(EpubReaderActivity activity, View mainView) {
		this.activity = activity;
		this.mainView = mainView;
		initView();
	}

	/**
	 * Inflates the menu layout with no parent, so the caller must attach getMainView() to its own
	 * container.
	 */
	@SuppressLint("InflateParams")
	public static EpubMenuViewWrapper create(EpubReaderActivity activity) {
		View mainView = LayoutInflater.from(activity).inflate(
				R.layout.epubreader_menu_main, null);
		EpubMenuViewWrapper wrapper = new EpubMenuViewWrapper(activity,
				mainView);
		return wrapper;
	}

	public View getMainView() {
		return this.mainView;
	}

	/**
	 * Inflates the three hidden sub-panels into subMenuFrame, leaving the seek-page panel visible,
	 * and restores the saved row-space and background choices before the menu is first shown.
	 */
	@SuppressLint("InflateParams")
	private void initView() {
		LayoutParams layoutParams = null;

		this.blankArea = this.mainView
				.findViewById(R.id.reading__reading_menu_bottom_view__blank_area);
		this.subMenuFrame = (FrameLayout) this.mainView
				.findViewById(R.id.reading__reading_menu_bottom_view__sub_menu_frame);

		// menu buttons
		this.backButton = (EpubLabelView) this.mainView
				.findViewById(R.id.reading__reading_menu_view__back);
		this.catalogButton = (EpubLabelView) this.mainView
				.findViewById(R.id.reading__reading_menu_bottom_view__navigation);
		this.fontSettingButton = (EpubLabelView) this.mainView
				.findViewById(R.id.reading__reading_menu_bottom_view__font);
		this.backColorButton = (EpubLabelView) this.mainView
				.findViewById(R.id.reading__reading_menu_bottom_view__backcolor);
		this.brightnessButton = (EpubLabelView) this.mainView
				.findViewById(R.id.reading__reading_menu_bottom_view__brightmode);
		this.markButton = (ImageView) this.mainView
				.findViewById(R.id.reading__reading_menu_view__bookmark);

		// Returning true consumes any touch that reaches the menu root, so it does not propagate
		// to the parent view.
		this.mainView.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}

		});

		// blank area
		this.blankArea.setClickable(true);
		this.blankArea.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				activity.quitMenu();
			}

		});

		// seek page view
		this.seekPageView = LayoutInflater.from(this.activity).inflate(
				R.layout.epubreader_submenu_seek_page, null);
		// Each panel gets fresh LayoutParams; sharing one instance between addView calls would tie
		// the panels' layout together.
		layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		this.subMenuFrame.addView(this.seekPageView, layoutParams);
		this.chapterPageTitle = (EpubLabelView) this.seekPageView
				.findViewById(R.id.epub_submenu_seek_page_title);
		this.chapterPageNum = (EpubLabelView) this.seekPageView
				.findViewById(R.id.epub_submenu_seek_page_num);
		this.chapterSeekBar = (SeekBar) this.seekPageView
				.findViewById(R.id.epub_submenu_seek_page_seek_bar);
		this.chapterSeekBar
				.setOnSeekBarChangeListener(this.chapterSeekBarListener);
		this.goPreChapterButton = (EpubLabelView) this.seekPageView
				.findViewById(R.id.epub_submenu_seek_page_prev_chapter);
		this.goPreChapterButton.setClickable(true);
		this.goPreChapterButton
				.setOnClickListener(this.goPreChapterButtonClickListener);
		this.goNextChapterButton = (EpubLabelView) this.seekPageView
				.findViewById(R.id.epub_submenu_seek_page_next_chapter);
		this.goNextChapterButton.setClickable(true);
		this.goNextChapterButton
				.setOnClickListener(this.goNextChapterButtonClickListener);

		// font setting view
		this.fontSettingView = LayoutInflater.from(this.activity).inflate(
				R.layout.epubreader_submenu_font, null);
		layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		this.subMenuFrame.addView(this.fontSettingView, layoutParams);
		this.fontSettingView.setVisibility(View.GONE);

		this.fontIncreaseButton = (ImageView) this.fontSettingView
				.findViewById(R.id.act_novel_increase_btn);
		this.fontIncreaseButton
				.setOnClickListener(this.fontIncreateButtonClickListener);
		this.fontDecreaseButton = (ImageView) this.fontSettingView
				.findViewById(R.id.act_novel_decrease_btn);
		this.fontDecreaseButton
				.setOnClickListener(this.fontDecreateButtonClickListener);
		this.img_btn_row_space_1 = (ImageView) this.fontSettingView
				.findViewById(R.id.img_btn_row_space_1);
		this.img_btn_row_space_1
				.setOnClickListener(this.rowSpaceButtonClickListener);
		this.img_btn_row_space_2 = (ImageView) this.fontSettingView
				.findViewById(R.id.img_btn_row_space_2);
		this.img_btn_row_space_2
				.setOnClickListener(this.rowSpaceButtonClickListener);
		this.img_btn_row_space_3 = (ImageView) this.fontSettingView
				.findViewById(R.id.img_btn_row_space_3);
		this.img_btn_row_space_3
				.setOnClickListener(this.rowSpaceButtonClickListener);
		// Highlights only the saved row-space button; the other two keep the drawable set in the
		// layout.
		int lint = EpubReaderSetting.getInstance().getLintHeightStyle();
		setImageRowSpaceBG(lint, true);

		// back color view
		this.backColorView = LayoutInflater.from(this.activity).inflate(
				R.layout.epubreader_submenu_backcolor, null);
		layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		this.subMenuFrame.addView(this.backColorView, layoutParams);
		this.backColorView.setVisibility(View.GONE);

		this.backColorGroup = (RadioGroup) this.backColorView
				.findViewById(R.id.epub_submenu_backcolor_radiogroup);
		this.backColorRadio0 = (RadioButton) this.backColorView
				.findViewById(R.id.epub_submenu_backcolor_0);
		this.backColorRadio1 = (RadioButton) this.backColorView
				.findViewById(R.id.epub_submenu_backcolor_1);
		this.backColorRadio2 = (RadioButton) this.backColorView
				.findViewById(R.id.epub_submenu_backcolor_2);
		this.backColorRadio3 = (RadioButton) this.backColorView
				.findViewById(R.id.epub_submenu_backcolor_3);
		this.backColorRadio4 = (RadioButton) this.backColorView
				.findViewById(R.id.epub_submenu_backcolor_4);
		// The listener is attached before the saved choice is restored below, so the toggle fires
		// it; it then finds the same style id already stored and does nothing.
		this.backColorGroup.setOnCheckedChangeListener(this.backColorCheckListener);

		// check the previous choice of background color
		RadioButton tempBtn = null;
		// A stored id outside 0–4 leaves every radio button unchecked.
		int previousBackStyle = EpubReaderSetting.getInstance()
				.getBackgroundStyleId();
		if (previousBackStyle == 0)
			tempBtn = this.backColorRadio0;
		else if (previousBackStyle == 1)
			tempBtn = this.backColorRadio1;
		else if (previousBackStyle == 2)
			tempBtn = this.backColorRadio2;
		else if (previousBackStyle == 3)
			tempBtn = this.backColorRadio3;
		else if (previousBackStyle == 4)
			tempBtn = this.backColorRadio4;
		if (tempBtn != null)
			tempBtn.toggle();

		// brightness view
		this.brightnessView = LayoutInflater.from(this.activity).inflate(
				R.layout.epubreader_submenu_brightness, null);
		layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		this.subMenuFrame.addView(this.brightnessView, layoutParams);
		this.brightnessView.setVisibility(View.GONE);

		this.systemBrightnessButton = (Button) this.brightnessView
				.findViewById(R.id.epub_submenu_system_bright_btn);
		this.systemBrightnessButton
				.setOnClickListener(this.systemBrightnessButtonClickListener);
		this.brightnessSeekBar = (SeekBar) this.brightnessView
				.findViewById(R.id.epub_submenu_brightness_progressbar);
		// Brightness is handled on a 0–255 scale, matching the values written by the slider and
		// read from the system.
		this.brightnessSeekBar.setMax(255);
		this.brightnessSeekBar
				.setOnSeekBarChangeListener(this.brightnessSeekBarListener);

		// other buttons
		this.backButton.setClickable(true);
		this.backButton.setOnClickListener(this.backButtonClickListener);

		this.markButton.setOnClickListener(this.bookMarkButtonClickListener);

		this.catalogButton.setClickable(true);
		this.catalogButton.setOnClickListener(this.catalogButtonClickListener);
		this.fontSettingButton.setClickable(true);
		this.fontSettingButton
				.setOnClickListener(this.fontSettingButtonClickListener);
		this.backColorButton.setClickable(true);
		this.backColorButton
				.setOnClickListener(this.backColorButtonClickListener);
		this.brightnessButton.setClickable(true);
		this.brightnessButton
				.setOnClickListener(this.brightnessButtonClickListener);
	}

	/**
	 * Sets the row-space button for style lint (0, 1 or 2) to its focused drawable when g is true,
	 * or its plain drawable otherwise; other values are ignored.
	 */
	private void setImageRowSpaceBG(int lint, Boolean g) {
		switch (lint) {
		case 0:
			img_btn_row_space_1
					.setImageResource(g ? R.drawable.img_row_space_f_1
							: R.drawable.img_row_space_1);
			break;
		case 1:
			img_btn_row_space_2
					.setImageResource(g ? R.drawable.img_row_space_f_2
							: R.drawable.img_row_space_2);
			break;
		case 2:
			img_btn_row_space_3
					.setImageResource(g ? R.drawable.img_row_space_f_3
							: R.drawable.img_row_space_3);
			break;

		default:
			break;
		}
	}

	/**
	 * Must be called before the menu is shown: it pulls the activity's chapter and page, then
	 * resets to the seek-page panel.
	 */
	public void onMenuWillAppear() {
		this.currentChapter = this.activity.getCurrentChapter();
		this.currentPage = this.activity.getCurrentPage();

		// initSeekBarInfo has to run first because both the slider position and the percentage in
		// getChapterString are derived from mCurPage and mTotalPage.
		initSeekBarInfo();
		setSeekBarProgress();

		this.chapterPageTitle.setText(getChapterString());
		this.seekPageView.setVisibility(View.VISIBLE);
		this.backColorView.setVisibility(View.GONE);
		this.fontSettingView.setVisibility(View.GONE);
		this.brightnessView.setVisibility(View.GONE);
	}

	/**
	 * Syncs the bookmark icon's selected state with whether the current page is bookmarked.
	 */
	public void onMenuMarkView(boolean isBookMarked) {
		if (isBookMarked) {
			this.markButton.setSelected(true);
		} else {
			this.markButton.setSelected(false);
		}
	}

	/**
	 * The back button ends reading through the activity instead of only closing the menu.
	 */
	private View.OnClickListener backButtonClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			activity.activityFinish();
		}

	};

	/**
	 * The activity handles the bookmark itself; the icon is then flipped locally rather than
	 * re-reading the bookmark state.
	 */
	private OnClickListener bookMarkButtonClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			activity.bookMarkOnclick();
			if (markButton.isSelected()) {
				markButton.setSelected(false);
			} else {
				markButton.setSelected(true);
			}
		}

	};

	/**
	 * Resets the sub-panels to the seek-page view, then opens the catalog; its result comes back
	 * to the activity under CATALOG_REQUEST_CODE.
	 */
	private View.OnClickListener catalogButtonClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {

			seekPageView.setVisibility(View.VISIBLE);
			fontSettingView.setVisibility(View.GONE);
			backColorView.setVisibility(View.GONE);
			brightnessView.setVisibility(View.GONE);

			Intent intent = new Intent(activity, EpubCatalogActivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt("currentChapter", activity.getCurrentChapter());
			bundle.putSerializable("book", activity.getBook());
			intent.putExtras(bundle);
			activity.startActivityForResult(intent,
					EpubReaderActivity.CATALOG_REQUEST_CODE);
		}

	};

	private View.OnClickListener fontSettingButtonClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			seekPageView.setVisibility(View.GONE);
			fontSettingView.setVisibility(View.VISIBLE);
			backColorView.setVisibility(View.GONE);
			brightnessView.setVisibility(View.GONE);
		}

	};

	private View.OnClickListener backColorButtonClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			seekPageView.setVisibility(View.GONE);
			fontSettingView.setVisibility(View.GONE);
			backColorView.setVisibility(View.VISIBLE);
			brightnessView.setVisibility(View.GONE);
		}

	};

	/**
	 * Loads the bar from the system brightness, disabled, in system mode, or from the saved
	 * brightness otherwise, then shows the brightness panel.
	 */
	private View.OnClickListener brightnessButtonClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			int bright;
			if (EpubReaderSetting.getInstance().isUseSystemBrightness()) {
				bright = BrightnessTools
						.getSystemScreenBrightness(activity);
				brightnessSeekBar.setEnabled(false);
				setBrightBtn(true);
			} else {
				setBrightBtn(false);
				bright = EpubReaderSetting.getInstance()
						.getBrightness();
			}
			// A programmatic setProgress reports fromUser as false, so brightnessSeekBarListener
			// neither saves nor applies this value.
			brightnessSeekBar.setProgress(bright);

			seekPageView.setVisibility(View.GONE);
			fontSettingView.setVisibility(View.GONE);
			backColorView.setVisibility(View.GONE);
			brightnessView.setVisibility(View.VISIBLE);

		}

	};

	private View.OnClickListener fontIncreateButtonClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			activity.increaseFontSize();
		}

	};

	private View.OnClickListener fontDecreateButtonClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			activity.decreaseFontSize();
		}

	};

	/**
	 * Acts only when the tapped style differs from the saved one: it unhighlights the old button,
	 * highlights the new one, saves the style and asks the activity to relayout.
	 */
	private OnClickListener rowSpaceButtonClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			EpubReaderSetting epubReaderSetting = EpubReaderSetting
					.getInstance();
			int lint = epubReaderSetting.getLintHeightStyle();
			switch (v.getId()) {
			case R.id.img_btn_row_space_1:
				if (lint != 0) {
					setImageRowSpaceBG(lint, false);
					setImageRowSpaceBG(0, true);
					epubReaderSetting.setLintHeightStyle(0);
					activity.rowSpaceUpdate();
				}
				break;

			case R.id.img_btn_row_space_2:
				if (lint != 1) {
					setImageRowSpaceBG(lint, false);
					setImageRowSpaceBG(1, true);
					epubReaderSetting.setLintHeightStyle(1);
					activity.rowSpaceUpdate();
				}
				break;

			case R.id.img_btn_row_space_3:
				if (lint != 2) {
					setImageRowSpaceBG(lint, false);
					setImageRowSpaceBG(2, true);
					epubReaderSetting.setLintHeightStyle(2);
					activity.rowSpaceUpdate();
				}
				break;
			}
		}
	};

	/**
	 * Steps back one chapter to its first page; at chapter 0 nothing changes except that the
	 * slider is reset to the current position.
	 */
	private View.OnClickListener goPreChapterButtonClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			int tempChapter = currentChapter - 1;
			if (tempChapter >= 0) {
				currentChapter--;
				currentPage = 0;
				// currentChapter and currentPage are updated before this call because
				// initSeekBarInfo derives mCurPage from them.
				initSeekBarInfo();
				chapterPageTitle.setText(getChapterString());

				activity.openPage(currentChapter, 0);
			}
			setSeekBarProgress();
		}

	};

	private View.OnClickListener goNextChapterButtonClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			int tempChapter = currentChapter + 1;
			// The upper bound comes from EpubKernel's chapter count, so the last chapter index is
			// getTotalChapter() - 1.
			if (tempChapter < EpubKernel.getInstance().getTotalChapter()) {
				currentChapter++;
				currentPage = 0;
				initSeekBarInfo();
				chapterPageTitle.setText(getChapterString());

				activity.openPage(currentChapter, 0);
			}
			setSeekBarProgress();
		}

	};

	/**
	 * While dragging, only the title and percentage are updated; the page is opened once, when the
	 * finger lifts.
	 */
	private OnSeekBarChangeListener chapterSeekBarListener = new OnSeekBarChangeListener() {

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			// Ignores programmatic setProgress calls from setSeekBarProgress so they do not
			// recompute the position.
			if (!fromUser)
				return;
			// Maps the slider fraction to a book-wide page, e.g. progress 50 of max 100 with
			// mTotalPage 30 gives round(0.5 × 30) = 15.
			float temp = (float) progress / (float) seekBar.getMax();
			mCurPage = (int) Math.round(temp * mTotalPage);

			countChapterAndPage();

			chapterPageTitle.setText(getChapterString());
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {

		}

		// Opens the chapter and page that countChapterAndPage derived during the drag.
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			activity.openPage(currentChapter, currentPage);
		}

	};

	/**
	 * Maps the checked radio button to style ids 0–4; any other id, including -1 when the group is
	 * cleared, falls back to 0.
	 */
	private OnCheckedChangeListener backColorCheckListener = new OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			int styleId = 0;
			if (checkedId == backColorRadio0.getId()) {
				styleId = 0;
			} else if (checkedId == backColorRadio1.getId()) {
				styleId = 1;
			} else if (checkedId == backColorRadio2.getId()) {
				styleId = 2;
			} else if (checkedId == backColorRadio3.getId()) {
				styleId = 3;
			} else if (checkedId == backColorRadio4.getId()) {
				styleId = 4;
			}

			// check if the settings changed
			if (styleId != EpubReaderSetting.getInstance().getBackgroundStyleId()) {
				// Saves the new style before asking the activity to redraw with it.
				EpubReaderSetting.getInstance().setBackgroundStyleId(styleId);
				activity.changeBackgroundStyle(styleId);
			}
		}
	};

	/**
	 * Saves and applies brightness only for user drags, so the programmatic updates made when
	 * opening the panel or switching to system mode are not stored.
	 */
	private OnSeekBarChangeListener brightnessSeekBarListener = new OnSeekBarChangeListener() {

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {

		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {

		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {

			if (fromUser) {
				EpubReaderSetting.getInstance().setBrightness(progress);
				BrightnessTools.setActivityBrightness(activity, progress);
			}
		}
	};

	/**
	 * Toggles between user and system brightness; in system mode the bar shows the system value
	 * but is disabled.
	 */
	private OnClickListener systemBrightnessButtonClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {

			if (EpubReaderSetting.getInstance().isUseSystemBrightness()) { // use
				// user
				// brightness
				EpubReaderSetting.getInstance().setUseSystemBrightness(false);
				setBrightBtn(false);
				brightnessSeekBar.setEnabled(true);
			} else { // use system brightness
				// -1 is passed to BrightnessTools before the system brightness is read back for
				// the bar.
				BrightnessTools.setActivityBrightness(activity, -1);
				int bright = BrightnessTools
						.getSystemScreenBrightness(activity);
				brightnessSeekBar.setProgress(bright);
				EpubReaderSetting.getInstance().setUseSystemBrightness(true);
				setBrightBtn(true);
				brightnessSeekBar.setEnabled(false);
			}
		}
	};

	/**
	 * Returns the current chapter's nav label, or an empty string when the nav map has no entry
	 * for its href, and as a side effect writes the book-wide percentage into chapterPageNum.
	 */
	private String getChapterString() {
		Chapter chapter = EpubKernel.getInstance().getChapter(currentChapter);
		EpubKernel.EpubNavMapItem navItem = (EpubKernel.EpubNavMapItem) EpubKernel.getInstance()
				.getNavItemMap().get(chapter.getHref());
		String chapterTitle = "";

		if (navItem != null)
			chapterTitle = navItem.navLabel;

		// Integer division truncates, e.g. mCurPage 21 of mTotalPage 30 gives 21 × 100 / 30 = 70%;
		// with no stored counts the percentage stays 0.
		int percent = 0;
		if (mTotalPage != 0)
			percent = mCurPage * 100 / mTotalPage;
		chapterPageNum.setText(percent + "%");
		StringBuffer tempStr = new StringBuffer(chapterTitle);
		return tempStr.toString();
	}

	/**
	 * Shows the system-brightness button as focused or unfocused by swapping its background and
	 * text color.
	 */
	private void setBrightBtn(boolean isSystem) {

		if (isSystem) {
			systemBrightnessButton
					.setBackgroundResource(R.drawable.epub_submenu_button_focus);
			systemBrightnessButton.setTextColor(activity.getResources()
					.getColor(R.color.epub_submenu_button_text_select));
		} else {
			systemBrightnessButton
					.setBackgroundResource(R.drawable.epub_submenu_button_unfocus);
			systemBrightnessButton.setTextColor(activity.getResources()
					.getColor(R.color.epub_submenu_button_text_unselect));
		}
	}

	/**
	 * Recomputes mCurPage and mTotalPage from the stored per-chapter page counts of the current
	 * book, e.g. counts 10, 8, 12 with chapter 2, page 3 give mCurPage 10 + 8 + 3 = 21 and
	 * mTotalPage 30.
	 */
	private void initSeekBarInfo() {
		// Reset first so that a null result or a DbException leaves both at 0 instead of stale
		// values.
		mCurPage = 0;
		mTotalPage = 0;

		DbUtils db = DbUtils.create(activity);
		try {
			EpubKernel ek = EpubKernel.getInstance();
			List<EpubPageInfo> pageList = db.findAll(Selector
					.from(EpubPageInfo.class).where("bookId", "=", ek.getBookID()).orderBy("chapterNum"));
			if (pageList != null) {
				for (int i = 0; i < pageList.size(); i++) {
					EpubPageInfo pageInfo = pageList.get(i);
					// Only chapters before the current one count toward the position, but every
					// chapter counts toward the total.
					if (pageInfo.getChapterNum() < currentChapter) {
						mCurPage += pageInfo.getPageNum();
					}
					mTotalPage += pageInfo.getPageNum();
				}
				mCurPage += currentPage;
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Converts the book-wide position to a 0–100 progress value, e.g. 21 / 30 = 0.7 gives 70.
	 */
	private void setSeekBarProgress() {
		float temp = (float) mCurPage / mTotalPage;
		int progress = Math.round(temp * 100);
		chapterSeekBar.setProgress(progress);
	}

	/**
	 * Turns the book-wide mCurPage back into currentChapter and currentPage by walking the
	 * per-chapter page counts in chapter order and subtracting the pages of each chapter passed.
	 */
	private void countChapterAndPage() {
		DbUtils db = DbUtils.create(activity);
		try {
			EpubKernel ek = EpubKernel.getInstance();
			List<EpubPageInfo> pageList = db.findAll(Selector
					.from(EpubPageInfo.class).where("bookId", "=", ek.getBookID()).orderBy("chapterNum"));
			// Running total of pages in the chapters already passed.
			int pageNum = 0;
			for (int i = 0; pageList != null && i < pageList.size(); i++) {
				EpubPageInfo pageInfo = pageList.get(i);
				// The page lies in this chapter when its count reaches past mCurPage, e.g. counts
				// 10, 8, 12 and mCurPage 15: chapter 0 (10 > 15 fails), then chapter 1 (10 + 8 =
				// 18 > 15), giving page 15 - 10 = 5.
				if (pageInfo.getPageNum() + pageNum > mCurPage) {
					currentChapter = pageInfo.getChapterNum();
					currentPage = mCurPage - pageNum;
					break;
				} else {
					// Provisionally points at the next chapter, clamped to the last one, so a
					// position past every counted page still ends on a real chapter.
					currentChapter = pageInfo.getChapterNum() + 1;
					if (currentChapter >= EpubKernel.getInstance().getTotalChapter()) {
						currentChapter = EpubKernel.getInstance().getTotalChapter() - 1;
					}
					// Set so that if the loop ends without a match the result is the last page of
					// the final chapter, e.g. counts 10, 8, 12 with mCurPage 30 end at chapter 2,
					// page 30 - 18 - 1 = 11.
					currentPage = mCurPage - pageNum - 1;
					pageNum += pageInfo.getPageNum();
				}
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		db.close();
	}

}
