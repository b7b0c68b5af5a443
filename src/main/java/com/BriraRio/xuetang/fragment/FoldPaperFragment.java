/*
 * Abstract base for lesson list screens; its StudyMode comes from fragment arguments. onAttach
 * creates the lesson loader, the downloader and the book DAO. onResult asks the loader to load,
 * and the loader answers through onLoaded. That passes groups and children to the subclass's
 * showLessons and registers the download listener, or parks the call in pendingLoad for
 * onViewCreated to replay if no view exists yet. Subclasses supply row lookup, selection, mode UI
 * and state reset. The base uses these for per-row download and delete clicks, batch actions on
 * selected groups in background threads, and progress updates found by lesson id.
 */
package com.BriraRio.xuetang.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.BriraRio.R;
import com.BriraRio.dao.BookDao;
import com.BriraRio.dao.UserDbManager;
import com.BriraRio.data.Book;
import com.BriraRio.data.User;
import com.BriraRio.downloadmanager.DownloadController;
import com.book.utils.AnalyticsUtils;
import com.book.utils.AppUtils;
import com.book.utils.BookDownloadHelper;
import com.book.utils.ConfigPrefs;
import com.book.utils.ToastUtils;
import com.book.utils.UiHelper;
import com.BriraRio.xuetang.activity.MyRecordingActivity;
import com.BriraRio.xuetang.adapter.EditMode;
import com.BriraRio.xuetang.adapter.list.ItemActionListener;
import com.BriraRio.xuetang.adapter.listener.SelectionListener;
import com.BriraRio.xuetang.adapter.list.holder.DownloadViewHolder;
import com.BriraRio.xuetang.constants.CommonUtils;
import com.BriraRio.xuetang.constants.StudyMode;
import com.BriraRio.xuetang.data.Lesson;
import com.BriraRio.xuetang.lesson.BookDownloader;
import com.BriraRio.xuetang.lesson.LessonLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class FoldPaperFragment extends HomeworkActionFragment implements ItemActionListener, LessonLoader.LoadCallback {

	/**
	 * Public so subclasses can show it, hide it and set its text in showLessons and refresh.
	 */
	public TextView emptyView;
	private TextView bottomTextView;	// 课程页面底部文字提示
	private BookDao downloadManager;
	private LessonLoader lessonLoader;
	private BookDownloader lessonDownloader;
	private SelectionListener adapterCallback;
	private boolean loading;
	/**
	 * True only between onViewCreated and onDestroyView; onLoaded checks it to decide whether to
	 * render now or defer.
	 */
	private boolean viewCreated = false;
	/**
	 * Holds at most one deferred onLoaded; a newer result replaces an older unreplayed one.
	 */
	private Runnable pendingLoad;
	private EditMode mode = EditMode.NONE;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// getPageType throws when the arguments or the page key are missing, so they must be set
		// before attach.
		lessonDownloader = new BookDownloader(activity);
		lessonLoader = new LessonLoader(activity, getPageType());
		downloadManager = new BookDao(getActivity());
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		viewCreated = true;
		if (pendingLoad != null) {
			// pendingLoad is cleared before running, so the replayed onLoaded, which now sees
			// viewCreated true, renders once and is not replayed again.
			Runnable r = pendingLoad;
			pendingLoad = null;
			r.run();
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		viewCreated = false;
	}

	@Override
	public void setupViews(View view) {
		emptyView = (TextView) view.findViewById(R.id.xtnoanylessonTextView);
		bottomTextView = (TextView) view.findViewById(R.id.xtfoldpaperBottomTextView);
		// The null check lets layouts without this view skip the hint; it is shown only on READING
		// pages.
		if (bottomTextView != null) {
			bottomTextView.setVisibility((getPageType() == StudyMode.READING) ? View.VISIBLE : View.GONE);
			bottomTextView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AppUtils.hideKeyboard(v.getContext());
					AnalyticsUtils.trackEvent(getActivity(), "课程·朗读子模块", "【我的录音】点击");
					startActivity(new Intent(getActivity(), MyRecordingActivity.class));
				}
			});
		}
	}

	public void setAdapterCallback(SelectionListener l) {
		adapterCallback = l;
	}

	/**
	 * Forwards the current selection count to whoever registered through setAdapterCallback.
	 */
	public void refreshGroup(int count) {
		if (adapterCallback != null) {
			adapterCallback.onSelectionChanged(count);
		}
	}

	//批量删除选中的课程
	public void getCallback(){
		UiHelper.showDefaultLoading(getActivity());
		// Each selected id is a group index. On ACCUMULATE pages it indexes the flat lesson list;
		// otherwise every child of that group is deleted.
		final List<Integer> selectedIds = getSelectedIds();
		if (selectedIds != null) {
			// Deletion runs off the UI thread, and the loading indicator is dismissed through
			// dismissLoadingOnMain when the loop ends.
			new Thread(new Runnable() {
				@Override
				public void run() {
					for (int id : selectedIds) {
						if (getPageType() == StudyMode.ACCUMULATE) {
							View view = findChildView(id, -1);
							deleteItem(view, lessonLoader.getLessons().get(id));
						} else {
							List<Lesson> children = lessonLoader.getLessonGroups().get(id);
							for (int i = 0; i < children.size(); i++) {
								View view = findChildView(id, i);
								deleteItem(view, children.get(i));
							}
						}
					}
					UiHelper.dismissLoadingOnMain();
				}
				
				// A visible row's holder is passed along so its buttons can be updated; an
				// off-screen row passes a null holder.
				private void deleteItem(View view, Lesson lesson) {
					if (view != null) {
						DownloadViewHolder holder = (DownloadViewHolder) view.getTag();
						deleteLesson(lesson, holder);
					} else {
						deleteLesson(lesson, null);
					}
				}
			}).start();
		}
	}
	
	//批量下载选中的课程
	public void getAttachedFragments() {
		// Batch download stops with a toast when there is no network, before any thread starts.
		if (!AppUtils.isNetworkAvailable(getActivity())) {
			ToastUtils.showToast(getActivity(), R.string.net_error);
			return;
		}
		
		final List<Integer> selectedIds = getSelectedIds();
		new Thread(new Runnable() {
			@Override
			public void run() {
				
				//提示当前在使用下载流量
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (AppUtils.isWifiConnected(getActivity()) && ConfigPrefs.isWifiButtonOn(getActivity())) {
							UiHelper.showConfirmDialog(null, null, getActivity());
						}
					}
				});
				for (int id : selectedIds) {
					if (getPageType() == StudyMode.ACCUMULATE) {
						View view = findChildView(id, -1);
						startDownloadItem(view, lessonLoader.getLessons().get(id));
					} else {
						List<Lesson> children = lessonLoader.getLessonGroups().get(id);
						for (int i = 0; i < children.size(); i++) {
							View view = findChildView(id, i);
							startDownloadItem(view, children.get(i));
						}
					}
				}
			}
			
			private void startDownloadItem(View view, Lesson lesson) {
				if (view != null) {
					DownloadViewHolder holder = (DownloadViewHolder) view.getTag();
					lessonDownloader.startDownload(lesson, holder, false);
				} else {
					lessonDownloader.startDownload(lesson, null, false);
				}
				try {
					// Starts are spaced 150 ms apart; four selected lessons add at least 600 ms of
					// sleep to the loop.
					Thread.sleep(150);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	protected abstract void onModeChanged(EditMode mode);

	protected abstract View findChildView(int groupPosition, int childPosition);
	
	protected abstract List<Integer> getSelectedIds();

	protected abstract void notifyDataChanged();

	//控制是否显示复选框，改变UI
	public void setMode(EditMode mode) {
		// The mode is stored first so that getFragmentManagerCompat already reflects it while the
		// subclass updates its adapters.
		this.mode = mode;
		onModeChanged(mode);
	}

	protected abstract void showLessons(List<Lesson> groups, List<List<Lesson>> children, int errno, String errmsg);

	/**
	 * Serves as the edit-mode test: true for any mode other than NONE.
	 */
	public boolean getFragmentManagerCompat() {
		return mode != EditMode.NONE;
	}

	@Override
	public void onResult(boolean loading, String message) {
		this.loading = loading;
		// The loading flag and message go to the loader, whose results come back through onLoaded.
		lessonLoader.load(this, this.loading, message);
	}

	@Override
	public void onLoaded(final List<Lesson> groups, final List<List<Lesson>> children, final int errno, final String errmsg) {
		if (viewCreated) {
			showLessons(groups, children, errno, errmsg);
			// READING pages pass null in place of downloadListener.
			lessonDownloader.addListener(getPageType() == StudyMode.READING ? null : downloadListener);
		} else {
			pendingLoad = new Runnable() {
				@Override
				public void run() {
					onLoaded(groups, children, errno, errmsg);
				}
			};
		}
	}

	/**
	 * Reads the mode afresh from the arguments on every call and throws IllegalArgumentException
	 * when the bundle or the key is missing.
	 */
	protected StudyMode getPageType() {
		Bundle args = getArguments();
		if (args== null) {
			throw new IllegalArgumentException("必须setArguments给FoldPaperFragment！！！");
		}
		StudyMode type = (StudyMode) args.getSerializable("xt_intent_learning_page_id");
		if (type == null) {
			throw new IllegalArgumentException("必须传递XtIntent.LEARNING_PAGE_ID给FoldPaperFragment！！！");
		}
		return type;
	}

	/**
	 * Maps a lesson id back to its row. On ACCUMULATE pages it scans the flat list and ends at -1
	 * when no lesson matches. Otherwise it scans every group. Example: if group 1 holds ids 7 and
	 * 9, id 9 stops the inner loop at j = 1 and gives (1, 1).
	 */
	private View findItemView(int id) {
		int groupPosition = -1;
		int childPosition = -1;
		if (getPageType() == StudyMode.ACCUMULATE) {
			for (groupPosition = 0; groupPosition < lessonLoader.getLessons().size(); groupPosition++) {
				if (lessonLoader.getLessons().get(groupPosition).getId() == id) {
					break;
				}
			}
			if (groupPosition == lessonLoader.getLessons().size()) {
				groupPosition = -1;
			}
		} else {
			List<Lesson> children;
			int j;
			for (int i = 0; i < lessonLoader.getLessonGroups().size(); i++) {
				children = lessonLoader.getLessonGroups().get(i);
				for (j = 0; children != null && j < children.size(); j++) {
					if (children.get(j).getId() == id) {
						groupPosition = i;
						break;
					}
				}
				// j below the size means the inner loop broke on a match, so only a found lesson
				// sets childPosition.
				if (children != null && j < children.size()) {
					childPosition = j;
				}
			}
		}
		// When neither index was found no lookup is made and null is returned.
		return (groupPosition == -1 && childPosition == -1) ? null : findChildView(groupPosition, childPosition);
	}

	/**
	 * Progress and completion update only rows that findItemView can resolve to a visible view;
	 * other rows get no update.
	 */
	private DownloadController.DownloadCallback downloadListener = new DownloadController.DownloadCallback() {
		@Override
		public void onProgress(int id, int progress) {
			View view = findItemView(id);
			if (view != null) {
				DownloadViewHolder holder = (DownloadViewHolder) view.getTag();
				if (holder.downloadButton != null) {
					holder.downloadButton.setProgress(progress);
				}
			}
		}
		
		@Override
		public void onFailure(int id, int errno) {
			
		}

		@Override
		public void onComplete(int id) {
			View view = findItemView(id);
			if (view != null) {
				DownloadViewHolder holder = (DownloadViewHolder) view.getTag();
				if (holder.downloadButton != null) {
					holder.downloadButton.showComplete();
				}
			}
		}
	};

	//  各个不同的孩子，对下载按钮的处理
	@Override
	public void onDownloadClick(DownloadViewHolder holder, int groupPosition, int childPosition) 
	{
		AppUtils.hideKeyboard(getActivity());

		if (!AppUtils.isNetworkAvailable(getActivity())) {
			ToastUtils.showToast(getActivity(), R.string.net_error);
			return;
		}

		holder.downloadButton.setEnabled(false);
		Lesson lesson;
		// A childPosition of -1 addresses the flat lesson list; otherwise the child within its
		// group.
		if (childPosition == -1) {
			lesson = lessonLoader.getLessons().get(groupPosition);
		} else {
			lesson = lessonLoader.getLessonGroups().get(groupPosition).get(childPosition);
		}
		if (lesson == null || lesson.getSeries() == null) {
			ToastUtils.showToast(getActivity(), "下载失败，请稍后再试");
			return;
		}
		// A completed button opens the book. A paused or downloading button goes to pauseDownload.
		// Any other state starts the download.
		if (holder.downloadButton.isCompleted()) {
			Map<String, String> params = new HashMap<String, String> ();
			params.put("课程名称", lesson.getName());
			AnalyticsUtils.trackEvent(getActivity(), "课程·" + CommonUtils.getSortModeName(getPageType()) + "子模块", "打开课程", params);
			User user = new UserDbManager(getActivity()).getCurrentUser();
			BookDownloadHelper.openBook(getActivity(), downloadManager.getBookWithSeries(lesson.getId()), downloadManager, user);
		} else {
			if (holder.downloadButton.isPaused() || holder.downloadButton.isDownloading()) {
				lessonDownloader.pauseDownload(lesson, holder);
			} else {
				lessonDownloader.startDownload(lesson, holder, true);
			}
		}
		holder.downloadButton.setEnabled(true);
	}

	@Override
	public void onDeleteClick(DownloadViewHolder holder, int groupPosition, int childPosition) {
		AppUtils.hideKeyboard(getActivity());
		holder.deleteButton.setEnabled(false);
		Lesson lesson;
		if (childPosition == -1) {
			lesson = lessonLoader.getLessons().get(groupPosition);
		} else {
			lesson = lessonLoader.getLessonGroups().get(groupPosition).get(childPosition);
		}
		deleteLesson(lesson, holder);

		holder.deleteButton.setEnabled(true);
	}

	/**
	 * Records an analytics event and removes the download; holder may be null when the row is not
	 * on screen.
	 */
	private void deleteLesson(Book lesson, DownloadViewHolder holder) {
		Map<String, String> params = new HashMap<String, String> ();
		params.put("课程名称", lesson.getName());
		AnalyticsUtils.trackEvent(getActivity(), "课程·" + CommonUtils.getSortModeName(getPageType()) + "子模块", "删除课程", params);
		lessonDownloader.removeDownload(lesson, holder);
	}

	/**
	 * Clears the loader's cached lessons, then lets the subclass reset its view state.
	 */
	public void refresh() {
		lessonLoader.clear();
		resetState();
	}

	protected abstract void resetState();

}
