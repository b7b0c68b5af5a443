/*
 * Shows lessons in two panes: a list of groups and a list of the selected group's children.
 * Outside edit mode, a group tap selects that group, rebinds the child list to it and resets the
 * child pane's saved scroll. In edit mode it toggles the group's selection instead. Both panes
 * save their scroll position when idle into two-element arrays, and showLessons restores them
 * after rebinding. Row lookup covers only visible rows, and child rows only within the selected
 * group.
 */
package com.BriraRio.xuetang.fragment;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.BriraRio.R;
import com.book.utils.AnalyticsUtils;
import com.book.utils.AppUtils;
import com.BriraRio.xuetang.adapter.EditMode;
import com.BriraRio.xuetang.adapter.list.LessonChildAdapter;
import com.BriraRio.xuetang.adapter.list.LessonGroupAdapter;
import com.BriraRio.xuetang.constants.CommonUtils;
import com.BriraRio.xuetang.constants.StudyMode;
import com.BriraRio.xuetang.data.Lesson;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FoldPaperPadFragment extends FoldPaperFragment {

	private ListView groupListView;
	private ListView childListView;
	private LessonGroupAdapter groupAdapter;
	private LessonChildAdapter childAdapter;
	/**
	 * Index of the group whose children fill the right pane; 0 at start and after resetState.
	 */
	private int selectedGroup;
	private List<Lesson> lessons;
	/**
	 * Slot 0 holds the group list and slot 1 the child list, for both positions and offsets.
	 */
	private int[] scrollPositions = new int[2];
	private int[] scrollOffsets = new int[2];

	@Override
	public View inflateView(LayoutInflater inflater, ViewGroup container) {
		return LayoutInflater.from(getActivity()).inflate(R.layout.xt_fragment_fold_paper_pad, container, false);
	}

	@Override
	public void bindViews(View view) {
		groupListView = (ListView) view.findViewById(R.id.xtfoldpagerpadGroupListView);
		childListView = (ListView) view.findViewById(R.id.xtfoldpagerpadChildListView);
	}

	@Override
	public void setupViews(View view) {
		super.setupViews(view);
		// ACCUMULATE pages inset the group list by 120 px on each side and give the child list a
		// weight of 0.
		if (getPageType() == StudyMode.ACCUMULATE) {
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) groupListView.getLayoutParams();
			params.leftMargin = 120;
			params.rightMargin = 120;
			params = (LinearLayout.LayoutParams) childListView.getLayoutParams();
			params.weight = 0;
		}
		groupListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(final AdapterView<?> parent, View view, final int position, final long id) {
				if (getPageType() == StudyMode.ACCUMULATE && !getFragmentManagerCompat()) {
					return;
				}

				AppUtils.hideKeyboard(view.getContext());
				// Analytics fire only outside edit mode and only when the tapped group differs
				// from the current one.
				if (!getFragmentManagerCompat() && selectedGroup != position) {
					Map<String, String> params1 = new HashMap<String, String>();
					String name = lessons.get(position).getName();
					params1.put("单元名", TextUtils.isEmpty (name) ? "第"+ lessons.get(position).getIndex() + "单元" : name);
					AnalyticsUtils.trackEvent(getActivity(), "课程·" + CommonUtils.getSortModeName(getPageType ()) +
							"子模块", "单元列表点击", params1);
				}

				if (getFragmentManagerCompat()) {
					groupAdapter.setItemSelected(view, position, !groupAdapter.isItemSelected(position));
					refreshGroup(groupAdapter.getSelectedPositions().size());
				} else {
					// Rebinding the child list to the new group starts it from the top, so its
					// saved scroll is zeroed to match before the selection is stored.
					groupAdapter.handleItemClick(parent, view, position, id);
					childAdapter.setSelectedGroup(position);
					childListView.setAdapter(childAdapter);
					saveScroll(1, 0, 0);
					selectedGroup = position;
				}
			}
		});
		
		groupListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == SCROLL_STATE_IDLE) {
					// Offset is the top of the first visible child, or 0 when none is laid out.
					saveScroll(0, view.getFirstVisiblePosition(), view.getChildCount() > 0 ? view.getChildAt(0).getTop() : 0);
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}
		});
		
		childListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == SCROLL_STATE_IDLE) {
					saveScroll(1, view.getFirstVisiblePosition(), view.getChildCount() > 0 ? view.getChildAt(0).getTop() : 0);
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}
		});
		
		groupAdapter = new LessonGroupAdapter(getActivity(), this, getPageType() == StudyMode.ACCUMULATE);
		childAdapter = new LessonChildAdapter(getActivity(), 0, this, getPageType() == StudyMode.READING);
	}
	
	/**
	 * id must be 0 for the group list or 1 for the child list; any other value is out of bounds.
	 */
	private void saveScroll(int id, int position, int top) {
		scrollPositions[id] = position;
		scrollOffsets[id] = top;
	}

	@Override
	protected void onModeChanged(EditMode mode) {
		groupAdapter.setMode(mode);
		childAdapter.setMode(mode);
	}

	@Override
	public void showLessons(List<Lesson> groups, List<List<Lesson>> children, int errno, String errmsg) {
		lessons = groups;
		groupAdapter.setData(lessons, children);
		childAdapter.setData(children);
		// The selected group and both scroll positions are reapplied on each reload, so the panes
		// look as they did before.
		groupAdapter.setSelectedPosition(selectedGroup);
		groupListView.setSelectionFromTop(scrollPositions[0], scrollOffsets[0]);
		if (groupListView.getAdapter() != null) {
			groupAdapter.notifyDataSetChanged();
		} else {
			groupListView.setAdapter(groupAdapter);
		}
		childAdapter.setSelectedGroup(selectedGroup);
		childListView.setSelectionFromTop(scrollPositions[1], scrollOffsets[1]);
		if (childListView.getAdapter() != null) {
			childAdapter.notifyDataSetChanged();
		} else {
			childListView.setAdapter(childAdapter);
		}
		//  错误信息
		if ((errno == 0) || (errno == -2)) {
			// The empty view shows only when both the group list and the children list are empty.
			if ((groups.size() == 0) && (children.size() == 0)) {
				emptyView.setVisibility(View.VISIBLE);
			} else {
				emptyView.setVisibility(View.GONE);
			}
			if (!TextUtils.isEmpty (errmsg)) {
				emptyView.setText(errmsg);
			}
		} else {
			emptyView.setVisibility(View.GONE);
		}
	}

	@Override
	protected View findChildView(int groupPosition, int childPosition) {
		View view = null;
		// Child rows exist only for the selected group, so a child of any other group returns
		// null. Example: with rows 3 to 8 visible, position 5 maps to getChildAt(2).
		if (childPosition == -1 || groupPosition == selectedGroup) {
			ListView listView = (childPosition == -1) ? groupListView : childListView;
			int pos = (childPosition == -1) ? groupPosition : childPosition;
			int first = listView.getFirstVisiblePosition();
			int last = listView.getLastVisiblePosition();
			if ((pos >= first && pos <= last)) {
				view = listView.getChildAt(pos - first);
			}
		}
		return view;
	}

	@Override
	protected List<Integer> getSelectedIds() {
		// Selection lives on the group adapter, so batch actions act on whole groups.
		return groupAdapter.getSelectedPositions();
	}

	@Override
	protected void notifyDataChanged() {
		groupAdapter.notifyDataSetChanged();
		childAdapter.notifyDataSetChanged();
	}

	@Override
	public void refresh() {
		// The default empty text is restored before the base clears the loader, undoing any errmsg
		// shown earlier.
		emptyView.setText(getActivity().getResources().getString(R.string.xt_not_available_any_lesson));
		super.refresh();
	}

	@Override
	protected void resetState() {
		// Returns to the first group and zeroes both panes' saved scroll.
		selectedGroup = 0;
		saveScroll(0, 0, 0);
		saveScroll(1, 0, 0);
	}

	@Override
	public String getPageName() {
		return null;
	}
}
