/*
 * A started service that reads a version XML from the server, tells the UI through local
 * broadcasts whether to download or install an update, and downloads the package itself.
 * onStartCommand sends an intent carrying ACTION_DOWNLOAD to installOrDownload; any other intent,
 * including a null restart intent, goes to checkUpdate. checkUpdate fills latestVersion,
 * description, downloadUrl and minVersion, and installOrDownload, the file names and the
 * broadcasts all read these later. A download in the same instance therefore depends on a
 * completed check. The service stops itself on most finished paths, and downloadTask blocks a
 * second HttpUtils download.
 */
package com.neusoft.neuchild.net;

import android.app.DownloadManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.neusoft.neuchild.activity.MainApplication;
import com.neusoft.neuchild.net.manager.RequestManager;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.neusoft.neuchild.app.AppConfig;
import com.neusoft.neuchild.utils.DeviceUtils;
import com.neusoft.neuchild.utils.LogUtil;
import com.neusoft.neuchild.utils.PrefsUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class UpdateService extends Service {

	private static final String VERSION_URL = ApiUrls.SERVER + "downloads/android/apkversion_neuchild.xml";
	private static final String TAG = "UpdateService";

	/**
	 * Non-null while an HttpUtils download runs. It is cleared in both the success and failure
	 * callbacks.
	 */
	private HttpHandler<File> downloadTask;

	public static final String EXTRA_ACTION = "action";
	public static final int ACTION_DOWNLOAD = 1;
	public static final String EXTRA_GET_INFO_WITH_DOWNLOAD = "get_info_with_download";

	/**
	 * These fields are filled from the version XML and stay empty until a check parses it. An
	 * empty downloadUrl makes both download paths do nothing.
	 */
	private String latestVersion = "";
	private String description = "";
	private String downloadUrl = "";
	private String minVersion = "";

	private DownloadManager downloadManager;


	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent, which a START_STICKY restart can deliver, runs a check with the download
		// hint enabled.
		if (intent == null) {
			checkUpdate(true);
		} else {
			switch (intent.getIntExtra(EXTRA_ACTION, -1)) {
				case ACTION_DOWNLOAD:
					installOrDownload();
					break;
				default:
					checkUpdate(intent.getBooleanExtra(EXTRA_GET_INFO_WITH_DOWNLOAD, true));
					break;
			}
		}

		return START_STICKY;
	}

	/**
	 * 获取最新版本号
	 *
	 * @return 服务器最新版本
	 */
	public String getLatestVersion() {
		return latestVersion;
	}

	/**
	 * 开始下载
	 */
	public void startDownload() {
		try {
			// Nothing is enqueued without a known URL or an available network. Any exception is
			// only printed.
			if (!downloadUrl.equals("")) {
				if (DeviceUtils.isNetworkAvailable(getApplicationContext())) {
					downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
					DownloadManager.Request request = new DownloadManager.Request(Uri.parse(downloadUrl));
					request.setVisibleInDownloadsUi(true);
					request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
					// The destination name is NeuChild_ followed by the version, with no file
					// extension.
					request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "NeuChild_" + latestVersion);
					long enqueue = downloadManager.enqueue(request);

					// change preference
					PrefsUtils.saveDownloadId(getApplicationContext(), enqueue);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 请求网络，判断是否有版本更新，如果有，发送版本更新的广播，通知更新
	 */
	public void checkUpdate(final boolean withDownload) {
		final TextRequest request = new TextRequest(VERSION_URL, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					// The response text is turned back into bytes with the platform default
					// charset for the XML parser.
					InputStream inputStream = new ByteArrayInputStream(response.getBytes());
					// create factory
					DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
					DocumentBuilder builder;

					// create documentBuilder
					builder = factory.newDocumentBuilder();
					// create document
					org.w3c.dom.Document doc;

					doc = builder.parse(inputStream);
					Element root = doc.getDocumentElement();
					NodeList childNodes = root.getChildNodes();

					// Only direct children of the root element are examined. Unknown names are
					// ignored, and a repeated name keeps its last value.
					for (int j = 0; j < childNodes.getLength(); j++) {
						Node node = childNodes.item(j);
						if (node.getNodeName().equals("version")) {
							latestVersion = node.getFirstChild().getNodeValue();
							/*
							 * 记录最新版本号
							 */
							MainApplication app = (MainApplication) getApplication();
							app.setLatestVersion(latestVersion);

						} else if (node.getNodeName().equals("overview")) {
							description = node.getFirstChild().getNodeValue();
						} else if (node.getNodeName().equals("url")) {
							downloadUrl = node.getFirstChild().getNodeValue();
						} else if (node.getNodeName().equals("minversion")) {
							minVersion = node.getFirstChild().getNodeValue();
						} else if (node.getNodeName().equals("probation-url")) {
							// probation-url is written into a static field on AppConfig, which
							// makes it visible app-wide.
							AppConfig.probationUrl = node.getFirstChild().getNodeValue();
						}
					}

					// The service stops when the installed version is at least the latest one, or
					// when offline. A non-numeric version part throws NumberFormatException, which
					// the catch below handles by stopping the service as well.
					if (isUpToDate() || !DeviceUtils.isNetworkAvailable(UpdateService.this)) {
						UpdateService.this.stopSelf();
						return;
					}

					// An apk already downloaded for this version skips the download prompt. This
					// path returns without stopping the service.
					if (hasDownloadedApk()) {
						/*
						 * 如果已经下载，发送安装提醒广播
						 */
						Intent i = new Intent("com.neusoft.neuchild.update.hint.install");
						i.putExtra("path", getDownloadDir() + getApkBaseName() + ".apk");
						i.putExtra("force",isForceUpdate(minVersion));
						LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(i);
						return;
					}


					// The download prompt is sent only when requested and no HttpUtils download is
					// running. The service is left running either way.
					if (withDownload && downloadTask == null) {
						/*
						 * 检测到版本更新，发送广播，通知开始下载
						 */
						Intent i = new Intent("com.neusoft.neuchild.update.hint.download");
						i.putExtra("latestVersion", latestVersion);
						i.putExtra("description", description);
						i.putExtra("force", isForceUpdate(minVersion));
						LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(i);
					}
					return;

				} catch (ParserConfigurationException e) {
				} catch (PackageManager.NameNotFoundException e) {
				} catch (SAXException e) {
				} catch (IOException e) {
				} catch (NumberFormatException e) {
				}

				/*
				 * 如果没法检测到版本更新，自杀
				 */
				UpdateService.this.stopSelf();
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				/*
				 * 没法连接网络，自杀
				 */
				UpdateService.this.stopSelf();
			}
		});

		RequestManager.addRequest(request, "version");
	}

	/**
	 * 获取下载目录
	 *
	 * @return 下载目录路径
	 */
	private String getDownloadDir() {
		// The path ends with a separator, so a file name can be appended directly.
		return Environment.getExternalStorageDirectory().getPath() + File.separator + Environment.DIRECTORY_DOWNLOADS + File.separator;
	}

	/**
	 * 获取下载文件名（不带后缀名）
	 *
	 * @return 下载文件名
	 */
	private String getApkBaseName() {
		// This depends on latestVersion, so before a check it yields just "NeuChild_".
		return "NeuChild_" + getLatestVersion();
	}

	/**
	 * 判断是否已经有下载好的安装包
	 *
	 * @return 是否有下载好的安装包
	 */
	private boolean hasDownloadedApk() {
		String apkName = getDownloadDir() + getApkBaseName();
		File apkFile = new File(apkName + ".apk");

		return apkFile.exists();
	}

	/**
	 * 安装或下载版本
	 */
	public void installOrDownload() {
		String apkName = getDownloadDir() + getApkBaseName();
		final String zipPath = apkName + ".zip";
		final String apkPath = apkName + ".apk";

		final File apkFile = new File(apkPath);
		// An existing apk is announced for install at once, and then the service stops.
		if (apkFile.exists()) {
			/*
			 * 如果apk存在，安装
			 */
			Intent installIntent = new Intent("com.neusoft.neuchild.update.hint.install");
			installIntent.putExtra("force",isForceUpdate(minVersion));
			installIntent.putExtra("path", apkFile.getAbsolutePath());
			LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(installIntent);
			stopSelf();
		} else {
			/*
			 * apk不存在，下载apk，下载完成之后，安装
			 */
			if (downloadTask != null) {
				// Returns while a download is running, so repeated download actions do not start a
				// second one.
				return;
			}
			final File zipFile = new File(zipPath);
			// With no URL, or no network, this returns silently and leaves the service running.
			if (!downloadUrl.equals("")) {
				if (!DeviceUtils.isNetworkAvailable(getApplicationContext())) {
					return;
				}
			} else {
				return;
			}

			HttpUtils downloader = new HttpUtils();
			// The download goes to a .zip path and is renamed to .apk only on success. A partly
			// written file therefore never matches the .apk name that hasDownloadedApk and the
			// install branch look for.
			downloadTask = downloader.download(downloadUrl, zipFile.getAbsolutePath(), true, false, new RequestCallBack<File>() {
				@Override
				public void onLoading(long total, long current, boolean isUploading) {
					// For example, 512 of 2048 bytes gives 25.0. Progress is sent as a global
					// broadcast, not through the local manager used for the hints.
					float percent = current * 1.0f / total * 100f;
					Intent updatePercent = new Intent("StartDownloadNewApk");
					updatePercent.putExtra("progress", percent);
					sendBroadcast(updatePercent);
				}

				@Override
				public void onSuccess(ResponseInfo<File> responseInfo) {
					File sourceFile = new File(zipFile.getAbsolutePath());
					File destFile = new File(apkFile.getAbsolutePath());
					// The file is renamed only if the zip exists and no apk is there yet. The
					// install broadcast is sent regardless.
					if (sourceFile.exists() && !destFile.exists()) {
						sourceFile.renameTo(destFile);
					}

					Intent installIntent = new Intent("com.neusoft.neuchild.update.hint.install");
					installIntent.putExtra("ver", latestVersion);
					installIntent.putExtra("minVer", minVersion);
					installIntent.putExtra("des", description);
					installIntent.putExtra("path", destFile.getAbsolutePath());
					LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(installIntent);
					downloadTask = null;
					stopSelf();
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					LogUtil.e("更新最新版失败", "" + error.getMessage());
					downloadTask = null;
					stopSelf();
				}
			});
		}
	}

	/**
	 * 判断当前的版本是不是最新版本
	 *
	 * @return 是否是最新版本
	 * @throws android.content.pm.PackageManager.NameNotFoundException 包管理器的异常
	 */
	private boolean isUpToDate() throws PackageManager.NameNotFoundException {
		// Compares numeric dot-separated parts from left to right over the length of the latest
		// version, counting missing current parts as 0. For example, current 2.3 against latest
		// 2.3.1 compares 0 with 1 in the third part, so it is not up to date. Current 2.4.0
		// against latest 2.3.9 finds 4 > 3, so it is up to date. Current parts beyond the latest
		// version's length are ignored, so 2.3.1 against 2.3 counts as up to date.
		String currentVersion = com.neusoft.neuchild.app.AppConfig.getInstance().getVersionName();
		String[] currentArray = currentVersion.split("\\.");
		String[] latestArray = latestVersion.split("\\.");

		for (int i = 0; i < latestArray.length; i++) {
			int current = i < currentArray.length ? Integer.valueOf(currentArray[i]) : 0;
			if (current < Integer.valueOf(latestArray[i])) {
				return false;
			} else if (current > Integer.valueOf(latestArray[i])) {
				return true;
			}
		}

		return true;
	}

	private boolean isForceUpdate(String minVer) {
		try {
			String currentVersion = com.neusoft.neuchild.app.AppConfig.getInstance().getVersionName();
			// Drops the last dot part and compares the rest as a float with minVer. For example,
			// current 2.3.1 becomes 2.3, and with minVer "2.4" the update is forced. Any failure
			// returns false, including a version name with no dot, where substring throws.
			String currentV = currentVersion.substring(0, currentVersion.lastIndexOf("."));
			Float oldVersion = Float.valueOf(currentV);
			Float minVersionValue = Float.valueOf(minVer);
			if (oldVersion < minVersionValue) {
				return true;
			}
		} catch (Exception ex) {
		}
		return false;

	}

}
