/*
 * Shows one homework in a list header and, below it, the class's students grouped into submitted
 * and not-submitted sections. setStatus may be called before or after the views exist: it always
 * stores the data, but fills the header and builds a new adapter only once the header views are
 * bound, and onCreateView replays a stored status after the base view is built. The adapter
 * flattens both student lists into one list, where null entries mark section headers whose titles
 * are kept by position. Tapping the button on a submitted student's row opens that submission,
 * either in the split-screen pane through the callback on large screens or in
 * HomeworkResponseActivity otherwise.
 */
package com.BriraRio.xuetang.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.BriraRio.R;
import android.text.TextUtils;
import com.book.utils.AppUtils;
import com.BriraRio.xuetang.activity.HomeworkResponseActivity;
import com.BriraRio.xuetang.constants.CommonUtils;
import com.BriraRio.xuetang.data.HomeworkStatusInfo;
import com.BriraRio.xuetang.data.StudentInfo;
import com.BriraRio.xuetang.view.imageselector.PhotoGridView;

import java.util.ArrayList;
import java.util.List;

public class HomeworkSubmissionStatusFragment extends SplitScreenFragment {
    private ListView listView;

    private HomeworkStatusInfo statusInfo;

    /**
     * When true the adapter gets no lists, so only the homework header is shown.
     */
    private boolean isComplete;
    private SubmissionAdapter adapter;

    private TextView titleView, subtitleView;
    private EditText contentEdit;
    private PhotoGridView photoGrid;

    public void setStatus(HomeworkStatusInfo status) {
        setStatus(status, false);
    }

    public void setStatus(HomeworkStatusInfo status, boolean complete) {
        this.statusInfo = status;
        isComplete = complete;

        // titleView stays null until setupViews runs; until then the status is only stored and is
        // applied later from onCreateView.
        if (titleView != null) {
            titleView.setText(statusInfo.getHomework().getName());
            subtitleView.setText(CommonUtils.formatDateTime(statusInfo.getHomework().getCreateTime()));

            // The placeholder hint is cleared, and the read-only content box is hidden entirely
            // when the homework has no text.
            contentEdit.setHint("");
            contentEdit.setText(statusInfo.getHomework().getContent());
            contentEdit.setVisibility(TextUtils.isEmpty(statusInfo.getHomework().getContent()) ? View.GONE : View.VISIBLE);

            photoGrid.setData(statusInfo.getHomework().getImages());
            photoGrid.refresh();

            // One bundle is shared by every row's click handler; each click adds that student's
            // id, name and title to it before launching.
            Bundle extras = new Bundle();
            extras.putInt("xt_intent_homeworks_id", statusInfo.getHomework().getUid());
            extras.putInt("xt_intent_class_id", statusInfo.getClassId());
            extras.putBoolean("xt_intent_homework_complete", true);

            if (isComplete) {
                adapter = new SubmissionAdapter(null, null, extras, getCallback());
            } else {
                adapter = new SubmissionAdapter(statusInfo.getCommittedList(), statusInfo.getUncommittedList(), extras, getCallback());
            }

            listView.setAdapter(adapter);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A status stored by setStatus before the view existed is applied once the base class has
        // built the view.
        View v = super.onCreateView(inflater, container, savedInstanceState);

        if (statusInfo != null) {
            setStatus(statusInfo, isComplete);
        }

        return v;
    }

    @Override
    public View inflateView(LayoutInflater inflater, ViewGroup root) {
        return inflater.inflate(R.layout.xt_fragment_homework_submission_status, root, false);
    }

    @Override
    public void bindViews(View v) {
        listView = ((ListView) v.findViewById(R.id.xthomeworksubmissionstatusListView));
    }

    @Override
    public void setupViews(View v) {
        // The header is inflated against listView for its layout params, but not attached, and
        // then added through addHeaderView.
        View header = LayoutInflater.from(getActivity()).inflate(R.layout.xt_cell_homework_detail, listView, false);

        titleView = (TextView) header.findViewById(R.id.xthomeworkdetailContentTitleTxtView);
        subtitleView = (TextView) header.findViewById(R.id.xthomeworkdetailContentSubtitleTxtView);
        contentEdit = (EditText) header.findViewById(R.id.xthomeworkdetailContentEditTxt);
        photoGrid = (PhotoGridView) header.findViewById(R.id.xthomeworkdetailPhotoGridView);

        // The header only displays the homework, so both the text and the photo grid are made
        // non-editable.
        contentEdit.setEnabled(false);
        photoGrid.setEditable(false);
        photoGrid.setMaxCount(getResources().getInteger(R.integer.xt_homework_num_photos));

        listView.addHeaderView(header);
    }

    @Override
    public String getPageName() {
        return null;
    }

    /**
     * Adapter positions index the flattened students list directly; the ListView header is not
     * counted in them.
     */
    private static class SubmissionAdapter extends BaseAdapter {
        private List<StudentInfo> students = new ArrayList<>();
        /**
         * Maps a placeholder's position in students to the section title drawn there.
         */
        private SparseArray<String> sectionTitles = new SparseArray<>();
        private List<StudentInfo> committedList, uncommittedList;
        private SplitScreenFragment.FragmentTransferCallback callback;
        private Bundle extras;

        public SubmissionAdapter(List<StudentInfo> committedList, List<StudentInfo> uncommittedList, Bundle extras, SplitScreenFragment.FragmentTransferCallback callback) {
            this.extras = extras;
            this.committedList = committedList;
            this.uncommittedList = uncommittedList;
            this.callback = callback;
            buildItems();
        }

        /**
         * With 2 submitted and 1 not submitted students, the list becomes: 0 = title "已提交（2人）",
         * 1–2 = submitted, 3 = title "未提交（1人）", 4 = unsubmitted, giving a count of 5. An empty
         * list adds no title.
         */
        private void buildItems() {
            students.clear();
            if (committedList == null && uncommittedList == null)
                return;

            if (hasCommitted()) {
                sectionTitles.put(students.size(), "已提交（" + committedList.size() + "人）");
                students.add(null);
                for (int i = 0; i < committedList.size(); i++) {
                    students.add(committedList.get(i));
                }
            }

            if (hasUncommitted()) {
                sectionTitles.put(students.size(), "未提交（" + uncommittedList.size() + "人）");
                students.add(null);
                for (int i = 0; i < uncommittedList.size(); i++) {
                    students.add(uncommittedList.get(i));
                }
            }
        }

        /**
         * Also rebuilds the flattened list from the stored source lists, after the base
         * notification has been sent.
         */
        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
            buildItems();
        }

        @Override
        public int getCount() {
            return students == null ? 0 : students.size();
        }

        /**
         * Rows read students directly, so items are not exposed.
         */
        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;

            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.xt_cell_homework_submission_status, parent, false);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // Recycled rows may still hold a listener for another student, so it is cleared before
            // any rebind.
            viewHolder.actionButton.setOnClickListener(null);

