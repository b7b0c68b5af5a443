/*
 * Binds a list of Book objects to grid cells and draws a download overlay on each one, sized from
 * a screen-derived width at a 3:4 ratio. The overlay's buttons, progress ring, size text and
 * expired layer depend on the book's download-queue row, read from BookDao. Taps on the cover,
 * status layer, progress ring, mask and expired layer share one click handler. In edit mode a tap
 * toggles the cell's check box; otherwise the handler reads the queue state again and calls
 * BookShelfListener. A long press enters edit mode by adding the book to selectedBooks and
 * redrawing, refreshCell redraws one visible cell through the AbsListView given at construction,
 * and clearSelection leaves edit mode.
 */
package com.book.customerview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.BriraRio.R;
import com.BriraRio.dao.BookDao;
import com.BriraRio.dao.UserDbManager;
import com.BriraRio.data.Book;
import com.BriraRio.data.DownloadQueue;
import com.BriraRio.data.User;
import com.book.utils.AppUtils;
import com.book.utils.ImageLoader2;
import com.book.utils.Logger;
import com.book.utils.ToastUtils;
import com.book.utils.UiHelper;

import java.util.ArrayList;
import java.util.List;

public class BookShelfGridAdapter extends BaseAdapter {

	private static final String TAG = "BookShelfGridAdapter";

	/**
	 * Click and long-press handlers capture only the position and call books.get(position) when
	 * the event fires, so they read whatever list this field holds at that moment.
	 */
	public List<Book> books;
	private List<Integer> positions = new ArrayList<>();
	private Bitmap bitmap = null;
	private final LayoutInflater inflater;

	private final BookShelfListener listener;

	private final Context context;

	private int cellWidth = 0;
	private int cellHeight = 0;

	private final BookDao dbDao;

	private static final int LIMIT = 100;

	/**
	 * While true, every bound cell shows its check box and taps toggle selection instead of
	 * opening or downloading; a long press sets it, and clearSelection or setEditMode resets it.
	 */
	private boolean editMode = false;

	/**
	 * Membership is tested with contains and remove, so two Book objects count as the same
	 * selection exactly when Book.equals says so.
	 */
	private final List<Book> selectedBooks = new ArrayList<Book>();

	/**
	 * Appended after both the downloaded amount and the total in the size text shown under the
	 * status buttons.
	 */
	private static final String UNIT_SUFFIX = "M";

	private UserDbManager userManager;

	/**
	 * Passed to every AppUtils.isExpired call; reloaded in notifyDataSetChanged so expiry checks
	 * follow the user currently stored in UserDbManager.
	 */
	private User user;

	private AbsListView listView; // ListView 引用

	public interface BookShelfListener {
		void onBookClick(Book book);

		/**
		 * This adapter always passes null for the view, together with the adapter position of the
		 * long-pressed cell.
		 */
		void onCellLongPress(View v, int pos2);

		void onPositionChanged(int pos2);

		void onBookRemoved(Book book);

		void onPositionRemoved(int pos2);

		void onSelectionChanged(boolean hasSelection); // 通知选中状态变化

		int getSelectedCount(); // 获取选中数量

		void onClearSelection(); // 清空选中状态
        void onDownloadAction(Book book, DownloadQueue queue); // 下载动作
        void onDownloadPaused(Book book, DownloadQueue queue);
        void onBookOpen();
	}

	public List<Integer> getPositions() {
		return positions;
	}

	public void setPositions(List<Integer> positions) {
		this.positions = positions;
	}

	/**
	 * Cell size is read once here, so every cell keeps the size computed at construction. listView
	 * must be the view showing this adapter, because refreshCell maps adapter positions to its
	 * children.
	 */
	public BookShelfGridAdapter(List<Book> books, Context context, BookShelfListener listener, AbsListView listView) {

		this.books = books;
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.listener = listener;
		this.context = context;
		cellWidth = AppUtils.getCellSize(this.context)[0];
		// Integer arithmetic truncates, e.g. a cell width of 200 gives 800 / 3 = 266 pixels of
		// height.
		cellHeight = cellWidth * 4/3;
		dbDao = new BookDao(context);

		userManager = new UserDbManager(this.context);
		user = userManager.getCurrentUser();

		this.listView = listView; // 获取 ListView 的引用
	}

