/*
 * Hosts the user-info fragment and records an analytics event for users who are not guests. It
 * also reacts to results coming back for request code 1. Results 4097 and 4100 close this screen.
 * Result 4099 is passed up with its data before closing, and any other result leaves the screen
 * open.
 */
package com.BriraRio.activity;

import android.content.Intent;
import android.os.Bundle;

import com.BriraRio.dao.UserDbManager;
import com.BriraRio.data.User;
import com.BriraRio.fragment.userinfo.UserInfoFragment;
import com.book.utils.AnalyticsUtils;
import com.book.utils.AppUtils;
import com.kongyu.project.ApkEditorLoader;

public class UserInformationActivity  extends BaseUserActivity {
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ApkEditorLoader.load(this);
        showFragment(new UserInfoFragment());
        User user=new UserDbManager(this).getCurrentUser();
        // Guests are left out of this event; the check uses the user read from the local database.
        if(!AppUtils.isGuest(this,user)){
        	AnalyticsUtils.trackEvent(this,"NickNameClick","Phone");
        }  
        
    }
    
    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 1 is acted on. A case that breaks from the inner switch reaches the
        // finish() after it, while the default case returns before it.
        switch (requestCode) {
            
            case 1:
                switch (resultCode) {
                    case 4097:
                    case 4100:
                        break;
                    // 4099 is the code that OtherLoginTask sets on a successful login. Its data,
                    // org_id and org_name, is forwarded unchanged to this activity's caller.
                    case 4099:
                        setResult(4099, data);
                        finish();
                        break;
                    default:
                        return;
                }
                finish();
            break;
            default: break;
        }

    }

    @Override
    protected String getPageTitle() {
        return null;
    }
    
}
