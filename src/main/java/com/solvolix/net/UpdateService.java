/*
 * A background service that reads a remote XML version file and compares it with the installed
 * version. When the remote version is newer, it uses local broadcasts either to announce an APK
 * that is already downloaded or to offer a download. The parsed version, overview, url and
 * minversion are kept in fields that startOrInstall reads later. Without a prior check in this
 * instance, the url is empty and the file name becomes NeuChild_.apk. Downloads are saved as a
 * .zip file that is renamed to .apk on success, and the service stops itself when a step finishes
 * or fails.
 */
package com.solvolix.net;

import android.app.DownloadManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import com.daldaro.app.AppSettings;
import com.daldaro.app.MainApplication;
import com.BriraRio.net.config.NetworkConfig;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.book.utils.AppUtils;
import com.book.utils.ConfigPrefs;
import com.book.utils.Constants2;
import com.book.utils.Logger;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class UpdateService extends Service {
	private static final String TAG = "UpdateService";
	/**
	 * The system property update.url, when set, replaces the built-in address.
	 */
	private static final String VERSION_URL = System.getProperty("update.url", "http://www.publisher.example/downloads/android/apkversion_neuchild.xml");
	public static final String EXTRA_GET_INFO_WITH_DOWNLOAD = "get_info_with_download";
	private String version = "";
	private String overview = "";
	private String url = "";
	private String minVersion = "";

	/**
	 * Non-null while an HttpUtils download is running. It prevents a second download from starting
	 * and is cleared in both the success and failure callbacks.
	 */
	private HttpHandler<File> downloadTask;
	private DownloadManager downloadManager;

	public static final String EXTRA_ACTION = "action";
	public static final int ACTION_START_DOWNLOAD = 1;

	@Override
	public IBinder onBind(final Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(final Intent intent, final int flags, final int startId) {
		// The system passes a null intent when it restarts this START_STICKY service. That case is
		// treated as a full check, which may offer a download.
		if (intent == null) {
			checkUpdate(true);
		} else {
			switch (intent.getIntExtra(EXTRA_ACTION, -1)) {
			case ACTION_START_DOWNLOAD:
				startOrInstall();
				break;
			default:
				// Any other action, or no action at all, runs a check; the download-offer flag
				// defaults to true.
				checkUpdate(intent.getBooleanExtra(EXTRA_GET_INFO_WITH_DOWNLOAD, true));
			}
		}
		return START_STICKY;
	}

	public String getVersion() {
		return version;
	}

	public void startDownload() {
		try {
			// Does nothing without a known URL or a network connection. Errors are only printed.
			// The file is named from the version with no extension, and the download id is saved
			// to ConfigPrefs.
			if (!url.equals("") && AppUtils.isNetworkAvailable(getApplicationContext())) {
				downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
				DownloadManager.Request request = new DownloadManager.Request(
						Uri.parse(url));
				request.setVisibleInDownloadsUi(true);
				request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
				request.setDestinationInExternalPublicDir(
						Environment.DIRECTORY_DOWNLOADS, "NeuChild_" + version);
				long downloadId = downloadManager.enqueue(request);
				ConfigPrefs.saveDownloadId(getApplicationContext(), downloadId);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void checkUpdate(final boolean getInfoWithDownload) {
		final TextRequest texR = new TextRequest(VERSION_URL,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String result) {
						try {
							InputStream is = new ByteArrayInputStream(
									result.getBytes());
							DocumentBuilderFactory factory = DocumentBuilderFactory
									.newInstance();
							// refuse DTDs so no external entities get resolved; parsers without the feature skip it
							try {
								factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
							} catch (ParserConfigurationException ignored) {
							}
							DocumentBuilder builder = factory
									.newDocumentBuilder();
							Document doc = builder.parse(is);
							Element root = doc.getDocumentElement();
							// Only direct children of the root element are examined, and each
							// value is taken from that child's first child node.
							NodeList nList = root.getChildNodes();
							for (int i = 0; i < nList.getLength(); i++) {
								Node node = nList.item(i);
								if (node.getNodeName().equals("version")) {
									version = node.getFirstChild()
											.getNodeValue();
									((MainApplication)getApplication()).setToken(version);
								} else if (node.getNodeName()
										.equals("overview")) {
									overview = node.getFirstChild()
											.getNodeValue();
								} else if (node.getNodeName().equals("url")) {
									url = node.getFirstChild()
											.getNodeValue();
								} else if (node.getNodeName()
										.equals("minversion")) {
									minVersion = node.getFirstChild().getNodeValue();
								} else if (node.getNodeName().equals("probation-url")){
									Constants2.probationUrl = node.getFirstChild().getNodeValue();
								}

							}
							// 判断是否已经是最新版本
							if (!isUpToDate() && AppUtils.isNetworkAvailable(UpdateService.this)) {
								// If NeuChild_<version>.apk already exists in the download folder,
								// it is offered for install instead of starting a new download.
								// When neither branch applies, stopSelf is not called here.
								if(isApkDownloaded()){
									Intent broadcastIntent = new Intent("com.BriraRio.update.hint.install");
									broadcastIntent.putExtra("path",getDownloadDir()
											+ getApkBaseName()
											+ ".apk");
									broadcastIntent.putExtra("force",isForced(minVersion));
									LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(
											broadcastIntent);
								}else if(getInfoWithDownload && downloadTask == null) {
									Intent broadcastIntent = new Intent("com.BriraRio.update.hint.download");
									broadcastIntent.putExtra("latestVersion",version);
									broadcastIntent.putExtra("description",overview);
									broadcastIntent.putExtra("force",isForced(minVersion));
									LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(
											broadcastIntent);
								}
							}else {
								stopSelf();
							}
						} catch (ParserConfigurationException e) {
							stopSelf();
						} catch (PackageManager.NameNotFoundException e) {
							stopSelf();
						} catch (SAXException e) {
							stopSelf();
						} catch (IOException e) {
							stopSelf();
						} catch (NumberFormatException e) {
							stopSelf();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						stopSelf();
					}
				});

		NetworkConfig.add(texR,"version");
	}

	private String getDownloadDir(){
		return Environment.getExternalStorageDirectory().getPath() +
				File.separator + Environment.DIRECTORY_DOWNLOADS + File.separator;
	}

	private String getApkBaseName(){
		return "NeuChild_" + getVersion();
	}

	private boolean isApkDownloaded(){
		String apkDestPath = getDownloadDir()
				+ getApkBaseName();
		File dest = new File(apkDestPath + ".apk");
		return dest.exists();
	}

	public void startOrInstall(){
		String apkDestPath = getDownloadDir()
				+ getApkBaseName();
		final File dest = new File(apkDestPath + ".apk");
		// An existing APK is announced with its absolute path and the service stops. Otherwise a
		// download starts only if none is already running.
		if(dest.exists()) {
			Intent broadcastIntent = new Intent("com.BriraRio.update.hint.install");
			broadcastIntent.putExtra("force",isForced(minVersion));
			broadcastIntent.putExtra("path",dest.getAbsolutePath());
			LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(
					broadcastIntent);
			stopSelf();
		}else if(downloadTask == null) {
			// The file is downloaded under a .zip name first, so the .apk name appears only after
			// a download has completed.
			final File zipFileDest = new File(apkDestPath + ".zip");
			if (!url.equals("") && AppUtils.isNetworkAvailable(getApplicationContext())) {
				HttpUtils httpUtils = new HttpUtils();
				downloadTask = httpUtils.download(url, zipFileDest.getAbsolutePath(), true, false,
						new RequestCallBack<File>() {
							@Override
							public void onLoading(long total, long current, boolean isUploading) {
								Intent intent = new Intent("StartDownloadNewApk");
								// Progress is a percentage of the total: 250 of 1000 bytes gives
								// 25.0. It is sent as a global broadcast, unlike the local install
								// and download hints.
								float progress = ((current * 1.0f) / total) * 100.0f;
								intent.putExtra("progress", progress);
								sendBroadcast(intent);
							}

							@Override
							public void onSuccess(ResponseInfo<File> responseInfo) {
								File zipFile = new File(zipFileDest.getAbsolutePath());
								File installFile = new File(dest.getAbsolutePath());
								// The rename happens only when no APK exists yet. The install
								// broadcast is sent either way, with the .apk path.
								if (zipFile.exists() && !installFile.exists()) {
									zipFile.renameTo(installFile);
								}

								Intent broadcastIntent = new Intent("com.BriraRio.update.hint.install");
								broadcastIntent.putExtra("ver", version);
								broadcastIntent.putExtra("minVer", minVersion);
								broadcastIntent.putExtra("des", overview);
								broadcastIntent.putExtra("path", installFile.getAbsolutePath());
								LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(
										broadcastIntent);

								downloadTask = null;
								stopSelf();
							}

							@Override
							public void onFailure(HttpException exception, String errormsg) {
								Logger.e("更新最新版失败", exception.getMessage() + "");
								downloadTask = null;
								stopSelf();
							}

						});

			}
		}
	}
	/**
	 * @return 是否已经是最新版
	 */
	private boolean isUpToDate() throws PackageManager.NameNotFoundException {
		boolean result = true;
		String current = AppSettings.getInstance()
				.getVersion();
		String[] cArr = current.split("\\.");
		String[] vArr = version.split("\\.");
		// Compares the versions segment by segment, looping over the remote segments only. Missing
		// local segments count as 0, and the first difference decides. For example, local 1.2
		// against remote 1.2.1 reaches 0 < 1 and returns false. Local 1.3 against remote 1.2.9
		// returns true at the second segment.
		for (int i=0;i<vArr.length;i++){
			int c = i < cArr.length ? Integer.parseInt(cArr[i]) : 0;
			int v = Integer.parseInt(vArr[i]);
			if(c < v){
				result = false;
				break;
			}else if(c > v){
				result = true;
				break;
			}else{
				result = true;
			}
		}
		return result;
	}

	private boolean isForced(String minVersion){
		boolean isForced = false;
		try{
			String current = AppSettings.getInstance()
					.getVersion();
			// Drops the last segment of the installed version, then compares with zeros padding
			// the shorter list. For example, installed 2.3.1 becomes 2.3. Against minversion 2.4,
			// the second segment gives 3 < 4, so the update is forced. Against minversion 2.3, all
			// segments match and the update is not forced.
			String[] sArr = current.substring(0, current.lastIndexOf(".")).split("\\.");
			String[] mArr = minVersion.split("\\.");
			for (int i = 0; i < Math.max(sArr.length, mArr.length); i++) {
				int s = i < sArr.length ? Integer.parseInt(sArr[i]) : 0;
				int m = i < mArr.length ? Integer.parseInt(mArr[i]) : 0;
				if (s != m) {
					isForced = s < m;
					break;
				}
			}
		}catch(Exception ex){
		}
		// Any parse error leaves the result false, and so does an installed version with no dot,
		// because the substring call throws.
		return isForced;
	}
}
