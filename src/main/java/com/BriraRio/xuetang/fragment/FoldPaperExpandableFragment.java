/*
 * Shows lessons as an expandable list of groups and their children, on top of the shared
 * fold-paper base. A group tap does one of two things. In edit mode it toggles the group's
 * selection and consumes the click. Otherwise it records an analytics event and lets the list
 * expand or collapse. Expand and collapse listeners keep expandedGroups in step, and an
 * idle-scroll listener saves the first visible position and its pixel offset. Each showLessons
 * call rebinds the data, re-expands the recorded groups and restores that scroll position, so a
 * reload keeps the view as it was.
 */
package com.BriraRio.xuetang.fragment;

import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListView;

import com.BriraRio.R;
import com.book.utils.AnalyticsUtils;
import com.book.utils.AppUtils;
import com.BriraRio.xuetang.adapter.EditMode;
import com.BriraRio.xuetang.adapter.list.LessonExpandableAdapter;
import com.BriraRio.xuetang.constants.CommonUtils;
import com.BriraRio.xuetang.constants.StudyMode;
import com.BriraRio.xuetang.data.Lesson;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FoldPaperExpandableFragment extends FoldPaperFragment {

	private ExpandableListView expandableListView;
	private LessonExpandableAdapter groupAdapter;
	private List<Lesson> lessons;
	/**
	 * Key and value are both the group position, so valueAt(i) gives a group to re-expand and
	 * delete(groupPosition) removes it by key.
	 */
	private SparseIntArray expandedGroups = new SparseIntArray();
	/**
	 * Captured only when scrolling goes idle, then replayed at the end of showLessons.
	 */
	private int savedPosition;
	private int savedOffset;
	

	@Override
	public View inflateView(LayoutInflater inflater, ViewGroup container) {
		return LayoutInflater.from(getActivity()).inflate(R.layout.xt_fragment_fold_paper, container, false);
	}

	@Override
	public void bindViews(View view) {
		expandableListView = (ExpandableListView) view.findViewById(R.id.xtfoldpaperExpandablelListView);
	}

	@Override
	public void setupViews(View view) {
		super.setupViews(view);
		expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View view,
					int groupPosition, long id) {

				// Returning false hands the tap to ExpandableListView's default expand or
				// collapse, with no analytics and no selection.
				if (getPageType() == StudyMode.ACCUMULATE && !getFragmentManagerCompat()) {
					return false;
				}

				AppUtils.hideKeyboard(view.getContext());
				if (!getFragmentManagerCompat()) {
					Map<String, String> params = new HashMap<String, String>();
					String name = lessons.get(groupPosition).getName();

					// The direction is decided before the tap takes effect. Example: with groups 0
					// and 3 expanded, tapping group 3 finds it here and reports "-收起".
					boolean expand = true;
					for (int i = 0; i < expandedGroups.size(); i++) {
						if (expandedGroups.valueAt(i) == groupPosition) {
							expand = false;
						}
					}

					// When the lesson name is empty, the label falls back to "第N单元" built from the
					// lesson index.
					params.put("单元名称-展开/收起", ((TextUtils.isEmpty (name) ? "第"+lessons.get(groupPosition).getIndex() + "单元" : name))
							+ (expand ? "-展开" : "-收起"));
					AnalyticsUtils.trackEvent(getActivity(), "课程·" + CommonUtils.getSortModeName(getPageType ()) +
							"子模块", "单元列表点击", params);
				}

				// In edit mode the tap flips selection and reports the new count through
				// refreshGroup. Returning true consumes it so the group neither expands nor
				// collapses.
				if (getFragmentManagerCompat()) {
					groupAdapter.setItemSelected(view, groupPosition, !groupAdapter.isItemSelected(groupPosition));
					refreshGroup(groupAdapter.getSelectedPositions().size());
					return true;
				}
				return false;
			}
		});
		expandableListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == SCROLL_STATE_IDLE) {
					savedPosition = view.getFirstVisiblePosition();
					// The offset is the top of the first visible child, or 0 when no rows are laid
					// out; setSelectionFromTop uses it to restore the exact pixel position.
					savedOffset = view.getChildCount() > 0 ? view.getChildAt(0).getTop() : 0;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}
		});
		expandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
			@Override
			public void onGroupExpand(int groupPosition) {
				expandedGroups.append(groupPosition, groupPosition);
			}
		});
		expandableListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
			@Override
			public void onGroupCollapse(int groupPosition) {
				expandedGroups.delete(groupPosition);
			}
		});
		expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				return false;
			}
		});
		// The flags tell the adapter whether this page is ACCUMULATE or READING.
		groupAdapter = new LessonExpandableAdapter(getActivity(), this, getPageType() == StudyMode.ACCUMULATE, getPageType() == StudyMode.READING);
	}

	@Override
	protected void onModeChanged(EditMode mode) {
		groupAdapter.setMode(mode);
	}

	@Override
	public void showLessons(List<Lesson> groups, List<List<Lesson>> children, int errno, String errmsg) {
		lessons = groups;
		groupAdapter.setData(lessons, children);
		// Only the first load attaches the adapter; later loads reuse the same instance and just
		// notify it.
		if (expandableListView.getExpandableListAdapter() != null) {
			groupAdapter.notifyDataSetChanged();
		} else {
			expandableListView.setAdapter(groupAdapter);
		}

		//  错误信息
		if ((errno == 0) || (errno == -2)) {
			if (groupAdapter.getGroupCount() <= 0) {
				emptyView.setVisibility(View.VISIBLE);
			} else {
				emptyView.setVisibility(View.GONE);
			}
			// A non-empty errmsg replaces the empty-view text; refresh puts the default string
			// back.
			if (!TextUtils.isEmpty (errmsg)) {
				emptyView.setText(errmsg);
			}
		} else {
			emptyView.setVisibility(View.GONE);
		}
		// Groups are re-expanded before restoring scroll, because expansion changes the flat
		// positions that savedPosition refers to.
		for (int i = 0; i < expandedGroups.size(); i++) {
			expandableListView.expandGroup(expandedGroups.valueAt(i));
		}
		expandableListView.setSelectionFromTop(savedPosition, savedOffset);
	}

	@Override
	protected View findChildView(int groupPosition, int childPosition) {
		View view = null;
		int firstPosition = expandableListView.getFirstVisiblePosition();
		// A childPosition of -1 asks for the group row, returned only when its index lies inside
		// the visible range.
		if (childPosition == -1) {
			int groupLastPosition = expandableListView.getLastVisiblePosition();
			if (groupPosition >= firstPosition && groupPosition <= groupLastPosition) {
				view = expandableListView.getChildAt(groupPosition - firstPosition);
			}
		} else {
			try {
				// The group and child are packed, converted to a flat list position, then made
				// relative to the first visible row. getChildAt yields null for a row that is off
				// screen.
				long packedPosition = ExpandableListView.getPackedPositionForChild(groupPosition, childPosition);
				int position = expandableListView.getFlatListPosition(packedPosition);
				if (expandableListView.isGroupExpanded(groupPosition)) {
					view = expandableListView.getChildAt(position - firstPosition);
				}
			} catch (NullPointerException e) {

			}
		}
		return view;
	}

	@Override
	protected List<Integer> getSelectedIds() {
		// Selected positions are group indices, which the base batch delete and download treat as
		// ids.
		return groupAdapter.getSelectedPositions();
	}

	@Override
	protected void notifyDataChanged() {
		groupAdapter.notifyDataSetChanged();
	}

	@Override
	public String getPageName() {
		return null;
	}

	@Override
	protected void resetState() {
		// Clears the recorded expansions and the saved offset, so the next showLessons expands
		// nothing.
		if (expandedGroups != null) {
			expandedGroups.clear();
		}
		savedOffset = 0;
	}

	@Override
	public void refresh() {
		// The default empty text is restored before the base clears the loader, since an earlier
		// errmsg may have replaced it.
		emptyView.setText(getActivity().getResources().getString(R.string.xt_not_available_any_lesson));
		super.refresh();
	}
}
