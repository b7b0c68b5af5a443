/*
 * Base activity whose instances each register in onCreate for the local "xt_local_exit_app"
 * broadcast and finish when it arrives. initActionBar sends that broadcast, so any subclass
 * calling it closes every live instance, itself included. onDestroy unregisters the receiver that
 * onCreate registered.
 */
package com.BriraRio.xuetang.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

public abstract class ExitManyActivity extends BaseActivity {

    protected  BroadcastReceiver exitReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };
    private LocalBroadcastManager broadcastManager;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarEnabled(false);

        //监听退出广播
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("xt_local_exit_app");
        broadcastManager = LocalBroadcastManager.getInstance(this);
        broadcastManager.registerReceiver(exitReceiver, intentFilter);//注册广播接受者
    }

    protected void initActionBar() {
        //广播通知退出整个应用程序
        Intent intent = new Intent("xt_local_exit_app");
        // This goes through the same LocalBroadcastManager, so only receivers in this process get
        // it.
        broadcastManager.sendBroadcast(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        broadcastManager.unregisterReceiver(exitReceiver);//解绑广播接受者
    }
}
