/*
 * Lists the logged-in student's records with a checkbox on each row. On confirm it finishes the
 * activity with result code 8210 and the checked records. It reuses the composition screen's
 * layout and row holder, putting the record's name in the title slot and using its own empty-list
 * text. Unlike the composition list, any number of rows can be checked.
 */
package com.BriraRio.xuetang.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.BriraRio.R;
import com.BriraRio.callback.BaseRequest;
import com.BriraRio.adapter.SimpleListAdapter;
import com.BriraRio.xuetang.api.RequestManager;
import com.BriraRio.xuetang.constants.CommonUtils;
import com.BriraRio.xuetang.data.Record;
import com.BriraRio.xuetang.data.StudentInfo;
import com.BriraRio.xuetang.data.XtUserDataControl;
import com.book.utils.AppUtils;
import com.book.utils.UiHelper;

import java.util.ArrayList;
import java.util.List;

public class SelectRecordFragment extends ActionBarFragment {

    private ListView        listView;
    private TextView emptyView;
    private RecordAdapter adapter;

    /**
     * Filled in place by loadRecords. The adapter keeps this instance, so it must not be replaced
     * after setupViews.
     */
    private ArrayList<Record> records;
    /**
     * Checked records; the adapter updates them and confirmSelection reads them.
     */
    private List<Record> selectedRecords;

    private RequestManager dataLoader;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The load follows the superclass call because its callback needs adapter, emptyView and
        // records, which bindViews and setupViews set.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        getAttachedFragments();
        return view;
    }

    @Override
    public View inflateView(LayoutInflater inflater, ViewGroup container) {
        // We are using the same layout.
        return inflater.inflate(R.layout.xt_fragment_select_composition, container, false);
    }

    @Override
    public void bindViews(View view) {
        listView = (ListView) view.findViewById(R.id.xtselectcompositionListView);
        emptyView = (TextView) view.findViewById(R.id.xtselectcompositionEmptyTxtView);
        emptyView.setText(R.string.xt_record_list_empty);
    }

    @Override
    public void setupViews(View view) {
        emptyView.setVisibility(View.GONE);

        records = new ArrayList<Record>();
        selectedRecords = new ArrayList<Record>();
        adapter = new RecordAdapter(records, selectedRecords);
        listView.setAdapter(adapter);
    }

    public void confirmSelection() {
        Intent intent = new Intent();
        // The cast holds because selectedRecords is the ArrayList built in setupViews.
        intent.putParcelableArrayListExtra("xt_selected_item", (ArrayList<? extends Parcelable>) selectedRecords);
        getActivity().setResult(8210, intent);
        getActivity().finish();
    }

    /**
     * Shows loading, then requests the logged-in student's records. The id is passed as text, and
     * is "-1" when no one is logged in. On code 0 it refreshes the list and shows the empty text
     * only for an empty result; other codes show the empty text. Loading is dismissed either way.
     */
    private void getAttachedFragments() {
        // Created once and kept for later loads.
        if (dataLoader == null) {
            dataLoader = new RequestManager(getActivity(), this);
        }

        UiHelper.showDefaultLoading(getActivity());
        StudentInfo loginStudent = new XtUserDataControl(getActivity()).getLoginStudent();
        
        int student_id = -1;
        if (loginStudent != null){
            student_id = loginStudent.getStudent_id();
        }
        dataLoader.loadRecords("" + student_id, records, 
        		new BaseRequest.ResultCallback() {
		            @Override
		            public void onResult(int code, String msg) {
		                if (code == 0) {
		                    adapter.notifyDataSetChanged();
		                    emptyView.setVisibility(records.size() > 0 ? View.GONE : View.VISIBLE);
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
     * Binds records into the shared composition row holder and keeps selected in step with each
     * checkbox.
     */
    private class RecordAdapter extends SimpleListAdapter {

        private List<Record> records;
        private List<Record> selected;

        public RecordAdapter(List<Record> records, List<Record> selected) {
            super(records);
            this.records = records;
            this.selected = selected;
        }

        @Override
        public SelectCompositionFragment.CompositionViewHolder createHolder(ViewGroup parent) {
            return new SelectCompositionFragment.CompositionViewHolder(LayoutInflater.from(parent.getContext()).
                    inflate(R.layout.xt_cell_select_composition, parent, false));
        }

        @Override
        public void bindHolder(SimpleListAdapter.ViewHolder holder, final int position) {
            final SelectCompositionFragment.CompositionViewHolder holder1 = (SelectCompositionFragment.CompositionViewHolder) holder;
            // Tapping the row toggles the checkbox, which runs its listener.
            holder1.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppUtils.performClickFeedback(v.getContext());
                    holder1.checkBox.setChecked(!holder1.checkBox.isChecked());
                }
            });
            holder1.monthDay.setText(CommonUtils.formatMonthDay(records.get(position).getCreateTime()));
            holder1.year.setText(CommonUtils.stripAfterDash(records.get(position).getCreateTime()));
            holder1.title.setText(records.get(position).getName());
            // Set before the setChecked call below, so a recycled row updates selected for this
            // position only.
            holder1.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    holder1.container.setActivated(isChecked);
                    if (isChecked) {
                        // The contains check keeps a record from being added twice if the listener
                        // fires again for it.
                        if (!selected.contains(records.get(position))) {
                            selected.add(records.get(position));
                        }
                    } else {
                        selected.remove(records.get(position));
                    }

                    if (getXtActionBar() != null) {
                        // The action bar's right-hand text is enabled only while at least one
                        // record is checked.
                        getXtActionBar().getRightText().setEnabled(selected.size() != 0);
                    }
                }
            });
            // Restores this row's checked state from selected, because the view may have shown a
            // different record before.
            holder1.checkBox.setChecked(selected.contains(records.get(position)));
        }
    }
}
