/*
 * Shows the About Us home page: a list whose header holds the current version, the latest version
 * and a what's-new text, followed by three menu rows (update, FAQ and company info). initViews
 * builds the views, starts the what's-new request and reads both versions; setupMenu then fills
 * the adapter and sets the click handlers. Tapping update starts UpdateService, and progress
 * broadcasts with the action "StartDownloadNewApk" come back through downloadReceiver to the
 * update row. Depending on onPreLoad(), the FAQ and company rows either ask the container's
 * switchListener for the web page or open FaqActivity.
 */
package com.BriraRio.fragment.aboutus;

import android.app.FragmentManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.BriraRio.R;
import com.BriraRio.activity.FaqActivity;
import com.BriraRio.activity.UserCentreActivity;
import com.daldaro.app.MainApplication;
import com.book.customerview.ItemListAdapter;
import com.BriraRio.data.WhatIsNew;
import com.BriraRio.fragment.account.BaseUserFragment;
import com.solvolix.net.RequestCallback;
import com.solvolix.net.UpdateService;
import com.book.utils.AnalyticsUtils;
import com.book.utils.AppUtils;
import com.book.utils.CacheManager;
import com.book.utils.ListUtils;
import com.book.utils.ToastUtils;
import com.book.utils.UiHelper;
import android.widget.AdapterView.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 关于我们
 *
 */
public class AboutUsFirstPageFragment extends BaseUserFragment {
	private ListView listView;
	private ScrollView headerScroll;
	private View headerView;
	private TextView currentVersionText;
	private TextView latestVersionText;
	private TextView whatIsNewText;
	/**
	 * 当前版本号
	 */
	private String currentVersion = "3.0.0";
	
	/**
	 * 最新版本号
	 */
	private String latestVersion;
	private List<String> menuItems;
	private ItemListAdapter<String> adapter;
	private AboutUsContainerFragment.SwitchListener switchListener;
	private View rootView;
	private ImageButton backButton;
	
