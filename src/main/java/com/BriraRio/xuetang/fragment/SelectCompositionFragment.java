/*
 * Lists the logged-in student's compositions with a checkbox on each row and hands the checked
 * ones back to the caller. When the argument xt_intent_is_for_moment is true, only one item can be
 * checked, and confirming uploads it as a moment instead of returning a list. The load fills the
 * same ArrayList the adapter wraps, so a notify after it returns is enough to show the rows. The
 * selected list is shared by the adapter and confirmSelection. The action bar's right text is
 * enabled or disabled on each check change to match whether that list is empty.
 */
package com.BriraRio.xuetang.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.BriraRio.R;
import com.BriraRio.callback.BaseRequest;
import com.BriraRio.adapter.SimpleListAdapter;
import com.BriraRio.xuetang.activity.BrowseCompositionActivity;
import com.BriraRio.xuetang.api.RequestManager;
import com.BriraRio.xuetang.api.UploadHelper;
import com.BriraRio.xuetang.constants.CommonUtils;
import com.BriraRio.xuetang.data.CompositionInfo;
import com.BriraRio.xuetang.data.StudentInfo;
import com.BriraRio.xuetang.data.XtUserDataControl;
import com.book.utils.AppUtils;
import com.book.utils.ToastUtils;
import com.book.utils.UiHelper;

import java.util.ArrayList;
import java.util.List;

public class SelectCompositionFragment extends ActionBarFragment {

    private ListView        listView;
    private TextView        emptyView;
    private CompositionAdapter      adapter;

    private StudentInfo loginStudent;
    /**
     * Filled in place by the request manager. The adapter holds this same instance, so it must not
     * be replaced after setupViews.
     */
    private ArrayList<CompositionInfo> compositions;
    /**
     * Checked items in the order they were checked; the adapter adds and removes entries, and
     * confirmSelection reads them.
     */
    private List<CompositionInfo> selectedCompositions;

    private RequestManager dataLoader;

