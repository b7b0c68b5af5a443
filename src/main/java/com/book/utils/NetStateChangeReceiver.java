/*
 * Pauses shelf downloads and refreshes the visible screen when a connectivity broadcast shows
 * Wi-Fi is not connected and either mobile data is active with the Wi-Fi-only setting on, or there
 * is no mobile connection. onReceive picks the case, and in the mobile case it also shows a
 * confirm dialog. resumeDownloadsAndRefresh then stores state 2 for each shelf book whose download
 * queue is in state 1 or 4, and pauses that book's task through the application's
 * DownloadController. Afterwards it tells the current activity to redraw if it is one of three
 * known screens.
 */
package com.book.utils;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import com.BriraRio.activity.BookDetailActivity;
import com.BriraRio.activity.BookShelfAndCloudActivity;
import com.BriraRio.activity.SeriesDetailActivity;
import com.daldaro.app.MainApplication;
import com.BriraRio.dao.BookDao;
import com.BriraRio.data.Book;
import com.BriraRio.data.DownloadQueue;
import com.BriraRio.downloadmanager.DownloadController;

import java.util.ArrayList;

public class NetStateChangeReceiver extends BroadcastReceiver{


	@Override
	public void onReceive(Context context, Intent intent) {
		
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(context.CONNECTIVITY_SERVICE);
		
		NetworkInfo mobNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo wifiNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// Nothing happens while Wi-Fi is connected.
		if(!wifiNetInfo.isConnected()){
			// A null mobile NetworkInfo, meaning the device has no mobile network, falls to the
			// else branch and is handled like a lost connection.
			if(mobNetInfo!=null&&mobNetInfo.isConnectedOrConnecting()){
				//如果是4G，在设置界面是否打开了仅wifi下载的按钮
				if(ConfigPrefs.isWifiButtonOn(context)){
					
					// Both button handlers are empty, so the pause below runs at once and does not
					// depend on which button is pressed.
					UiHelper.showConfirmDialog(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							
						}
					}, new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
						}
					}, UiHelper.getCurrentActivity());
					//暂停该app的某些状态
					resumeDownloadsAndRefresh(context.getApplicationContext());


				}
			}else{//网络异常
				//暂停该app的某些状态
				resumeDownloadsAndRefresh(context.getApplicationContext());
			}
		}
		
	}
	
	/**
	 * Each queue's new state is saved before its task is paused, and the screens are refreshed
	 * only after every book has been handled.
	 */
	protected void resumeDownloadsAndRefresh(Context c){
		BookDao bookDao = new BookDao(c);
		ArrayList<Book> books = bookDao.getShelfBooks();
		// The cast needs the app's Application class to be MainApplication, or it throws
		// ClassCastException.
		MainApplication app = (MainApplication) c.getApplicationContext();
		DownloadController dc = app.getDownloadManager();
		for (Book book : books) {
			DownloadQueue dq = bookDao.getDownloadQueueByBookId(book.getId());
			// Books with no queue entry, or in any other state, are left as they are.
			if (dq != null
					&& (dq.getState() == 1 || dq
							.getState() == 4)) {
				dq.setState(2);
				bookDao.saveDownloadQueue(dq);
				String strUrl = book.getFilePathByType(dq.getType());
				// The last character of the type's file path is dropped and the type's extension
				// appended; path "dir/bk_" with extension "pdf" gives "dir/bkpdf". An empty path
				// throws StringIndexOutOfBoundsException.
				String url = strUrl.substring(0,book.getFilePathByType(dq.getType()).length()-1) + book.getExtByType(dq.getType());
				dc.pauseTask(book.getId(), url);
			}
		}

		// A null activity, or any other screen, matches no branch and gets no refresh.
		Activity a = UiHelper.getCurrentActivity();
		if (a instanceof BookShelfAndCloudActivity) {
			((BookShelfAndCloudActivity) a).resetDownloadQueues();
		} else if (a instanceof BookDetailActivity) {
			((BookDetailActivity) a).showPauseState();
		} else if (a instanceof SeriesDetailActivity) {
			SeriesDetailActivity sda = (SeriesDetailActivity) a;
			sda.refreshAdapter();
		}
	}
}
