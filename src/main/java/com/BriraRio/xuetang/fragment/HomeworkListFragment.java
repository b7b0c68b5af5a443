/*
 * Lists one student's homework and lets the user open the entries that are finished. setupViews
 * reads the student from the fragment arguments and asks RequestManager to fill the shared
 * homeworks list. It attaches HomeworkAdapter only when that request reports status 0. While
 * drawing rows, the adapter records each unfinished row in unfinishedPositions, and the item click
 * handler ignores those rows. Any other row opens HomeworkSubmitFragment, in place on a tablet or
 * inside HomeworkResponseActivity on a phone.
 */
package com.BriraRio.xuetang.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.BriraRio.R;
import com.BriraRio.callback.BaseRequest.ResultCallback;
import com.book.utils.AppUtils;
import com.BriraRio.xuetang.activity.HomeworkResponseActivity;
import com.BriraRio.xuetang.api.RequestManager;
import com.BriraRio.xuetang.data.StudentHomeWork;
import com.BriraRio.xuetang.data.StudentInfo;

import java.util.ArrayList;
import java.util.List;

public class HomeworkListFragment extends SplitScreenFragment {

	private ListView homeworkList;

	private RequestManager dataRequest;
	private StudentInfo student;
	/**
	 * Filled in place by loadHomeworks. The adapter and the click handler both index into it by
	 * row position, so a row position is also the index of its homework.
	 */
	private List<StudentHomeWork> homeworks;
	/**
	 * Holds the positions of rows drawn as unfinished. A row appears here only after getView has
	 * rendered it.
	 */
	private List<Integer> unfinishedPositions;

	@Override
	public View inflateView(LayoutInflater inflater, ViewGroup container) {
		return inflater.inflate(
				R.layout.xt_fragment_teacher_student_homework_list, container,
				false);
	}

	@Override
	public void bindViews(View view) {
		homeworkList = (ListView) view.findViewById(R.id.lv_student_homework);
	}

	@Override
	public void setupViews(View view) {
		unfinishedPositions = new ArrayList<Integer>();
		// The arguments must hold a StudentInfo under this key, because its id, class id and name
		// are all read below.
		student = (StudentInfo) getArguments().getSerializable("xt_intent_student_info");
		if (AppUtils.isTablet(getActivity()) && getXtActionBar() != null)
			getXtActionBar().setTitle(student.getName() + "的作业");
		
		dataRequest = new RequestManager(getActivity(), this);

		homeworks = new ArrayList<StudentHomeWork>();

		try {
			dataRequest.loadHomeworks(homeworks,
					student.getStudent_id(), student.getClass_id() +"",
					new ResultCallback() {

						@Override
						public void onResult(int statusCode, String message) {
							// The adapter is set only on status 0. On any other status, or if
							// loadHomeworks throws, the list gets no adapter and shows nothing.
							if (statusCode == 0) {
								homeworkList.setAdapter(new HomeworkAdapter());
							}
						}
					});
		} catch (Exception e) {
			// 捕获异常
		}

		homeworkList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A row not recorded as unfinished opens its details. Redrawing a row can add its
				// position again, but contains only tests for presence, so repeats change nothing.
				if(!unfinishedPositions.contains(position)){
					Bundle bundle = new Bundle();
					bundle.putInt("xt_intent_student_id", student.getStudent_id());
					bundle.putString("xt_intent_student_name", student.getName());
					bundle.putInt("xt_intent_class_id", student.getClass_id());
					bundle.putInt("xt_intent_homeworks_id", homeworks.get(position).getHomework_id());
					bundle.putString("xt_intent_title", student.getName() + "的作业");
					// This flag is always true here, because only rows not marked unfinished reach
					// this point.
					bundle.putBoolean("xt_intent_homework_complete", true);
					
					if (AppUtils.isTablet(view.getContext())) {
						getCallback().replaceFragment(HomeworkSubmitFragment.class.getName(), bundle);
					} else {
						Intent toDetailIntent = new Intent (view.getContext(), HomeworkResponseActivity.class);
						toDetailIntent.putExtra("fragment_name", HomeworkSubmitFragment.class.getName());
						toDetailIntent.putExtras(bundle);
						view.getContext().startActivity(toDetailIntent);
					}
				}
			}
		});
	}

	@Override
	public String getPageName() {
		return null;
	}

	class ViewHolder {
		private TextView titleView;
		private TextView statusView;
	}

	class HomeworkAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return homeworks.isEmpty() ? 0 : homeworks.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the homework at that position.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = getActivity().getLayoutInflater().inflate(
						R.layout.xt_fragment_teacher_student_homework_item,
						null);
				viewHolder.titleView = (TextView) convertView
						.findViewById(R.id.tv_homework_name);
				viewHolder.statusView = (TextView) convertView
						.findViewById(R.id.tv_isfinish);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.titleView.setText(homeworks.get(position).getTitle());
			// A homework counts as finished only when its finished homework id is greater than
			// zero. Zero or a negative id falls to the unfinished branch.
			if (homeworks.get(position).getFinished_homework_id() > 0) {
				viewHolder.statusView.setText("已完成");
				viewHolder.statusView.setTextColor(Color
						.parseColor("#000000"));
			} else {
				// The position is recorded during drawing so that the click handler can block this
				// row.
				unfinishedPositions.add(position);
				viewHolder.statusView.setText("未完成");
				viewHolder.statusView.setTextColor(Color
						.parseColor("#fb2531"));
			}

			return convertView;
		}

	}

}
