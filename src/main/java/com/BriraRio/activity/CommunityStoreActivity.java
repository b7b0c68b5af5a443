/*
 * Shows the community store as a web page for the signed-in user. onCreate builds the store
 * address from the user id and puts a web fragment in the container. Back presses step through the
 * page's web history before leaving the activity.
 */
package com.BriraRio.activity;

import android.os.Bundle;

import com.BriraRio.R;
import com.BriraRio.data.User;
import com.app.fragment.UrlWebFragment;
import com.solvolix.net.Urls;
import com.kongyu.project.ApkEditorLoader;

public class CommunityStoreActivity extends BaseActivity {

    private UrlWebFragment storeFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ApkEditorLoader.load(this);
        setUseDefaultLayout(false);
        setContentView(R.layout.activity_community_store);
        ApkEditorLoader.load(this);
        User user = getCurrentUser();
        // With no current user no fragment is added, so storeFragment stays null and onBackPressed
        // goes straight to the default behaviour.
        if (user != null) {
            storeFragment = UrlWebFragment.newInstance(Urls.COMMUNITY_STORE_URL + user.getUserId() + "&version=5.2.8");
            getFragmentManager().beginTransaction().replace(R.id.containerView, storeFragment).commit();
        }
    }

    @Override
    public void onBackPressed() {
        if (storeFragment != null && storeFragment.getWebView().canGoBack()) {
            storeFragment.getWebView().goBack();
        } else {
            super.onBackPressed();
        }
    }

}
