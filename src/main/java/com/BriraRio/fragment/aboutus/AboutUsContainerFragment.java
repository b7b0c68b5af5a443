/*
 * Hosts the About Us pages in one container view and switches between a home list page and a web
 * page. Each child page gets the shared switchListener and calls it to ask for a page. showPage
 * finds or builds that child fragment. On tablets it adds or shows the child and hides the page
 * that asked; on phones it replaces the container content and adds a back-stack entry. currentPage
 * keeps the last page shown, so asking again for the same page does nothing.
 */
package com.BriraRio.fragment.aboutus;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.BriraRio.R;
import com.BriraRio.fragment.account.BaseUserFragment;

/**
 * Aboutuspage parent
 *
 */
public class AboutUsContainerFragment extends BaseUserFragment {
	  private View rootView; 
	  private FragmentManager fragmentManager; 

	  /**
	   * -1 matches no page constant, so the first showPage call always runs.
	   */
	  private int currentPage = -1;
	  
	  static final int PAGE_HOME = 0; 
	  static final int PAGE_FAQ = 1; 
	  /**
	   * One listener is handed to every child page this container creates, and it passes each
	   * request straight to showPage.
	   */
	  SwitchListener switchListener =  new SwitchListener() { 
		  @Override 
		  public void onPageRequested(int page, String content,Fragment supFragment) { 
			  showPage(page,content,supFragment); 
		  } 
	  };
	
	/** 
	 * Listener used to switch between the pages of this container. 
	 */ 
	public interface SwitchListener { 
		  /** 
		   * Requests to switch the current page to the specified one. 
		   */ 
		  void onPageRequested(int page, String content,Fragment supFragment); 
		 } 
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			
			Bundle savedInstanceState) {
		rootView = 
				inflater.inflate(R.layout.fragment_view_userinfo, container, false); 
		initPages();
		return rootView;
	}
	
	@Override 
	  public void onActivityCreated(Bundle savedInstanceState) { 
	    super.onActivityCreated(savedInstanceState); 
	  }
	
	/** 
	   * Initializes pages. 
	   */ 
	  private void initPages() { 
		  // This is reset so that a recreated view shows the home page again, even if currentPage
		  // still holds a value from the earlier view.
		  currentPage = -1;
	    fragmentManager = getFragmentManager();
	    showPage(PAGE_HOME,null,null); 
	  } 
	  
	  @SuppressLint("NewApi") 
	  private void showPage(int page, String content, Fragment supFragment) { 
	    if (currentPage == page) { 
	      return; 
	    } 
	    String tag = null; 
	    Fragment selectedFragment = null; 
	    switch (page) { 
	      case PAGE_HOME:
	    	  tag = "aboutus_home";
	    	  // A fragment found by its tag is reused with its state kept; the listener is set
	    	  // only on newly built fragments.
	    	  selectedFragment = fragmentManager.findFragmentByTag(tag);  
	    	  if(selectedFragment==null){
	    		  selectedFragment = new AboutUsFirstPageFragment();
	    		  ((AboutUsFirstPageFragment)selectedFragment).setSwitchListener(switchListener);
	    	  }
	        break; 
	      case PAGE_FAQ:
	    	  tag = "aboutus_faq";
	    	  selectedFragment = fragmentManager.findFragmentByTag(tag);
	    	  if(selectedFragment==null){
	    		  selectedFragment = new WebPageFragment();
	    		  Bundle arg = new Bundle();
	    		  // WebPageFragment reads Content: "about_us" picks the company page, and null or
	    		  // any other value picks the FAQ page.
	    		  arg.putString("Content", content);
	    		  selectedFragment.setArguments(arg);
	    		  ((WebPageFragment)selectedFragment).setSwitchListener(switchListener);
	    	  }
	    	  
	    	  break; 
	    } 
	    FragmentTransaction transaction = fragmentManager.beginTransaction(); 
	    if(isTablet){
	    	transaction.setCustomAnimations(R.animator.push_left_in,0);
	    }
	    if(isTablet){
	    	// On tablets the page that asked is hidden, not removed, so it can be shown again
	    	// later without being rebuilt.
	    	if(supFragment!=null){
	    		transaction.hide(supFragment);
	    	}
	    	if(!selectedFragment.isAdded()){
	    		// Only the home page gets a tag here. A later FAQ request on a tablet finds
	    		// nothing by tag and builds a new WebPageFragment with the new content.
	    		transaction.add(R.id.ll_login_fragment, selectedFragment, page == PAGE_HOME ? tag : null);	    		
	    	}else{
	    		transaction.show(selectedFragment);
	    	}
	    }else{
	    // On phones the container content is replaced and the step is put on the back stack, so
	    // Back returns to the previous page.
	    transaction.replace(R.id.ll_login_fragment, selectedFragment, tag); 
	    transaction.addToBackStack(null); 
	    }
	    transaction.commit(); 
	    currentPage = page; 
	  } 

	
	@Override
	public String getPageName() {
		return null;
	}

}
