/*
 * Shows a VipPayFragment with the launching intent's extras. It relays selected activity results
 * to a callback that another object registers through setResultCallback.
 */
package com.BriraRio.activity;

import android.content.Intent;
import android.os.Bundle;

import com.BriraRio.fragment.vip.VipPayFragment;
import com.kongyu.project.ApkEditorLoader;

public class VipReadActivity extends BaseUserActivity {
    public static final String INTENT_KEY_SHOW_ALL = "intent_key_show_all";

    private ResultCallback resultCallback;

    public void setResultCallback(ResultCallback resultCallback) {
        this.resultCallback = resultCallback;
    }

    @Override
    protected String getPageTitle() {
        return null;
    }

    /**
     * Kept as a field so the shown fragment instance stays reachable after onCreate.
     */
    VipPayFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ApkEditorLoader.load(this);

        fragment = new VipPayFragment();
        showFragment(fragment, getIntent().getExtras());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result codes 4099 and 4100 notify the registered callback. The request code and the
        // returned data are not examined, and any other code is ignored.
        switch (resultCode) {
            case 4099:
            case 4100:
                resultCallback.onResult();
                break;
            default:
                break;
        }
    }

    public interface ResultCallback {
        void onResult();
    }
}