	public void setSwitchListener(AboutUsContainerFragment.SwitchListener listener) {
		this.switchListener = listener;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_view_aboutus_first_page, container, false);
		initViews();
		setupMenu();
		// The receiver is registered here and unregistered in onDestroyView, so it lives as long
		// as the view.
		IntentFilter filter = new IntentFilter("StartDownloadNewApk");
		context.registerReceiver(downloadReceiver, filter);
		return rootView;
	}
	
	private void loadWhatIsNew() {
		RequestCallback<WhatIsNew> call = new RequestCallback<WhatIsNew>(getSafeContext()) {
			@Override
			public void onSuccess(WhatIsNew result) {
				super.onSuccess(result);
				// A missing result or an empty feature list hides the whole what's-new area
				// instead of showing empty text.
				if(result == null || ListUtils.isEmpty(result.getAosFeatures())){
					if(headerScroll!=null){
						headerScroll.setVisibility(View.GONE);
					}
				}else{
					if(whatIsNewText!=null){
						whatIsNewText.setText(result.getAosFeatures());
					}
				}
			}
			@Override
			public void onFailure(int code, String message) {
				super.onFailure(code, message);
				if(headerScroll!=null){
					headerScroll.setVisibility(View.GONE);
				}
			}
		};
		// Errors are not shown as a toast; a failed request just hides the what's-new area.
		getRequestManager().fetchWhatIsNew(call.setShowErrorToast(false));
	}
	
	private void setupMenu(){
		menuItems = new ArrayList<String>();
		// The order matters: these rows map to click positions 1 to 3, and adapter position 0 is
		// the row that provideView marks for updates.
		menuItems.add(getResources().getString(R.string.update));
		menuItems.add(getResources().getString(R.string.faq));
		menuItems.add(getResources().getString(R.string.about_neumedias));
		adapter = new ItemListAdapter<String>(menuItems);
		adapter.setEnabled(true);
		adapter.setViewProvider(itemViewProvider);
		listView.setAdapter(adapter);
      
		backButton = (ImageButton) rootView.findViewById(R.id.btn_back_login);
		// 8 is the value of View.GONE, so the back button is hidden in embedded mode.
		if(AppUtils.isEmbeddedMode(context)){
			backButton.setVisibility(8);
		}
		//返回按钮
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				goBack(true);
			}
		});
		
		// position 0 is the header view, so menu items start at 1
		listView.setOnItemClickListener(new OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				Intent faqIntent = null;
				switch (position) {
				case 1:
					// The update is offered only when a latest version is known and is newer than
					// the installed one; otherwise the user is told the app is up to date.
					if(latestVersion!=null && !isLatestVersion()){
						// The download starts only on Wi-Fi. The value stored in CacheManager
						// records that the update was asked for from this page.
						if(AppUtils.isWifiConnected(context)){
							UiHelper.showDefaultLoading(context);
							//启动下载服务
							Intent intent = new Intent(context.getApplicationContext(),UpdateService.class);
							context.getApplicationContext().startService(intent);
							
							CacheManager.getInstance(context).put("aboutusState_flag", "clicked");
						}else{
							ToastUtils.show(context, getResources().getString(R.string.wifi_tip), Toast.LENGTH_LONG);
						}
					}else{
						ToastUtils.show(context, getResources().getString(R.string.last_version_warn), Toast.LENGTH_LONG);
					}
					AnalyticsUtils.trackEvent(context, "关于我们页_更新按钮点击", latestVersion);
					break;
				case 2:
					// When onPreLoad() is true, the web page is shown inside the container and
					// this fragment is passed along to be hidden; otherwise FaqActivity opens on
					// its own.
					if(onPreLoad()){
						switchListener.onPageRequested(AboutUsContainerFragment.PAGE_FAQ, null, AboutUsFirstPageFragment.this);
					}else{
						faqIntent = new Intent(getActivity(), FaqActivity.class);
						getActivity().startActivity(faqIntent);
					}
					AnalyticsUtils.trackEvent(context, "关于我们页", "【FAQ】按钮点击");
					break;
				case 3:
					if(onPreLoad()){
						// WebPageFragment checks for "about_us" as the content key and shows the
						// company page instead of the FAQ.
						switchListener.onPageRequested(AboutUsContainerFragment.PAGE_FAQ, "about_us", AboutUsFirstPageFragment.this);
					}else{
						faqIntent = new Intent(getActivity(), FaqActivity.class);
						Bundle data = new Bundle();
						data.putString("Content", "about_us");
						faqIntent.putExtras(data);
						getActivity().startActivity(faqIntent);
					}
					AnalyticsUtils.trackEvent(context, "关于我们页", "【FAQ】按钮点击");
					break;
				default:
					break;
				}
			}
		});
	}
	
	private void initViews() {
		listView = (ListView)rootView.findViewById(R.id.list_aboutus);
		headerView = View.inflate(context, R.layout.aboutus_header_layout, null);
		currentVersionText = (TextView)headerView.findViewById(R.id.current_version);
		latestVersionText = (TextView)headerView.findViewById(R.id.latest_version);
		headerScroll = (ScrollView)headerView.findViewById(R.id.whatIsNewLayout);
		whatIsNewText = (TextView)headerView.findViewById(R.id.whatIsNewView);
		// Touching the list outside the header lets the parents intercept touches again, so the
		// list scrolls normally.
		listView.setOnTouchListener(new View.OnTouchListener() {
			 
			public boolean onTouch(View v, MotionEvent event) {
				
				headerScroll.getParent().requestDisallowInterceptTouchEvent(false);
                return false;
			}
        });
		// While the header's scroll view is touched, its parent is asked not to intercept, so the
		// nested what's-new text can scroll by itself.
		headerScroll.setOnTouchListener(new View.OnTouchListener() {
			 
			public boolean onTouch(View v, MotionEvent event) {
				  v.getParent().requestDisallowInterceptTouchEvent(true); 
				  return false;
			}
        });
		loadWhatIsNew();
		try {
			// Uses the version name of the installed package; if the lookup fails, the "3.0.0"
			// default stays.
			currentVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 16384).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		currentVersionText.setText(getResources().getString(R.string.current_version,currentVersion));
		latestVersion = ((MainApplication)getActivity().getApplication()).getToken();
		// If no newer version is known, the latest-version line shows the current version again.
		if(latestVersion!=null && !isLatestVersion()){
			latestVersionText.setText(getResources().getString(R.string.latest_version, latestVersion));
		}else{
			latestVersionText.setText(getResources().getString(R.string.latest_version,currentVersion));
		}
		UiHelper.applyTextStyle(currentVersionText);
		UiHelper.applyTextStyle(latestVersionText);
		// The header takes list position 0, which moves the menu rows to positions 1 to 3 in the
		// click handler.
		listView.addHeaderView(headerView);
	}
	
	private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
		 
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if(action.equals("StartDownloadNewApk")){
				// -1 is the default when the broadcast carries no progress value.
				float progress = intent.getFloatExtra("progress", -1);
				updateDownloadProgress(progress);
			}
		}
	};
	
	ItemListAdapter.ItemViewProvider itemViewProvider = new ItemListAdapter.ItemViewProvider() {
		
		@Override
		public View provideView(int position, View convertView) {
			ItemHolder holder;
			if(convertView == null){
				holder = new ItemHolder();
				convertView = View.inflate(context, R.layout.aboutus_home_list_item, null);
				holder.progressBar = (ProgressBar)convertView.findViewById(R.id.cauUpdateProgressBar);
				holder.itemText = (TextView)convertView.findViewById(R.id.item_text);
				holder.updateIcon = (ImageView)convertView.findViewById(R.id.update_img);
				holder.progressText = (TextView)convertView.findViewById(R.id.cauUpdateProgressText);
				convertView.setTag(holder);
			}else{
				holder = (ItemHolder)convertView.getTag();
			}
			holder.itemText.setText(menuItems.get(position));
			// position here is the adapter index, not the list index, so 0 is the update row. Its
			// icon and progress views show only when a newer version is known, and the else branch
			// resets views that get recycled.
			if(position == 0 && latestVersion != null && !isLatestVersion()){
				holder.updateIcon.setVisibility(View.VISIBLE);
				holder.progressBar.setVisibility(View.VISIBLE);
				holder.progressText.setVisibility(View.VISIBLE);
			}else{
				holder.updateIcon.setVisibility(View.GONE);
				holder.progressBar.setVisibility(View.GONE);
				holder.progressText.setVisibility(View.GONE);
			}
			return convertView;
		}
	};
    private final class ItemHolder{
    	TextView itemText;
    	ImageView updateIcon;
    	ProgressBar progressBar;
    	TextView progressText;
    }
    
    /**
     * Looks for the visible row whose text equals the update label and writes the progress into
     * it. If that row is scrolled out of view, nothing is updated.
     */
    private void updateDownloadProgress(float progress){
    	for (int i = 0; i < listView.getChildCount(); i++) {
    		ItemHolder tag = (ItemHolder)listView.getChildAt(i).getTag();
			if(tag!=null&&tag.itemText.getText().equals(getResources().getString(R.string.update))){
				tag.updateIcon.setVisibility(View.GONE);
				tag.progressBar.setProgress((int)progress);
				// The text is rounded to one decimal: 45.67 gives Math.round(456.7) = 457, shown
				// as 45.7%, while the bar gets (int)45.67 = 45.
				tag.progressText.setText(String.valueOf(Math.round(progress*10)*1.0f/10)+"%");
				// At 100 or more the progress views are hidden; the update icon was already hidden
				// above.
				if(progress >= 100){
					tag.progressBar.setVisibility(View.GONE);
					tag.progressText.setVisibility(View.GONE);
				}
				break;
			}
		}
    }
    
    /**
     * Compares the numeric parts between dots, up to the number of parts in latestVersion. Current
     * 3.1.0 against latest 3.2 returns false at the second part. 3.2.1 against 3.2 runs out of
     * parts and returns true, so an equal prefix counts as up to date.
     */
    private boolean isLatestVersion(){
    	String[] cvs = currentVersion.split("\\.");
    	String[] lvs = latestVersion.split("\\.");
    	for (int i = 0; i < lvs.length; i++) {
			if(Integer.valueOf(cvs[i])<Integer.valueOf(lvs[i])){
				return false;
			}else if(Integer.valueOf(cvs[i])>Integer.valueOf(lvs[i])){
				return true;
			}
		}
    	return true;
    }
    
    private void goBack(boolean ifBackToHome) {
		// When onPreLoad() is true, the whole fragment back stack is popped and the activity's
		// back listener is cleared; otherwise the activity is closed.
		if(onPreLoad()) {
			getActivity().getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
			((UserCentreActivity)getActivity())
				.setBackListener(null);
		} else {
			getActivity().finish();
		}
	}
    
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		context.unregisterReceiver(downloadReceiver);
	}
	@Override
	public String getPageName() {
		return "关于我们页";
	}
	
}
