/*
 * Lets the user pick a school in a city, then opens TeacherCreateClassActivity with the chosen
 * school. The list is filled page by page from RequestManager.searchSchools, optionally filtered
 * by search text. The city is read from the action bar title, which starts from intent extras and
 * changes when SearchCityActivity sends a city back through onNewIntent, which reloads the list.
 * loadSchools is the only loading path. With FIRST_TIME_TAG it restarts from offset zero; with the
 * other tag it appends the next page. The loading and hasMore flags and both school lists are
 * shared between loadSchools and the scroll listener.
 */
package com.BriraRio.xuetang.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.app.R;
import com.BriraRio.callback.BaseRequest;
import com.book.customerview.EndlessScrollListener;
import com.book.customerview.ScrollLoadListener;
import com.book.customerview.softlistview.CityModel;
import com.book.utils.AppUtils;
import com.book.utils.UiHelper;
import com.BriraRio.xuetang.api.RequestManager;
import com.BriraRio.xuetang.constants.CommonUtils;
import com.BriraRio.xuetang.data.CityInfo;
import com.BriraRio.xuetang.data.Schools;
import com.BriraRio.xuetang.view.actionbar.XtActionBar;
import com.kongyu.project.ApkEditorLoader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 选择学校
 */
public class SwitchSchoolActivity extends ExitManyActivity {

    private ListView listView;
    private SchoolAdapter adapter;

    /**
     * Forwarded unchanged to TeacherCreateClassActivity.
     */
    private boolean isRegister;
    private EditText searchEdit;
    private View footerView;
    private Button searchButton;
    private CityInfo cityInfo;
    private XtActionBar actionBar6;
    private TextView titleView;
    /**
     * Tag that tells loadSchools to clear the list and start again from offset zero.
     */
    private static final String FIRST_TIME_TAG = "firsttime";
    /**
     * Page size requested from the server; a page shorter than this marks the last one.
     */
    private static final int PAGE_SIZE = 30;
    private String cityName;

    /**
     * Cleared by a short or empty page, or by an empty result list; the scroll listener only asks
     * for more while it is true.
     */
    private boolean hasMore = true;
    /**
     * While a request is in flight, further loadSchools calls skip the request, though they still
     * clear the list in reset mode.
     */
    private boolean loading = false;

