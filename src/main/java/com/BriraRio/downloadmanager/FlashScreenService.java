/*
 * Background service that fetches splash-screen image info from a server, records the display type
 * in preferences, stores each unexpired entry through BookDao, and downloads images not yet cached
 * in the FlashScreen folder under the app storage directory. onStartCommand starts the request. On
 * success, handleSplashImages filters the entries into the shared screens list, and a worker
 * thread runs downloadRunnable, writing each image through saveImage. When that thread finishes it
 * messages the handler, which stops the service. A failed request, or having no images to fetch,
 * stops the service directly.
 */
package com.BriraRio.downloadmanager;

import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.daldaro.app.AppSettings;
import com.BriraRio.dao.BookDao;
import com.BriraRio.data.ScreenModel;
import com.BriraRio.data.SplashImages;
import com.solvolix.net.RequestCallback;
import com.solvolix.net.RequestManager;
import com.solvolix.net.Urls;
import com.book.utils.ConfigPrefs;
import com.book.utils.Logger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class FlashScreenService extends Service {
	private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	private Date parsedDate;
	private Date now;
	private List<ScreenModel> screens;
	private BookDao dataManager;
	
	/**
	 * Built with the service on the thread that created it, so message 2 sent from the download
	 * thread runs stopSelf back on that thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2:
				stopSelf();
				break;
			}
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		dataManager = new BookDao(this);
		requestSplashImages();
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * 闪屏广告
	 */
	private void requestSplashImages() {
		new RequestManager(this,this).getFromUrl(Urls.SPLASH_IMAGES_URL, SplashImages.class, new RequestCallback<SplashImages>(this) {

			@Override
			public void onSuccess(SplashImages result) {
				super.onSuccess(result);
				if(result != null) {
					handleSplashImages(result);
				}
			}

			@Override
			public void onFailure(int resultCode, String errorMessage) {
				super.onFailure(resultCode, errorMessage);
				stopSelf();
			}
		}.setShowLoading(false).setShowErrorToast(false));
	}

	/**
	 * 处理闪屏所需信息：下载新闪屏缓存、修改闪屏引用类型
	 */
	private void handleSplashImages(SplashImages result) {
		// The type is stored under key "0" before the empty check, so it is updated even when no
		// images come back.
		ConfigPrefs.getConfigPrefs(this).edit().putString("0", result.getType()).apply();

		if(result.getImgsInfo() == null || result.getImgsInfo().isEmpty()){
			return;
		}

		now = new Date();

		screens = new ArrayList<>();

		for(ScreenModel e : result.getImgsInfo()) {
			try {
				parsedDate = dateFormat.parse(e.getTime_to());

				// time_to parses to midnight of its day. During that day now is after it, but the
				// formatted dates match, so the entry is kept; from the next day on it is skipped
				// as expired.
				if (now.after(parsedDate) && !dateFormat.format(now).equals(e.getTime_to())) {
					continue;
				}

				String filename = e.getImageName();
				File folder = new File(AppSettings.storageDir + "FlashScreen/");
				if (!folder.exists())
					folder.mkdirs();

				File mediaFile = new File(folder.getPath() + "/" + filename);
				// Only entries with no cached file are queued for download.
				if (!mediaFile.exists()) {
					screens.add(e);
				}

				// Every unexpired entry is saved here, including ones whose image is already
				// cached.
				dataManager.saveScreenModel(e);

			} catch (ParseException e1) {

			}
		}
		if (screens.size() != 0) {
			new Thread(downloadRunnable).start();
		} else {
			stopSelf();
		}
	}

	Runnable downloadRunnable = new Runnable() {
		@Override
		public void run() {
			byte[] x = null;

			HttpClient client = new DefaultHttpClient();
			// One client serves every request, and a failure on one image is caught so the loop
			// moves on to the next.
			for (ScreenModel screen : screens) {
				HttpGet get = new HttpGet(screen.getImageUrl());
				HttpResponse responseGet;
				try {
					responseGet = client.execute(get);

					try {
						x = EntityUtils.toByteArray(responseGet.getEntity());

						saveImage(screen.getImageName(), x);
					} catch (Exception e) {
					}

				} catch (IOException e) {
					e.printStackTrace();
				}

			}
			// Sent once every queued image has been tried, whatever each outcome was.
			handler.sendEmptyMessage(2);
		}
	};

	/**
	 * 保存在sdcard目录
	 */
	public boolean saveImage(String filename, byte[] x) {
		boolean b = false;
		// Writes only when external storage is mounted; otherwise it logs and returns false.
		if (Environment.getExternalStorageState() // 判断是否插入SD卡
				.equals(android.os.Environment.MEDIA_MOUNTED)) {

			File folder = new File(
					AppSettings.storageDir + "FlashScreen/");
			if (!folder.exists())
				folder.mkdirs();
			File imageFile = new File(folder, filename);
			// Rejects names that resolve outside the folder, such as ../x.png.
			if (!isInsideFolder(folder, imageFile)) {
				return false;
			}

			FileOutputStream fileOutputStream = null;
			try {
				fileOutputStream = new FileOutputStream(
						imageFile);
				fileOutputStream.write(x, 0, x.length);

				// Set only after the whole array has been written.
				b = true;
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (fileOutputStream != null) {
					try {
						fileOutputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		} else {
			Logger.e("FlashScreen saved fail", "SDCard can't be used.");
		}

		return b;
	}

	public static boolean isInsideFolder(File folder, File file) {
		try {
			// The trailing separator keeps a sibling folder such as FlashScreenOld from matching
			// the FlashScreen prefix, and a path that cannot be resolved counts as outside.
			String base = folder.getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

}
