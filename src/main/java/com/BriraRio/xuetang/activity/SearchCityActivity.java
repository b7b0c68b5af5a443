/*
 * Lets the user pick a city from a pinyin-sorted list, then opens SwitchSchoolActivity with that
 * city's CityInfo and closes itself. City data comes from the CITYLIST cache or, when that is
 * missing or empty, from XuetangApiClient, which is handed the cities list; showCities turns that
 * list into sorted CityModel rows for the adapter. The side bar jumps to a letter section, the
 * search box filters rows by name substring or pinyin prefix, and pull-to-refresh fetches again.
 * cityModels and cityAdapter stay null until the first load, which is why the listeners check
 * cityModels first.
 */
package com.BriraRio.xuetang.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.BriraRio.R;
import com.book.customerview.pulltorefresh.PullToRefreshAdapterView;
import com.book.customerview.pulltorefresh.PullToRefreshView;
import com.book.customerview.softlistview.CityListAdapter;
import com.book.customerview.softlistview.CityModel;
import com.book.customerview.softlistview.PinyinComparator;
import com.book.customerview.softlistview.PinyinHelper;
import com.book.customerview.softlistview.SideBar;
import com.solvolix.net.RankRequest.RankCallback;
import com.book.utils.CacheManager;
import com.book.utils.UiHelper;
import com.BriraRio.xuetang.api.XuetangApiClient;
import com.BriraRio.xuetang.data.CityInfo;
import com.BriraRio.xuetang.data.CityInfoList;
import com.BriraRio.xuetang.view.actionbar.XtActionBar;
import com.kongyu.project.ApkEditorLoader;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SearchCityActivity extends ExitManyActivity {
	private PinyinComparator pinyinComparator;
	private PinyinHelper pinyinHelper;
	private SideBar sideBar;
	private TextView dialogText;
	private ListView cityListView;
	private CityListAdapter cityAdapter;
	private EditText searchEdit;
	private XtActionBar actionBar5;

	private LinearLayout localCityLayout;
	private TextView localCityText;
	private PullToRefreshAdapterView refreshView;
	private XuetangApiClient cityService;
	/**
	 * Raw city records from the cache or server; findCity searches this list, while cityModels
	 * holds the sorted display rows built from it.
	 */
	private List<CityInfo> cities;
	private CityInfoList cityInfoList;
	private List<CityModel> cityModels;

	private CacheManager cacheManager;
	private String selectedCity;
	private boolean isTeacherRegister;
	private int fromWhere;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ApkEditorLoader.load(this);
		setContentView(R.layout.activity_search_city);
		ApkEditorLoader.load(this);
	}

	@Override
	protected void onActionBarReady() {
		cacheManager = CacheManager.get(getApplicationContext());
		refreshView = (PullToRefreshAdapterView) findViewById(R.id.ptrav_refresh_view);
		actionBar5 = (XtActionBar) findViewById(R.id.xt_actionbar);

		sideBar = (SideBar) findViewById(R.id.sidrbar);
		dialogText = (TextView) findViewById(R.id.dialog);
		localCityLayout = (LinearLayout) findViewById(R.id.ll_localcity);
		localCityText = (TextView) findViewById(R.id.txt_localcity);
		cityListView = (ListView) findViewById(R.id.country_lvcountry);
		searchEdit = (EditText) findViewById(R.id.filter_edit_school);
	}

	@Override
	protected void initViews() {
		fromWhere = getIntent().getIntExtra("xt_intent_join_class_from_where", 0);

		isTeacherRegister = getIntent()
				.getBooleanExtra("xt_teacher_is_register", false);

		refreshView
				.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
					@Override
					public void onHeaderRefresh(PullToRefreshView<?> view) {
						requestCities();
					}
				});

		refreshView.setPullMode(0);

		selectedCity = getIntent().getStringExtra(
				"xt_intent_choose_city");
		// With no city passed in, the local-city row shows a fixed default name.
		if (selectedCity == null){
			selectedCity = "大连";
		}
		localCityText.setText(selectedCity);
		pinyinHelper = PinyinHelper.getInstance();
		TextView title5 = actionBar5.getTitleView();
		title5.setText(getResources().getString(R.string.xt_switch_city));
		title5.setTextColor(getResources().getColor(
				R.color.xt_topbar_search_city_text_color));
		pinyinComparator = new PinyinComparator();
		searchEdit.setHint("请输入城市名称");
		sideBar.setTextView(dialogText);
		actionBar5.setLeftButton(0, "取消");
		actionBar5.getLeftView().setTextColor(
				getResources().getColor(
						R.color.xt_topbar_search_city_text_color));

		sideBar.setOnTouchingLetterChangedListener(new SideBar.TouchLetterListener() {

			@Override
			public void onTouchingLetterChanged(String s) {
				// Before the first load there is no adapter and no rows; getPositionForSection
				// gives -1 for a letter with no cities, and the count check keeps the position
				// inside the list.
				if (cityModels != null && cityModels.size() > 0) {
					int position = cityAdapter.getPositionForSection(s
							.charAt(0));
					if (position != -1
							&& cityListView.getCount() > position) {
						cityListView.setSelection(position);
					}
				}
			}
		});

		localCityLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// The local-city row's displayed name is resolved through findCity, which returns
				// an empty CityInfo when the name is not in the loaded list.
				Intent intent = new Intent(SearchCityActivity.this,
						SwitchSchoolActivity.class);
					intent.putExtra("xt_intent_choose_city",
							findCity(localCityText.getText().toString()));
					localCityText.setText(localCityText.getText() + "");
				intent.putExtra("xt_teacher_is_register", isTeacherRegister);
				startActivity(intent);
				hideInput(view);
				finish();
			}
		});
		cityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
									int position, long id) {
				// The city name is read from the tapped row's title view, so it matches the row as
				// displayed, including after filtering.
				TextView city = (TextView) view.findViewById(R.id.title);

				Intent intent = new Intent(SearchCityActivity.this,
						SwitchSchoolActivity.class);
					intent.putExtra("xt_intent_choose_city",
							findCity(city.getText().toString()));
					localCityText.setText(city.getText().toString());
				intent.putExtra("xt_teacher_is_register", isTeacherRegister);
				intent.putExtra("xt_intent_join_class_from_where",fromWhere);
				startActivity(intent);
				hideInput(view);
				finish();

			}
		});

		searchEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// filterCities walks cityModels and updates cityAdapter, and both exist only after
				// showCities has run.
				if (cityModels != null && cityModels.size() > 0) {
					filterCities(s.toString());
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		loadCachedCities();
	}

	/**
	 * Builds display rows in list order; each row's section letter is the upper-cased first pinyin
	 * letter, or # when that is not A to Z. For example, a name whose pinyin is "beijing" gets
	 * "B", while one whose pinyin starts with a digit gets "#". toPinyin must return a non-empty
	 * string for every name, since the first character is taken directly.
	 */
	private List<CityModel> toCityModels(List<CityInfo> cities) {
		List<CityModel> models = new ArrayList<>();
		for (int i = 0; i < cities.size(); i++) {

			CityModel model = new CityModel();
			model.setName(cities.get(i).getCity_name());
			String pinyin = pinyinHelper.toPinyin(cities.get(i)
					.getCity_name());
			String sortString = pinyin.substring(0, 1).toUpperCase();
			if (sortString.matches("[A-Z]")) {
				model.setSortLetters(sortString.toUpperCase());
			} else {
				model.setSortLetters("#");
			}

			models.add(model);
		}
		return models;
	}

	@SuppressLint("DefaultLocale")
	private void filterCities(String filterStr) {
		List<CityModel> filterDateList = new ArrayList<>();

		if (TextUtils.isEmpty(filterStr)) {
			filterDateList = cityModels;
		} else {
			filterDateList.clear();
			for (CityModel city : cityModels) {
				String cityName = city.getName();
				if (cityName.toUpperCase().indexOf(
						filterStr.toString().toUpperCase()) != -1
						|| pinyinHelper.toPinyin(cityName)
								.toUpperCase()
								.startsWith(
										filterStr.toString().toUpperCase())) {
					filterDateList.add(city);
				}
			}
		}

		Collections.sort(filterDateList, pinyinComparator);
		cityAdapter.updateListView(filterDateList);
	}

	@Override
	public void hideInput(View view) {
		if (getWindow().peekDecorView() != null) {
			InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}

	}

	@Override
	protected String getSubtitle() {
		return null;
	}

	/**
	 * Exact, case-sensitive name match over cities; an unknown name yields a new empty CityInfo
	 * rather than null, so the intent extra always carries an object.
	 */
	private CityInfo findCity(String cityName) {

		for (int i = 0; i < cities.size(); i++) {
			if (cities.get(i).getCity_name().equals(cityName)) {
				return cities.get(i);
			}

		}
		return new CityInfo();
	}

	/**
	 * A fresh list replaces cities and is passed to fetchCities; the callback treats that same
	 * list as the result, caching it under CITYLIST and showing it only when code is 0. The
	 * loading indicator is dismissed and the pull-to-refresh header reset for every result, so a
	 * failed request still ends the refresh.
	 */
	private void requestCities() {
		cities = new ArrayList<>();
		cityService = new XuetangApiClient(this.getApplicationContext(),this);
		UiHelper.showDefaultLoading(getApplicationContext());
		cityService.fetchCities(cities, new RankCallback() {

			@Override
			public void onResult(int code, String message) {
				UiHelper.dismissLoading();
				if(code == 0){
					cityInfoList = new CityInfoList();
					cityInfoList.setmList(cities);
					cacheManager.put("CITYLIST",cityInfoList);
					showCities();
				}
				refreshView.onHeaderRefreshComplete();
			}
		});
	}

	/**
	 * The adapter is created on the first call and reused afterwards, so later refreshes only swap
	 * its rows.
	 */
	private void showCities() {
		cityModels = toCityModels(cities);
		Collections.sort(cityModels, pinyinComparator);
		if (cityAdapter == null) {
			cityAdapter = new CityListAdapter(this.getApplicationContext(),
					cityModels);
			cityListView.setAdapter(cityAdapter);
		} else {
			cityAdapter.updateListView(cityModels);
		}
	}

	/**
	 * Falls back to the network when the cache file is missing, the cached object is null, or its
	 * list is empty; a non-empty cached list is shown without any request.
	 */
	private void loadCachedCities(){
		try {

			if (cacheManager.file("CITYLIST") != null) {
				cityInfoList = (CityInfoList) cacheManager.get("CITYLIST");
				if (cityInfoList != null) {
					cities = cityInfoList.getmList();
					if (!cities.isEmpty() && cities.size() > 0) {
						showCities();
					} else {
						requestCities();
					}
				} else {
					requestCities();
				}
			}else {
				requestCities();
			}
		} catch (FileNotFoundException e1) {
		}

	}
}