	/**
	 * Only swaps the list reference; the grid does not redraw until the caller invokes
	 * notifyDataSetChanged.
	 */
	public void updateBooks(final List<Book> books, final boolean animate) {
		this.books = books; // Update your books data source here
	}


	/**
	 * How many items are in the data set represented by this Adapter.
	 *
	 * @return Count of items.
	 */
	@Override
	public int getCount() {
		return books.size();
	}

	/**
	 * Get the data item associated with the specified position in the data set.
	 *
	 * @param position
	 *            Position of the item whose data we want within the adapter's
	 *            data set.
	 * @return The data at the specified position.
	 */
	@Override
	public Object getItem(int position) {
		return books.get(position);
	}

	/**
	 * Get the row id associated with the specified position in the list.
	 *
	 * @param position
	 *            The position of the item within the adapter's data set whose
	 *            row id we want.
	 * @return The id of the item at the specified position.
	 */
	@Override
	public long getItemId(int position) {
		// The id is the position itself, so ids follow slots in the grid, not particular books.
		return position;
	}

	/**
	 * Get a View that displays the data at the specified position in the data
	 * set. You can either create a View manually or inflate it from an XML
	 * layout file. When the View is inflated, the parent View (GridView,
	 * ListView...) will apply layout parameters defined in the cell's root
	 * layout (grid_book_cell_1.xml).
	 *
	 * @param position
	 *            The position of the item within the adapter's data set of the
	 *            item whose view we want.
	 * @param convertView
	 *            The old view to reuse, if possible. Note: You should check
	 *            that this view is non-null and of an appropriate type before
	 *            using. If it is not possible to convert this view to display
	 *            the correct data, this method can create a new view.
	 * @param container
	 *            The parent that this view will eventually be attached to
	 * @return A View corresponding to the data at the specified position.
	 */
	@SuppressLint({ "ResourceAsColor", "InflateParams" })
	@Override
	public View getView(final int position, View convertView, ViewGroup container) {
		final BookViewHolder holder;
		// A recycled view without a holder tag is treated like a missing one and replaced by a
		// fresh inflation. All of the sizing below therefore runs once per inflated view, and
		// reused views keep the sizes set here.
		if (convertView == null || convertView.getTag() == null) {
			holder = new BookViewHolder();
			// Inflated without a parent, so the sizes the cell needs are assigned by hand in the
			// following steps.
			convertView = inflater.inflate(R.layout.grid_book_cell_1, null);
			convertView.setVisibility(View.VISIBLE);
			holder.cover = (ImageView) convertView.findViewById(R.id.imageV_book);
			holder.coverParent = (ViewGroup) convertView.findViewById(R.id.book_cover_parent);
			holder.title = (TextView) convertView.findViewById(R.id.tv_book_text);
			holder.statusLayout = (FrameLayout) convertView.findViewById(R.id.ll_btn_status);
			holder.progress = (RoundProgressBar) convertView.findViewById(R.id.progress);
			holder.bottomLayout = (LinearLayout) convertView.findViewById(R.id.linear_bottom);
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.cb_delete);
			holder.grayBackground = (ImageView) convertView.findViewById(R.id.gray_tran_bg);
			holder.outTimeLayout = (RelativeLayout) convertView.findViewById(R.id.rl_outtime);
			holder.outTimeIcon = (ImageView) convertView.findViewById(R.id.iv_outtime);
			holder.startButtons = (LinearLayout) convertView.findViewById(R.id.parent_btn_start);
			holder.stopButtons = (LinearLayout) convertView.findViewById(R.id.parent_btn_stop);
			holder.waitButtons = (LinearLayout) convertView.findViewById(R.id.parent_btn_wait);
			holder.doneIcon = (ImageView) convertView.findViewById(R.id.img_bookshelf_done);
			holder.progressLayout = (FrameLayout) convertView.findViewById(R.id.rl_progress);
			UiHelper.applyTextStyle((TextView) convertView.findViewById(R.id.tv_str_stop));
			UiHelper.applyTextStyle((TextView) convertView.findViewById(R.id.tv_str_start));
			UiHelper.applyTextStyle((TextView) convertView.findViewById(R.id.tv_str_wait));

			holder.progress.setVisibility(View.VISIBLE);

			// The status layer, the progress frame and the cover parent all get exactly cellWidth
			// by cellHeight so the overlays cover the image and nothing more.
			ViewGroup.LayoutParams lp = holder.statusLayout.getLayoutParams();
			lp.width = cellWidth;
			lp.height = cellHeight;
			lp = convertView.findViewById(R.id.rl_progress).getLayoutParams();
			lp.width = cellWidth;
			lp.height = cellHeight;
			if (holder.title != null) {
				lp = holder.title.getLayoutParams();
				lp.width = cellWidth;
			}
			lp = holder.coverParent.getLayoutParams();
			lp.width = cellWidth;
			lp.height = cellHeight;

			// 把bookshelf封面mask和过期mask与实际封面同步
			FrameLayout.LayoutParams bookshelfLp = (FrameLayout.LayoutParams) holder.grayBackground.getLayoutParams();
			FrameLayout.LayoutParams grayLp = (FrameLayout.LayoutParams) holder.outTimeLayout.getLayoutParams();
			RelativeLayout.LayoutParams outTimeIconLp = (RelativeLayout.LayoutParams) holder.outTimeIcon
					.getLayoutParams();
			bookshelfLp.width = grayLp.width = cellWidth;
			bookshelfLp.height = cellHeight;
			// The expired layer is 3 dp taller than the cover, and its icon is inset 6 dp in width
			// and 8 dp in height.
			grayLp.height = cellHeight + AppUtils.dpToPx(3, this.context);
			outTimeIconLp.width = cellWidth - AppUtils.dpToPx(6, this.context);
			outTimeIconLp.height = cellHeight - AppUtils.dpToPx(8, this.context);

			UiHelper.applyTextStyle(holder.title);
			Resources res = context.getResources();
			int topSpace = res.getDimensionPixelSize(R.dimen.store_book_cell_top_space);
			int leftSpace = res.getDimensionPixelSize(R.dimen.store_book_cell_left_space);
			// 缩略图显示的背景，包括试读标签
			View rl = convertView.findViewById(R.id.img_bookshelf_done_parent);
			if (rl != null) {
				ViewGroup.LayoutParams lL = rl.getLayoutParams();
				// The done-icon parent is widened by four left spaces and heightened by one top
				// space beyond the cover size.
				lL.width = leftSpace * 4 + cellWidth;
				lL.height = topSpace + cellHeight;
				rl.setLayoutParams(lL);
			}

			if (holder.bottomLayout != null) {
				int padding = 0;
				// Padding is applied equally on all four sides: 4 dp on tablets, 3 dp otherwise.
				if (AppUtils.isTablet(context)) {
					padding = AppUtils.dpToPx(4, context);
					holder.bottomLayout.setPadding(padding, padding, padding, padding);
				} else {
					padding = AppUtils.dpToPx(3, context);
					holder.bottomLayout.setPadding(padding, padding, padding, padding);
				}
				// 高度减去padding值，防止check box紧贴着加载层
				LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(cellWidth, cellHeight - padding + 1);
				param.gravity = Gravity.CENTER;
				holder.bottomLayout.setLayoutParams(param);
			}

			RelativeLayout.LayoutParams imgLp = (RelativeLayout.LayoutParams) holder.cover.getLayoutParams();
			imgLp.width = cellWidth;
			imgLp.height = cellHeight;

			// Setting the tag last is what lets the next bind of this view skip inflation and
			// reuse the holder.
			convertView.setTag(holder);

		} else {
			holder = (BookViewHolder) convertView.getTag();
		}