    /**
     * When true, checking a row clears the others, and confirm uploads the first selection.
     */
    private boolean isForMoment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reset first, so a view created without arguments falls back to list mode.
        isForMoment = false;
        if (getArguments() != null){
            isForMoment = getArguments().getBoolean("xt_intent_is_for_moment", false);
        }
        // The load comes after the superclass call because its callback uses adapter, emptyView
        // and compositions, which bindViews and setupViews set.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        getAttachedFragments();
        return view;
    }

    @Override
    public View inflateView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.xt_fragment_select_composition, container, false);
    }

    @Override
    public void bindViews(View view) {
        listView = (ListView) view.findViewById(R.id.xtselectcompositionListView);
        emptyView = (TextView) view.findViewById(R.id.xtselectcompositionEmptyTxtView);
        emptyView.setText(R.string.xt_composition_list_empty);
    }

    @Override
    public void setupViews(View view) {
        emptyView.setVisibility(View.GONE);

        compositions = new ArrayList<>();
        selectedCompositions = new ArrayList<>();
        adapter = new CompositionAdapter(compositions, selectedCompositions);
        listView.setAdapter(adapter);
        // Tapping a row opens the composition for browsing. It passes the composition's id, title,
        // text, type and pictures, along with the viewer's student id and name.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AppUtils.performClickFeedback(view.getContext());
                Intent intent = new Intent(getActivity(), BrowseCompositionActivity.class);
                intent.putExtra("xt_selected_item", compositions.get(position).getId());
                intent.putExtra("xt_intent_title", compositions.get(position).getTitle());
                intent.putExtra("xt_intent_text", compositions.get(position).getText());
                intent.putExtra("xt_intent_type", compositions.get(position).getType());
                intent.putExtra("xt_intent_comment_user_identity", 2);
                intent.putExtra("xt_intent_comment_user_id", loginStudent.getStudent_id());
                intent.putExtra("xt_intent_student_name", loginStudent.getName());
                // The picture list travels inside a Bundle stored under the same key as the extra,
                // so the receiver has to unwrap it.
                Bundle bundle = new Bundle();
                bundle.putStringArrayList("xt_intent_picture_url", compositions.get(position).getPicture_url());
                intent.putExtra("xt_intent_picture_url", bundle);
                startActivity(intent);
            }
        });
    }

    /**
     * In moment mode this uploads the first selected composition's id, as text, for the logged-in
     * student; on success it finishes the activity with RESULT_OK and the returned moment id. With
     * no logged-in student, nothing happens. Otherwise it finishes at once with result code 8209
     * and the selected list.
     */
    public void confirmSelection() {
        Intent intent = new Intent();
        if(isForMoment){
            // -1 means no one is logged in; in that case the upload is skipped and no loading
            // indicator is shown.
            int userId = -1;
            StudentInfo studentInfo = new XtUserDataControl(getActivity()).getLoginStudent();
            if (studentInfo != null){
                userId = studentInfo.getStudent_id();
            }
            if (userId != -1) {
                UiHelper.showDefaultLoading(getActivity());
                new UploadHelper(getActivity()).uploadInfoOfType(userId, selectedCompositions.get(0).getId() + "", new UploadHelper.UploadListener() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onProgress(long uploaded, long total) {

                    }

                    @Override
                    public void onSuccess(Object obj) {
                        // The fragment may be detached by the time the upload returns, so the
                        // loading indicator is still dismissed before bailing out.
                        Activity activity = getActivity();
                        if (activity == null) {
                            UiHelper.dismissLoading();
                            return;
                        }
                        ToastUtils.showToast(activity, "发布成功");
                        UiHelper.dismissLoading();
                        Intent intent = new Intent();
                        // The success object is cast to Integer and returned as the new moment's
                        // id.
                        intent.putExtra("xt_intent_moment_id", (Integer) obj);
                        activity.setResult(Activity.RESULT_OK, intent);
                        activity.finish();
                    }

                    @Override
                    public void onId(String id) {

                    }

                    @Override
                    public void onError(int errorNo, String message) {
                        if (getActivity() != null) {
                            ToastUtils.showToast(getActivity(), "发布失败，请重新发布");
                        }
                        UiHelper.dismissLoading();
                    }

                    @Override
                    public void onCancel() {
                        UiHelper.dismissLoading();
                    }
                });
            }
        } else {
            // The cast holds because selectedCompositions is the ArrayList created in setupViews.
            intent.putParcelableArrayListExtra("xt_selected_item", (ArrayList<? extends Parcelable>) selectedCompositions);
            getActivity().setResult(8209, intent);
            getActivity().finish();
        }
    }

    /**
     * Shows a loading indicator, then asks the request manager to fill compositions for the
     * logged-in student, using -1 if no one is logged in. Code 0 refreshes the list and shows the
     * empty text only when nothing came back; any other code shows the empty text. The indicator
     * is dismissed in both cases.
     */
    private void getAttachedFragments() {
        // The loader is created once and reused on later view creations.
        if (dataLoader == null) {
            dataLoader = new RequestManager(getActivity(), this);
        }

        UiHelper.showDefaultLoading(getActivity());
        loginStudent = new XtUserDataControl(getActivity()).getLoginStudent();
        int student_id = -1;
        if (loginStudent != null) {
            student_id = loginStudent.getStudent_id();
        }
        dataLoader.getCompositionList(compositions, student_id, new BaseRequest.ResultCallback() {
            @Override
            public void onResult(int code, String msg) {
                if (code == 0) {
                    adapter.notifyDataSetChanged();
                    emptyView.setVisibility(compositions.size() > 0 ? View.GONE : View.VISIBLE);
                } else {
                    emptyView.setVisibility(View.VISIBLE);
                }
                UiHelper.dismissLoading();
            }
        });
    }

    @Override
    public String getPageName() {
        return null;
    }

    /**
     * Row views for one selectable item: the date split into month-day and year, a title, and a
     * checkbox. It is public and static, and SelectRecordFragment reuses it.
     */
    public static class CompositionViewHolder extends SimpleListAdapter.ViewHolder {
        public LinearLayout container;
        public TextView monthDay;
        public TextView year;
        public TextView title;
        public CheckBox checkBox;

        public CompositionViewHolder(View itemView) {
            super(itemView);
            container = (LinearLayout) itemView.findViewById(R.id.xtcellselectcompositionLLinearLayout);
            monthDay = (TextView) itemView.findViewById(R.id.xtcellselectcompositionMonthDayTxtView);
            year = (TextView) itemView.findViewById(R.id.xtcellselectcompositionYearTxtView);
            title = (TextView) itemView.findViewById(R.id.xtcellselectcompositionCompositionNameTxtView);
            checkBox = (CheckBox) itemView.findViewById(R.id.xtcellselectcompositionCheckBox);
        }
    }

    /**
     * Binds compositions to rows and keeps the shared selected list in step with each row's
     * checkbox.
     */
    private class CompositionAdapter extends SimpleListAdapter {

        private List<CompositionInfo> compositions;
        private List<CompositionInfo> selected;

        public CompositionAdapter(List<CompositionInfo> compositions,
                                  List<CompositionInfo> selected) {
            super(compositions);
            this.compositions = compositions;
            this.selected = selected;
        }

        @Override
        public CompositionViewHolder createHolder(ViewGroup parent) {
            return new CompositionViewHolder(LayoutInflater.from(parent.getContext()).
                    inflate(R.layout.xt_cell_select_composition, parent, false));
        }

        @Override
        public void bindHolder(SimpleListAdapter.ViewHolder holder, final int position) {
            final CompositionViewHolder holder1 = (CompositionViewHolder) holder;
            // Tapping anywhere in the row toggles the checkbox, which runs the listener below.
            holder1.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppUtils.performClickFeedback(v.getContext());
                    holder1.checkBox.setChecked(!holder1.checkBox.isChecked());
                }
            });
            holder1.monthDay.setText(CommonUtils.formatMonthDay(compositions.get(position).getCreateTime()));
            holder1.year.setText(CommonUtils.stripAfterDash(compositions.get(position).getCreateTime()));
            holder1.title.setText(compositions.get(position).getTitle());
            holder1.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    holder1.container.setActivated(isChecked);
                    if(isChecked){
                    	// Only a single composition can be selected for a moment.
                    	if(isForMoment){
                    		selected.clear();
                    	}
                        if (!selected.contains(compositions.get(position))) {
                            selected.add(compositions.get(position));
                        }
                        if(isForMoment){
                        	// Rebinds every row so that a previously checked one shows as
                        	// unchecked, because only the list was cleared.
                        	notifyDataSetChanged();
                        }
                    } else {
                        // remove matches by equals, as contains does above, so matching depends on
                        // CompositionInfo's equality.
                        selected.remove(compositions.get(position));
                    }

                    if (getXtActionBar() != null){
                        // The right text stays enabled only while something is selected.
                        getXtActionBar().getRightText().setEnabled(selected.size() != 0);
                    }
                }
            });
            // The listener is replaced before this call, so restoring a recycled row's state
            // updates selected for this position, not for the item the row showed before.
            holder1.checkBox.setChecked(selected.contains(compositions.get(position)));
        }
    }
}
