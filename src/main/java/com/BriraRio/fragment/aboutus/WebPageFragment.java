/*
 * Shows one web page, either the company page or the FAQ, chosen by the "Content" argument that
 * the container sets. When onPreLoad() is true the fragment registers itself as the activity's
 * back listener. Both that listener and the back button lead to goBack, which asks the container's
 * switchListener for the home page and passes this fragment along to be hidden.
 */
package com.BriraRio.fragment.aboutus;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.BriraRio.R;
import com.BriraRio.activity.UserCentreActivity;
import com.BriraRio.fragment.account.BaseUserFragment;

public class WebPageFragment extends BaseUserFragment {
	
	private ImageButton backButton;
	private TextView titleText;
	private WebView webView;
	private AboutUsContainerFragment.SwitchListener switchListener ;
	
	public void setSwitchListener(AboutUsContainerFragment.SwitchListener listener) {
		this.switchListener = listener;
	}
	
	/*
	   * Listener for back presses forwarded by the activity.
	   */ 
	  private UserCentreActivity .BackListener loginStateListener = new UserCentreActivity .BackListener() {
		  @Override 
		  public void onBack() { 
			  goBack(false);
		  } 
	  };
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_agreement, container, false);
		
		return view;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		if(onPreLoad()) {
			((UserCentreActivity)getActivity())
				.setBackListener(loginStateListener);
		}
		backButton = (ImageButton)view.findViewById(R.id.btn_back_login);
		titleText = (TextView)view.findViewById(R.id.titleText);
		webView = (WebView)view.findViewById(R.id.agreeWebview);
		Bundle data = getArguments();
		// Only the exact value "about_us" selects the company page; no arguments, a null value or
		// any other text shows the FAQ.
		if(data!=null && data.getString("Content")!=null && (data.getString("Content").equals("about_us"))){
			titleText.setText("关于公司");
			webView.loadUrl("http://files.example/downloads/about_we/about_we.html");
		}else{
			titleText.setText("FAQ");
			webView.loadUrl("http://files.example/downloads/faq.html");
		}
		
		webView.setWebViewClient(new WebViewClient(){
			@Override
			public void onReceivedError(WebView errorView, int errorCode, String description,
					String failingUrl) {
				super.onReceivedError(errorView, errorCode, description, failingUrl);
				// On a load error the view's content is replaced with a blank HTML page.
				webView.loadData("<html><body><h1></h1></body></html>","text/html", "UTF-8");
			}
		});
		//返回按钮
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View clicked) {
				goBack(true);
			}
		});
		
	}
	
	private void goBack(boolean ifBackToHome) {
		// In container mode nothing happens when there is no switchListener; outside container
		// mode the activity is finished.
		if(onPreLoad()) {
				if(switchListener != null) {
					// Asks for the home page and then clears the back listener, so later Back
					// presses are no longer sent here.
					switchListener.onPageRequested(AboutUsContainerFragment.PAGE_HOME,null,this); 
					((UserCentreActivity)getActivity())
					.setBackListener(null);
				}
		} else {
			getActivity().finish();
		}
	}
	
	@Override
	public String getPageName() {
		return null;
	}

}