            // A null entry is a section title: the name view is disabled for its styling and the
            // action button is hidden but keeps its space.
            if (students.get(position) == null) {
                viewHolder.nameView.setEnabled(false);
                viewHolder.nameView.setText(sectionTitles.get(position));
                viewHolder.actionButton.setVisibility(View.INVISIBLE);
            } else {
                viewHolder.nameView.setEnabled(true);
                viewHolder.nameView.setText(students.get(position).getName());
                // Submitted students come first, at positions 1 to committedList.size(); with 2
                // submitted, positions 1 and 2 get the button and position 4 does not.
                if (hasCommitted() && position <= committedList.size()) {
                    viewHolder.actionButton.setVisibility(View.VISIBLE);
                    viewHolder.actionButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AppUtils.onUserClick(v.getContext());

                            extras.putInt("xt_intent_student_id", students.get(position).getStudent_id());
                            extras.putString("xt_intent_student_name", students.get(position).getName());
                            extras.putString("xt_intent_title", students.get(position).getName() + "的作业");

                            // On large screens, nothing happens if no callback was supplied.
                            if (AppUtils.isLargeScreen(v.getContext())) {
                                if (callback != null) {
                                    callback.replaceFragment(HomeworkSubmitFragment.class.getName(), extras);
                                }
                            } else {
                                Intent intent = new Intent(v.getContext(), HomeworkResponseActivity.class);
                                intent.putExtras(extras);
                                v.getContext().startActivity(intent);
                            }
                        }
                    });
                } else {
                    viewHolder.actionButton.setVisibility(View.INVISIBLE);
                }
            }

            // The divider is reset on every bind because a recycled last row may have hidden it.
            viewHolder.divider.setVisibility(View.VISIBLE);

            // Picks the first, last or middle background by position; a single-row list takes the
            // first-row style and keeps its divider.
            if (position == 0) {
                viewHolder.rootLayout.setBackgroundResource(R.drawable.xt_img_homework_student_bg_first);
            } else if (position == students.size() - 1) {
                viewHolder.rootLayout.setBackgroundResource(R.drawable.xt_img_homework_student_bg_last);
                viewHolder.divider.setVisibility(View.INVISIBLE);
            } else {
                viewHolder.rootLayout.setBackgroundResource(R.drawable.xt_img_homework_student_bg);
            }

            return convertView;
        }

        private boolean hasCommitted() {
            return committedList != null && committedList.size() > 0;
        }

        private boolean hasUncommitted() {
            return uncommittedList != null && uncommittedList.size() > 0;
        }

        /**
         * Caches the four row views on the convertView's tag so a recycled row skips the lookups.
         */
        private class ViewHolder {
            RelativeLayout rootLayout;
            TextView nameView;
            View divider;
            ImageButton actionButton;

            public ViewHolder(View view) {
                rootLayout = ((RelativeLayout) view.findViewById(R.id.xtcellhomeworkdetailstudentlistRLayout));
                nameView = ((TextView) view.findViewById(R.id.xtcellhomeworkdetailstudentlistNameTxtView));
                actionButton = ((ImageButton) view.findViewById(R.id.xtcellhomeworkdetailstudentlistViewImgBtn));
                divider = view.findViewById(R.id.xtcellhomeworkdetailstudentlistLineView);
            }
        }
    }
}
