/*
 * Hosts a TreeFragment in the contentLayout container of activity_tree, with the back control
 * hidden before the content view is set.
 */
package com.BriraRio.activity;

import android.os.Bundle;

import com.BriraRio.R;
import com.BriraRio.fragment.discovery.TreeFragment;
import com.kongyu.project.ApkEditorLoader;

public class TreeActivity extends BaseActivity{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ApkEditorLoader.load(this);
        setBackVisible(false);
        setContentView(R.layout.activity_tree);
        ApkEditorLoader.load(this);
        getFragmentManager().beginTransaction().replace(R.id.contentLayout, new TreeFragment()).commit();
    }
}