		// Every bind reloads the cover, sets the title and runs a BookDao lookup through
		// updateCellState, so the overlay always reflects the stored queue row.
		Book book = books.get(position);
		ImageLoader2.getInstance().displayImage(book.getImagePath(), holder.cover, ImageLoader2.ImageType.BOOK_COVER);

		holder.title.setText(book.getName());

		updateCellState(holder, book);

		// 长按进入编辑模式
		holder.grayBackground.setOnClickListener(createCoverClickListener(holder, position));

		holder.grayBackground.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				// Acts only when the book is not yet selected: it enters edit mode, adds the book,
				// redraws all cells so check boxes appear, and reports the position. Because the
				// book is already in selectedBooks when the redraw checks its box, the check-box
				// listener does not add it again. Returning true consumes the press, so no click
				// follows.
				if (!selectedBooks.contains(books.get(position))) {
					editMode = true;
					selectedBooks.add(books.get(position));
					notifyDataSetChanged();
					listener.onCellLongPress(null,position);

				}
				return true;
			}
		});

		// 3．下载管理相关事件
		setupCellActions(holder.cover, holder, position);
		setupCellActions(holder.statusLayout, holder, position);
		setupCellActions(holder.progress, holder, position);

		// Attached before the setChecked calls below, so those calls reach this book's listener
		// rather than one left from the view's previous position. CompoundButton calls it only
		// when the checked state actually changes.
		holder.checkBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					// The empty test runs before the add, so onSelectionChanged(true) fires only
					// for the first selected book.
					if (!selectedBooks.contains(book)) {
                        if(selectedBooks.isEmpty())
                            listener.onSelectionChanged(true); // 第一个被选中时
                        selectedBooks.add(book);
					}
				} else {
                    // Removing an absent book changes nothing, but the empty test still runs, so
                    // onSelectionChanged(false) can fire whenever an unchecking leaves no
                    // selection.
                    selectedBooks.remove(book);
                    if(selectedBooks.isEmpty())
                        listener.onSelectionChanged(false); // 全部取消选中时
				}
			}
		});

		// Outside edit mode the box is hidden but its checked state is left as it was.
		if (editMode) {
			holder.checkBox.setVisibility(View.VISIBLE);
			if (selectedBooks.contains(book)) {
				holder.checkBox.setChecked(true);
			} else {
				holder.checkBox.setChecked(false);
			}
		} else {
			holder.checkBox.setVisibility(View.GONE);
		}
		
		// performClick flips the check box, which runs the listener above and updates
		// selectedBooks.
		holder.outTimeLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(editMode)
					holder.checkBox.performClick();
				else
					listener.onBookOpen();
			}
		});
		holder.outTimeLayout.setOnLongClickListener(new OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				// Forwards the press to the mask so both views share the same edit-mode entry
				// logic.
				holder.grayBackground.performLongClick();
				return false;
			}
		});

		return convertView;
	}
	@Override
	public void notifyDataSetChanged() {
		// Refreshes the user first so expiry checks in the coming binds use the current account.
		user = userManager.getCurrentUser();
		super.notifyDataSetChanged();
	}
	private void setupCellActions(View view, final BookViewHolder holder, final int position) {
		if(holder != null)
			view.setOnClickListener(createCoverClickListener(holder, position));
		view.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {

				if (!selectedBooks.contains(books.get(position))) {
					editMode = true;
					selectedBooks.add(books.get(position));
					notifyDataSetChanged();
					listener.onCellLongPress(null,position);

				}
				return true;
			}
		});
	}

	// 非编辑模式下按下载状态处理点击
	private OnClickListener createCoverClickListener(final BookViewHolder holder, final int position) {
		// The handler reads the queue row at click time rather than using the state drawn at bind
		// time. When no row exists, a non-edit click does nothing after prepareDownload.
		return new OnClickListener() {

			public void onClick(View v) {
				if (editMode) {
					holder.checkBox.performClick();
				} else {
					AppUtils.prepareDownload(context);
					DownloadQueue dl = dbDao.getDownloadQueueByBookId(books.get(position).getId());
					if (dl != null)
						switch (dl.getState()) {
						// State 5 hides the status buttons, shows the mask, animates the cover and
						// reports the book through onBookClick.
						case 5: {
							Logger.error("chin", "下完成");
							hideStatusButtons(holder);
							holder.grayBackground.setVisibility(View.VISIBLE);
							AppUtils.animateCover(holder.cover);
							listener.onBookClick(books.get(position));
						}
							break;
						// States 2 and 6 share one path. With no network it only shows a toast. On
						// a mobile network the choice waits for a confirm dialog whose cancel
						// button does nothing. Otherwise the expiry check runs at once.
						case 2:
						case 6: {
							Logger.error("chin", "暂停");
							// The cast requires the adapter's context to be an Activity; any other
							// Context throws ClassCastException here.
							if (!AppUtils.isNetworkAvailable((Activity) context)) {
								ToastUtils.show(context.getApplicationContext(), "请检查网络！", 1000);
							} else if (AppUtils.isMobileNetwork(context.getApplicationContext())) {// 3G网络
								// show dialog
								UiHelper.showConfirmDialog(new OnClickListener() {

									@Override
									public void onClick(View v) {
										// Expiry is evaluated when the user confirms, not when the
										// dialog opens.
										if (AppUtils.isExpired(dbDao, books.get(position), user)) {
											listener.onBookOpen();
										} else {
											showStopState(holder, false);
											listener.onDownloadPaused(books.get(position), dl);
										}

									}
								}, new OnClickListener() {

									@Override
									public void onClick(View v) {

									}
								}, context);

							} else {
								if (AppUtils.isExpired(dbDao, books.get(position), user)) {
									listener.onBookOpen();
									holder.outTimeLayout.setVisibility(View.VISIBLE);
									hideStatusButtons(holder);
								} else {
									showStopState(holder, false);
									listener.onDownloadPaused(books.get(position), dl);

								}
							}
						}
							break;
						// State 4 reports onDownloadAction before checking expiry. The break
						// inside the expired branch leaves the switch, so start buttons appear
						// only when the book is not expired.
						case 4: {
							listener.onDownloadAction(books.get(position), dl);
							if (AppUtils.isExpired(dbDao, books.get(position), user)) {
								listener.onBookOpen();
								holder.outTimeLayout.setVisibility(View.VISIBLE);
								hideStatusButtons(holder);
								break;
							} else
								showStartState(holder, false);
						}
							break;
						// State 1 shows the start group, which is hidden again if the book is
						// expired, and then reports onDownloadAction.
						case 1: {
							Logger.error("chin", "下载中");
							showStartState(holder, AppUtils.isExpired(dbDao, books.get(position), user));
							listener.onDownloadAction(books.get(position), dl);
						}
							break;
						// Any other state, or a row whose state matches no case, is only logged.
						default:
							Logger.error("chin", "操作未被处理。");

						}
				}
			}
		};
	}

	/**
	 * Draws the overlay from the stored queue row. Type 12 shows the trial image and every other
	 * type a transparent drawable. With no row, the done icon is cleared and the progress frame,
	 * buttons and expired layer are all hidden.
	 */
	private void updateCellState(BookViewHolder holder, Book book) {
		int state;
		FrameLayout rl_progress = holder.progressLayout;
		RoundProgressBar progressbar = holder.progress;
		DownloadQueue dl = dbDao.getDownloadQueueByBookId(book.getId());
		if (dl != null) {
			ImageView trail_image = holder.doneIcon;
			if (dl.getType() == 12) {
				Resources res = context.getResources();

				@SuppressWarnings("deprecation")
				Drawable drawable = res.getDrawable(R.drawable.img_trial);
				trail_image.setImageDrawable(drawable);
			} else {
				Resources res = context.getResources();
				@SuppressWarnings("deprecation")
				Drawable drawable = res.getDrawable(android.R.color.transparent);
				trail_image.setImageDrawable(drawable);
			}
			state = dl.getState();
			// Integer division: a stored value of 735 gives 73 for the ring and the size text.
			int progress = dl.getCompletePercent() / 10;
			switch (state) {
			// State 5 hides the progress frame and every button; only the expired layer and icon
			// depend on isExpired.
			case 5: {
				rl_progress.setVisibility(View.GONE);
				hideStatusButtons(holder);
				if (AppUtils.isExpired(dbDao, book, user)) {
					holder.outTimeLayout.setVisibility(View.VISIBLE);
					holder.outTimeIcon.setVisibility(View.VISIBLE);
				}else {
					holder.outTimeLayout.setVisibility(View.GONE);
					holder.outTimeIcon.setVisibility(View.GONE);
				}
				break;
			}

			// Progress and size text are written before the expiry check, so they are current even
			// while hidden behind the expired layer.
			case 4: {
				progressbar.setProgress(progress);
				String totalSize = getSizeText(book, dl);
				updateProgressText(holder, progress, totalSize);

				if (AppUtils.isExpired(dbDao, book, user)) {
					holder.outTimeLayout.setVisibility(View.VISIBLE);
					holder.outTimeIcon.setVisibility(View.VISIBLE);
					rl_progress.setVisibility(View.GONE);
					progressbar.setVisibility(View.GONE);
					setProgressTextVisibility(holder, View.GONE);
				} else {
					showWaitState(holder, AppUtils.isExpired(dbDao, book, user));
					holder.outTimeLayout.setVisibility(View.GONE);
					holder.outTimeIcon.setVisibility(View.GONE);
					rl_progress.setVisibility(View.VISIBLE);
					progressbar.setVisibility(View.VISIBLE);
					setProgressTextVisibility(holder, View.VISIBLE);
				}
				break;
			}

			// States 2 and 6 render identically: the start group when not expired, the expired
			// layer otherwise.
			case 2: {
				progressbar.setProgress(progress);
				String totalSize = getSizeText(book, dl);
				updateProgressText(holder, progress, totalSize);

				if (AppUtils.isExpired(dbDao, book, user)) {
					holder.outTimeLayout.setVisibility(View.VISIBLE);
					holder.outTimeIcon.setVisibility(View.VISIBLE);
					rl_progress.setVisibility(View.GONE);
					progressbar.setVisibility(View.GONE);
					setProgressTextVisibility(holder, View.GONE);
				} else {
					showStartState(holder, AppUtils.isExpired(dbDao, book, user));
					holder.outTimeLayout.setVisibility(View.GONE);
					rl_progress.setVisibility(View.VISIBLE);
					progressbar.setVisibility(View.VISIBLE);
					setProgressTextVisibility(holder, View.VISIBLE);
				}
				break;
			}

			case 6: {
				progressbar.setProgress(progress);
				String totalSize = getSizeText(book, dl);
				updateProgressText(holder, progress, totalSize);

				if (AppUtils.isExpired(dbDao, book, user)) {
					holder.outTimeLayout.setVisibility(View.VISIBLE);
					holder.outTimeIcon.setVisibility(View.VISIBLE);
					rl_progress.setVisibility(View.GONE);
					progressbar.setVisibility(View.GONE);
					setProgressTextVisibility(holder, View.GONE);
				} else {
					showStartState(holder, AppUtils.isExpired(dbDao, book, user));
					holder.outTimeLayout.setVisibility(View.GONE);
					rl_progress.setVisibility(View.VISIBLE);
					progressbar.setVisibility(View.VISIBLE);
					setProgressTextVisibility(holder, View.VISIBLE);
				}
				break;
			}

			// Every state not listed above, state 1 included, shows the progress frame with the
			// stop group.
			default:
				rl_progress.setVisibility(View.VISIBLE);
				progressbar.setVisibility(View.VISIBLE);
				progressbar.setProgress(progress);
				String totalSize = getSizeText(book, dl);
				updateProgressText(holder, progress, totalSize);
				setProgressTextVisibility(holder, View.VISIBLE);
				holder.outTimeLayout.setVisibility(View.GONE);
				showStopState(holder, false);
				break;
			}
		} else {
			holder.doneIcon.setImageDrawable(null);
			rl_progress.setVisibility(View.GONE);
			hideStatusButtons(holder);
			holder.outTimeLayout.setVisibility(View.GONE);
			holder.outTimeIcon.setVisibility(View.GONE);
		}
	}

	/**
	 * Picks which size string to show from the queue type: 11 reads getFileSizeSd, 12 reads
	 * getFileSizeProbation, and any other type reads getTotalSize.
	 */
	private String getSizeText(Book book, DownloadQueue dl) {
		int dlType = dl.getType();

		String sizeString;
		// 根据下载类型返回对应部分的大小
		if (dlType == 11) {
			sizeString = book.getFileSizeSd();
		} else if (dlType == 12) {
			sizeString = book.getFileSizeProbation();
		} else {
			sizeString = book.getTotalSize();
		}
		return sizeString;
	}

	/**
	 * Each button group relies on child order: index 1 is the label and index 2 the size text.
	 * When timed out, the label is changed and the whole group is hidden.
	 */
	private void showStartState(BookViewHolder holder, boolean isTimeOut) {
		holder.stopButtons.setVisibility(View.GONE);
		holder.waitButtons.setVisibility(View.GONE);
		if (isTimeOut) {
			((TextView) holder.startButtons.getChildAt(1)).setText(R.string.out_time);
			holder.startButtons.setVisibility(View.GONE);
		} else {
			((TextView) holder.startButtons.getChildAt(1)).setText(R.string.str_start);
			holder.startButtons.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Float.parseFloat throws NumberFormatException for non-numeric text and NullPointerException
	 * for null, so the chosen size string must hold a number.
	 */
	private void updateProgressText(BookViewHolder holder, int progress, String totalSize) {
		float total = Float.parseFloat(totalSize);
		total = AppUtils.toDisplayFloat(total);

		// total goes to toDisplayFloat unscaled, while complete is multiplied by 1024 × 1024
		// first; for a total of 12 and progress 50, the value passed is 6 × 1048576 = 6291456.
		float complete = total * progress / 100f;
		complete = AppUtils.toDisplayFloat(complete * 1024 * 1024);

		// The same text goes to all three groups, so whichever group is visible shows it.
		String sizeText = complete + UNIT_SUFFIX + "/" + total + UNIT_SUFFIX;
		TextView tvViewStart = (TextView) holder.startButtons.getChildAt(2);
		TextView tvViewStop = (TextView) holder.stopButtons.getChildAt(2);
		TextView tvViewWait = (TextView) holder.waitButtons.getChildAt(2);
		tvViewStart.setText(sizeText);
		tvViewStop.setText(sizeText);
		tvViewWait.setText(sizeText);
		UiHelper.applyTextStyle(tvViewStart);
		UiHelper.applyTextStyle(tvViewStop);
		UiHelper.applyTextStyle(tvViewWait);
	}

	/**
	 * Only the size-text child at index 2 of each group changes; the groups themselves keep their
	 * visibility.
	 */
	private void setProgressTextVisibility(BookViewHolder holder, int visibility) {
		TextView tvViewStart = (TextView) holder.startButtons.getChildAt(2);
		TextView tvViewStop = (TextView) holder.stopButtons.getChildAt(2);
		TextView tvViewWait = (TextView) holder.waitButtons.getChildAt(2);
		tvViewStart.setVisibility(visibility);
		tvViewStop.setVisibility(visibility);
		tvViewWait.setVisibility(visibility);
	}

	/**
	 * Mirrors showStartState for the stop group.
	 */
	private void showStopState(BookViewHolder holder, boolean isTimeOut) {
		holder.startButtons.setVisibility(View.GONE);
		holder.waitButtons.setVisibility(View.GONE);
		if (isTimeOut) {
			((TextView) holder.stopButtons.getChildAt(1)).setText(R.string.out_time);
			holder.stopButtons.setVisibility(View.GONE);
		} else {
			((TextView) holder.stopButtons.getChildAt(1)).setText(R.string.str_stop);
			holder.stopButtons.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Unlike the start and stop variants, the wait group stays visible when timed out; only its
	 * label changes.
	 */
	private void showWaitState(BookViewHolder holder, boolean isTimeOut) {
		holder.startButtons.setVisibility(View.GONE);
		holder.stopButtons.setVisibility(View.GONE);
		holder.waitButtons.setVisibility(View.VISIBLE);
		if (isTimeOut) {
			((TextView) holder.waitButtons.getChildAt(1)).setText(R.string.out_time);
		} else {
			((TextView) holder.waitButtons.getChildAt(1)).setText(R.string.str_wait);
		}
	}

	/**
	 * Used wherever the cell should show no action: completed or expired books and books without a
	 * queue row.
	 */
	private void hideStatusButtons(BookViewHolder holder) {
		holder.startButtons.setVisibility(View.GONE);
		holder.stopButtons.setVisibility(View.GONE);
		holder.waitButtons.setVisibility(View.GONE);
	}

	// ViewHolder，持有cell内部视图的引用
	private class BookViewHolder {
		ImageView cover;
		TextView title;
		RoundProgressBar progress;
		FrameLayout statusLayout;
		ViewGroup coverParent;
		LinearLayout bottomLayout;
		ImageView grayBackground;
		CheckBox checkBox;
		RelativeLayout outTimeLayout;
		FrameLayout progressLayout;
		ImageView outTimeIcon;
		ImageView doneIcon;

		/**
		 * Three mutually exclusive button groups; the show methods make at most one of them
		 * visible.
		 */
		LinearLayout startButtons;
		LinearLayout stopButtons;
		LinearLayout waitButtons;
	}

	public void releaseBitmap() {
		if (bitmap != null) {
			bitmap.recycle();
			bitmap = null;
		}
	}

	/**
	 * Refresh the cell at the given position if it is currently visible.
	 */

	public void refreshCell(int pos2, Book book) {
		// Cells outside the visible range are skipped; they are drawn fresh from the database when
		// scrolled into view.
		int firstPos = listView.getFirstVisiblePosition();
		int lastPos = listView.getLastVisiblePosition();
		if (pos2 >= firstPos && pos2 <= lastPos) {
			// 避免多余更新，如当前在第1页，将另一个index为21的book删除，
			// 不需要调用这个方法。
			View view = listView.getChildAt(pos2 - firstPos);
			BookViewHolder bh = ((BookViewHolder) view.getTag());

			// Only the overlay is redrawn, from the given book; the cover image and title keep
			// what the last bind set.
			if (bh != null)
				updateCellState(bh, book);
		}
	}


	// 退出编辑模式时，需要清空已选中的书籍
    public void clearSelection() {
        // No redraw or selection callback happens here, so check boxes stay on screen until the
        // next notifyDataSetChanged.
        selectedBooks.clear();
        editMode = false;
    }

	public boolean isEditMode() {
		return editMode;
	}
	/**
	 * Leaves selectedBooks untouched; clearSelection is the method that also empties it.
	 */
	public void setEditMode(boolean editMode){
		this.editMode=editMode;
	}
	/**
	 * Returns the live list, so changes made by the caller affect what the adapter treats as
	 * selected.
	 */
	public List<Book> getSelectedBooks() {
		return selectedBooks;
	}

	/**
	 * Returns the same list object as the public books field.
	 */
	public List<Book> getBooks(){
		return books;
	}
}
