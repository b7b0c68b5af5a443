/*
 * Signs the user in through a library account. The user first picks a province, then a library in
 * that province, then enters a username and password. Provinces and libraries are fetched together
 * in the background and grouped by province. When only one province or one library exists, it is
 * filled in and its popup is turned off. The login itself reuses the parent class's task: it sets
 * login type 4 and the chosen library's id and name, and on success it notifies waiting listeners
 * and sends a local broadcast.
 */
package com.BriraRio.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.SparseArray;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.BriraRio.R;
import com.book.customerview.ColorSpinnerAdapter;
import com.book.customerview.NeuSpinner.OnPopupItemClickListener;
import com.book.customerview.NeuSpinner.OnSpinnerClickListener;
import com.book.customerview.OtherLoginSpinner;
import com.BriraRio.dao.UserDbManager;
import com.BriraRio.data.BaseModel;
import com.BriraRio.data.Library;
import com.bookstore.onlineupdate.BookstoreClient;
import com.BriraRio.purchase.LoginGate;
import com.book.utils.AnalyticsUtils;
import com.book.utils.ToastUtils;
import com.book.utils.UiHelper;
import com.kongyu.project.ApkEditorLoader;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class UserSignInLibraryActivity extends UserSignInOtherActivity {
	
	/**
	 * The province list in this spinner must be filled before the library spinner can offer
	 * anything.
	 */
	private OtherLoginSpinner provinceSpinner;
	private OtherLoginSpinner librarySpinner;
	/**
	 * Holds the libraries of the current province. It is replaced whenever a province is picked,
	 * and the login task searches it by name.
	 */
	private List<Library> libraries;
	private List<String> libraryNames;
	private List<String> provinceNames;
	private ColorSpinnerAdapter libraryAdapter;
	private ColorSpinnerAdapter provinceAdapter;
	private Library selectedLibrary;
	/**
	 * Maps each province name to its libraries. LinkedHashMap keeps provinces in the order they
	 * first appear in the server list.
	 */
	private Map<String,List<Library>> librariesByProvince;
	
	@Override
	protected void setupContent(Bundle savedInstanceState) {
		setContentView(R.layout.activity_library_login);
		ApkEditorLoader.load(this);
		initData();
		initViews();
		loadProvinces();
	}

	/**
	 * Creates the client, the user database manager and the empty lists. This must run before
	 * initViews, because the adapters there are built on these lists.
	 */
	private void initData() {
		loginService = new BookstoreClient(context);
		userManager = new UserDbManager(context);
		user = userManager.getCurrentUser();
		provinceNames = new ArrayList<String>();
		libraryNames = new ArrayList<String>();
		libraries = new ArrayList<Library>();
		librariesByProvince = new LinkedHashMap<String, List<Library>>();
	}

	private void initViews() {
		backButton = (ImageButton) this.findViewById(R.id.btn_back_login);
		titleView = (TextView) this.findViewById(R.id.tv_page_title);
		titleView.setText(getResources().getString(R.string.library_login_title));
		backButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				hideInput(null);
			}
		});
		provinceSpinner = (OtherLoginSpinner) findViewById(R.id.spinner_province);
		provinceAdapter = new ColorSpinnerAdapter(this, R.layout.spinner_other_login, new int[] { 
                R.color.usercenter_thirdparty_font_color, 
                R.color.usercenter_thirdparty_font_color_selected}, 
        provinceNames);
		provinceSpinner.setPopupAdapter(provinceAdapter);
		provinceSpinner.setOnPopupItemClickListener(new OnPopupItemClickListener() {
			
			@Override
			public void onPopupItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// The clicked row's text is used as the province key. The library text is cleared,
				// the library list is rebuilt from that province's entries, and
				// updateLibrarySpinner then decides whether to lock a single choice.
				CharSequence content = ((TextView) arg1).getText();
				UiHelper.showDefaultLoading(context);
				setLibraryText("");
				libraryNames.clear();
				// libraries now refers to the list stored in the map, not to a copy.
				libraries = librariesByProvince.get(content);
				for(Library l : libraries) {
					libraryNames.add(l.getName());
				}
				libraryAdapter.notifyDataSetChanged();
				updateLibrarySpinner();
				UiHelper.dismissLoading();
			}
		});
		librarySpinner = (OtherLoginSpinner) findViewById(R.id.spinner_library);
		// Disabled until a province fills it; setLibraryText turns it back on.
		librarySpinner.setEnabled(false);
		libraryAdapter = new ColorSpinnerAdapter(this, R.layout.spinner_other_login, new int[] { 
                R.color.usercenter_thirdparty_font_color, 
                R.color.usercenter_thirdparty_font_color_selected}, 
        libraryNames);
		librarySpinner.setPopupAdapter(libraryAdapter);
		librarySpinner.setOnPopupItemClickListener(new OnPopupItemClickListener() {
			
			@Override
			public void onPopupItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				CharSequence content = ((TextView) arg1).getText();
				setLibraryText(content.toString());
			}
		});
		usernameInput = (EditText) this.findViewById(R.id.editText_username);
		passwordInput = (EditText) this.findViewById(R.id.editText_password);
		loginButton = (TextView) this.findViewById(R.id.textView_login);
		loginButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks run in order: library chosen, then username (trimmed), then password (not
				// trimmed). An empty username also clears the password field. Only when all three
				// pass does the login task start.
				if (librarySpinner.getText().equals("")) {
					ToastUtils.show(context, getResources().getString(R.string.please_select_library), Toast.LENGTH_SHORT);
				} else if (usernameInput.getText().toString().trim().equals("")) {
					clearPassword();
					ToastUtils.show(context, getResources().getString(R.string.please_input_name), Toast.LENGTH_SHORT);
				} else if (passwordInput.getText().toString().equals("")) {
					ToastUtils.show(context, getResources().getString(R.string.please_input_psw), Toast.LENGTH_SHORT);
				} else {
					new LibraryLoginTask().execute(new String[0]);
				}
			}
		});
	}
	
	// 加载各省
	private void loadProvinces() {
		// The server call and the grouping run off the main thread. The adapter refresh and the
		// single-province or no-province handling run in onPostExecute on the main thread.
		new AsyncTask<Void, Void, BaseModel>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				UiHelper.showDefaultLoading(context);
			}

			@Override
            protected BaseModel doInBackground(Void... params) {
                
                List<Library> orgList = new ArrayList<Library>();
                
                BaseModel model = loginService.loadLibraries(orgList);
                
                // Grouping happens only for status "0" with a non-empty list. For example,
                // libraries A (province X), B (Y) and C (X) give X → [A, C] and Y → [B], with
                // provinces in the order [X, Y].
                if ("0".equals(model.getStatuscode()) && orgList.size() != 0) {
                    for (Library lib : orgList) {
                        String province = lib.getProvince();
                        if (librariesByProvince.get(province) == null) {
                            List<Library> libs = new ArrayList<Library>();
                            libs.add(lib);
                            librariesByProvince.put(province, libs);
                        } else {
                            librariesByProvince.get(province).add(lib);
                        }
                    }

                    provinceNames.addAll(librariesByProvince.keySet());
                }
                
                return model;
            }
			
			@Override
			protected void onPostExecute(BaseModel model) {
                super.onPostExecute(model);
                
                provinceAdapter.notifyDataSetChanged();
                
                // With no provinces the popup is off, and tapping the spinner calls loadProvinces
                // again as a retry.
                if(provinceNames.size() == 0){
                    provinceSpinner.setPopupEnable(false);
                    provinceSpinner.setOnClickListenerExt(new OnSpinnerClickListener() {

                        @Override
                        public void onClick(View v) {
                            loadProvinces();
                        }
                    });
                }else if(provinceNames.size() == 1){
                    // A single province is filled in at once. Tapping the spinner shows a toast,
                    // and that province's libraries are loaded straight away, as if it had been
                    // picked.
                    provinceSpinner.setText(provinceNames.get(0));
                    provinceSpinner.setPopupEnable(false);
                    provinceSpinner.setOnClickListenerExt(new OnSpinnerClickListener() {

                        @Override
                        public void onClick(View v) {
                            ToastUtils.show(context, getResources().getString(R.string.no_other_province_any_more), Toast.LENGTH_SHORT);
                        }
                    });
                    // 该省图书馆都加载进来
                    libraries = librariesByProvince.get(provinceNames.get(0));
                    setLibraryText("");
                    libraryNames.clear();
                    for(Library l : libraries) {
                        libraryNames.add(l.getName());
                    }
                    libraryAdapter.notifyDataSetChanged();
                    updateLibrarySpinner();
                }else{
                    // With two or more provinces the popup works normally, and any earlier click
                    // handler is removed.
                    provinceSpinner.setPopupEnable(true);
                    provinceSpinner.setOnClickListenerExt(null);
                }
                
                UiHelper.dismissLoading();
                // The error text is shown for any status other than "0", after the loading dialog
                // has been dismissed.
                if (!"0".equals(model.getStatuscode())) {
                    ToastUtils.show(context, model.getError(), Toast.LENGTH_SHORT);
                }
                
			}
		}.execute();
	}
	
	/**
	 * Setting any text, even empty, also enables the library spinner.
	 */
	private void setLibraryText(String text) {
		librarySpinner.setText(text);
		librarySpinner.setEnabled(true);
	}

	/**
	 * One library is filled in and locked, with a toast on tap. Otherwise the popup is re-enabled
	 * and the tap handler removed, undoing an earlier single-library state.
	 */
	private void updateLibrarySpinner() {
		if(libraries.size() == 1){
            setLibraryText(libraries.get(0).getName());
            librarySpinner.setPopupEnable(false);
            librarySpinner.setOnClickListenerExt(new OnSpinnerClickListener() {

                @Override
                public void onClick(View v) {
                    ToastUtils.show(context, getResources().getString(R.string.no_other_library_any_more), Toast.LENGTH_SHORT);
                }
            });
        }else{
            librarySpinner.setPopupEnable(true);
            librarySpinner.setOnClickListenerExt(null);
        }
	}

	@Override
	protected String getPageTitle() {
		return null;
	}
	
	private class LibraryLoginTask extends OtherLoginTask {

		@Override
        protected SparseArray<String> doInBackground(Object... objects) {
            return loginInBackground((String[]) objects);
        }
		
		@Override
		protected void onPostExecute(SparseArray<String> object) {
			handleResult(object);
		}
		
		@Override
		protected SparseArray<String> loginInBackground(String... signInInfo) {
			// The login type must be set here, because onPreExecute resets it to -1 before this
			// runs.
			setLoginType(4);
			// The library is matched by the exact name shown in the spinner. If no name matches,
			// orgId stays null and the parent returns STATUS_NO_ORG.
			for(Library l : libraries) {
				if(l.getName().equals(librarySpinner.getText())) {
					selectedLibrary = l;
					setOrgId(String.valueOf(selectedLibrary.getId()));
					setOrgName(selectedLibrary.getName());
					break;
				}
			}
			return super.loginInBackground(signInInfo);
		}
		
		@Override
		protected void handleResult(SparseArray<String> array) {
			// The parent sets the result, finishes the activity and dismisses the loading dialog.
			// The analytics event and notifications below then follow, depending on the status.
			super.handleResult(array);
			
			switch (array.keyAt(0)) {
				case STATUS_OK:
					AnalyticsUtils.trackEvent(UserSignInLibraryActivity.this, "登录成功", "登录方式:图书馆登录");
					// The waiting login callback is invoked only when the screen was opened with
					// one of the VIP, book-purchase or sign-in lottery flags set to a non-zero
					// value, and a callback is registered.
					if(getIntent().getIntExtra("flag_buy_vip", 0) != 0||getIntent().getIntExtra("flag_buy_book", 0) != 0||getIntent().getIntExtra("flag_sign_lottery", 0) != 0){
	                	if(LoginGate.getInstance().getCallback() != null)
	                		LoginGate.getInstance().getCallback().onLoginSuccess();
	                }
					Intent i = new Intent();
					// Announced through LocalBroadcastManager, so only receivers registered in
					// this app's process get the sign-in success action.
					i.setAction("com.BriraRio.signin.success");
					LocalBroadcastManager.getInstance(UserSignInLibraryActivity.this).sendBroadcast(i);
					
					break;
				default:
					AnalyticsUtils.trackEvent(UserSignInLibraryActivity.this, "登录失败", "登录方式:图书馆登录");
					break;
			}
		}
		
	}

}