    private RequestManager presenter;
    /**
     * Buffer that searchSchools fills with a single page; it is copied into schoolList on success.
     */
    private List<Schools> pageSchools;
    /**
     * All schools loaded so far; its size is the offset for the next page and the adapter reads
     * from it directly.
     */
    private List<Schools> schoolList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ApkEditorLoader.load(this);
        setContentView(R.layout.activity_student_switch_school);
        ApkEditorLoader.load(this);
    }

    /**
     * Views and both lists are created here because initViews and onNewIntent use them.
     */
    @Override
    protected void onActionBarReady() {

        footerView = View.inflate(this, R.layout.refresh_footer_layout, null);
        searchEdit = (EditText) findViewById(R.id.filter_edit_school);
        listView = (ListView) findViewById(R.id.lv_school);
        searchButton = (Button) findViewById(R.id.btn_search_school);

        actionBar6 = (XtActionBar) findViewById(R.id.xt_actionbar);
        titleView = actionBar6.getTitleView();

        presenter = new RequestManager(getApplicationContext(), this);
        pageSchools = new ArrayList<>();
        schoolList = new ArrayList<>();
    }

    /**
     * An intent carrying a named city retitles the screen, reloads from the first page and clears
     * the search box; any other intent changes nothing here.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        cityInfo = (CityInfo) intent.getSerializableExtra("xt_intent_choose_city");
        if (cityInfo != null && cityInfo.getCity_name() != null) {
            titleView.setText(cityInfo.getCity_name());
            loadSchools(null, FIRST_TIME_TAG);
            searchEdit.setText("");
        }
        super.onNewIntent(intent);
    }

    @Override
    protected void initViews() {
        // Title precedence: a chosen city's name wins over the local city extra, which wins over
        // the fixed default text.
        cityName = getIntent().getStringExtra("xt_intent_locol_city");
        isRegister = getIntent().getBooleanExtra("xt_teacher_is_register", false);
        if (cityName != null) {
            titleView.setText(cityName);
        } else {
            titleView.setText("大连");
        }
        cityInfo = (CityInfo) getIntent().getSerializableExtra("xt_intent_choose_city");
        if (cityInfo != null && cityInfo.getCity_name() != null) {
            titleView.setText(cityInfo.getCity_name());
        }
        footerView.setVisibility(View.VISIBLE);
        titleView.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.xt_img_list_expand_on_choose_city), null);
        titleView.setTextColor(getResources().getColor(R.color.xt_topbar_search_city_text_color));
        listView.addFooterView(footerView);

        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AppUtils.onUserClick(getApplicationContext());
                Intent intent = new Intent(SwitchSchoolActivity.this, SearchCityActivity.class);
                // Sends the current title to the city search screen.
                intent.putExtra("xt_intent_choose_city", titleView.getText().toString());
                startActivity(intent);
            }
        });
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideInput(v);
                // Cancels any pending request before starting a fresh search from the first page.
                presenter.cancel();
                loadSchools(searchEdit.getText() == null ? null : searchEdit.getText().toString(), FIRST_TIME_TAG);
            }
        });
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean result = false;
                // Reacts to the keyboard's search action or a hardware search key, and consumes
                // only those events.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || (event != null && KeyEvent.KEYCODE_SEARCH == event.getKeyCode())) {
                    loadSchools(searchEdit.getText() == null ? null : searchEdit.getText().toString(), FIRST_TIME_TAG);
                    hideInput(v);
                    result = true;
                }
                return result;
            }
        });
        // Reaching the bottom appends the next page using FIRST_TIME_TAG2, which does not clear
        // the list.
        listView.setOnScrollListener(new ScrollLoadListener(true, true, new EndlessScrollListener() {
            @Override
            public void onBottomReached() {
                if (hasMore) {
                    footerView.setVisibility(View.VISIBLE);
                    loadSchools(searchEdit.getText() == null ? null : searchEdit.getText().toString(), FIRST_TIME_TAG2);
                }
            }
        }));
        // The first load has no search text and starts at offset zero.
        loadSchools(null, FIRST_TIME_TAG);
        actionBar6.setRightText(R.string.xt_cancle, R.color.transparent);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @SuppressLint("NewApi")
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                view.setBackground(view.getBackground());
                AppUtils.onUserClick(getApplicationContext());
                Intent intent = new Intent(SwitchSchoolActivity.this, TeacherCreateClassActivity.class);
                intent.putExtra("xt_teacher_is_register", isRegister);
                // The list has no header, so the clicked position indexes schoolList directly.
                intent.putExtra("xt_intent_sch_info", (Serializable) schoolList.get(position));
                startActivity(intent);
            }
        });
    }

    private void updateListBackground(List<CityModel> schools) {
        if (schools.size() <= 0) {
            listView.setBackgroundColor(getResources().getColor(R.color.transparent));
        } else {
            listView.setBackgroundResource(R.drawable.xt_img_list_schoolorclass_bg);
        }
    }

    @Override
    protected String getPageName() {
        return "学校列表页";
    }

    /**
     * Any tag other than FIRST_TIME_TAG means append mode.
     */
    private static final String FIRST_TIME_TAG2 = "aaa";

    /**
     * The offset sent is schoolList.size(). After two full pages that is 60; in reset mode the
     * list is cleared first, so it is 0. The search button stays disabled until the callback
     * re-enables it.
     */
    private void loadSchools(String strSearch, final String fromMainPage) {
        UiHelper.showDefaultLoading(getApplicationContext());
        searchButton.setEnabled(false);
        if (fromMainPage.equals(FIRST_TIME_TAG)) {
            schoolList.clear();
            listView.removeFooterView(footerView);
        }
        // The city sent is the title text passed through CommonUtils.trimCityName.
        String cityName = CommonUtils.trimCityName(titleView.getText().toString());
        if (!loading) {
            loading = true;
            presenter.searchSchools(pageSchools, cityName, strSearch, PAGE_SIZE, schoolList.size(), new BaseRequest.ResultCallback() {
                @Override
                public void onResult(int resultCode, String msg) {
                    loading = false;
                    UiHelper.dismissLoading();
                    if (resultCode == 0) {
                        if (!hasMore) {
                            listView.removeFooterView(footerView);
                        }
                        // An empty page ends paging; a non-empty one is appended before the size
                        // check below.
                        if (pageSchools.isEmpty() || pageSchools.size() < 1) {
                            hasMore = false;
                        } else {
                            schoolList.addAll(pageSchools);
                        }
                        // With PAGE_SIZE 30, a 30-row page keeps hasMore true and a 12-row page
                        // sets it false.
                        if (pageSchools.size() < PAGE_SIZE) {
                            hasMore = false;
                        } else {
                            hasMore = true;
                        }
                        // The first successful load creates the adapter. After that, reset mode
                        // jumps back to the top, and append mode scrolls to the first new row:
                        // with 60 rows after appending 30, that is position 30.
                        if (adapter == null) {
                            adapter = new SchoolAdapter();
                            listView.setAdapter(adapter);
                        } else {
                            adapter.notifyDataSetChanged();
                            if (fromMainPage.equals(FIRST_TIME_TAG)) {
                                listView.setSelection(0);
                            } else {
                                listView.smoothScrollToPosition(schoolList.size() - pageSchools.size());
                            }
                        }
                    }
                    // Runs even when the request fails: an empty list hides the ListView and stops
                    // paging.
                    if (schoolList.size() < 1) {
                        listView.setVisibility(View.GONE);
                        hasMore = false;
                    } else {
                        listView.setVisibility(View.VISIBLE);
                    }
                    searchButton.setEnabled(true);
                }
            });
        }
    }

    /**
     * Hides the keyboard only when the window's decor view already exists.
     */
    @Override
    public void hideInput(View view) {
        if (getWindow().peekDecorView() != null) {
            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
                    view.getWindowToken(), 0);
        }
    }

    /**
     * Reads schoolList directly, so every change to that list has to be followed by
     * notifyDataSetChanged.
     */
    class SchoolAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return schoolList.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses rows through ViewHolder and shows only the school name, hiding the catalog label
         * and the divider line.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (position < schoolList.size()) {
                ViewHolder holder = null;
                if (convertView == null) {
                    holder = new ViewHolder();
                    convertView = getLayoutInflater().inflate(R.layout.list_switchcity_item, null);
                    holder.titleText = (TextView) convertView.findViewById(R.id.title);
                    holder.catalogText = (TextView) convertView.findViewById(R.id.catalog);
                    holder.lineView = convertView.findViewById(R.id.v_line);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }
                holder.lineView.setVisibility(View.GONE);
                holder.titleText.setText(schoolList.get(position).getSch_name());
                holder.catalogText.setVisibility(View.GONE);
                holder.titleText.setPadding(30, 0, 0, 0);
            }
            return convertView;
        }
    }

    class ViewHolder {
        private TextView titleText;
        private TextView catalogText;
        private View lineView;
    }
}
