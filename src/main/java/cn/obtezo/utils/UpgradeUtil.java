/*
 * Checks a remote JSON version descriptor, downloads an update APK or MCU file to external
 * storage, and starts the system installer. getUpdateInfo fetches and parses the descriptor, and
 * haveNewVersion and getServiceMCUVersion keep the result in upgradeInfo. Both download methods
 * set file to the path they write, which installApk reads, so a download has to run before
 * installApk. installApk also checks the file against the descriptor's md5 when one was fetched.
 * downloadNewApk shows progress in one notification with id 0, which is built on first use and
 * cancelled on success or error.
 */
package cn.obtezo.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.core.content.FileProvider;

import cn.obtezo.entity.UpgradeInfo;
import cn.obtezo.mazdacarassist.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class UpgradeUtil {
	final String tag = "upgrade";
	/**
	 * Set by whichever download ran last, before any bytes are written, and read by installApk.
	 */
	File file = null;
	Context context;
	UpgradeInfo upgradeInfo = null;

	private NotificationManager mNotificationManager = null;
	private Notification mNotification = null;
	/**
	 * Last whole percentage shown, so the notification is only redrawn when the percentage
	 * changes; it is not reset between downloads.
	 */
	int oldResult = 0;

	public UpgradeUtil(Context context) {
		this.context = context;
	}

	// 有新版本返回1，无新版本返回2，异常返回0
	public int haveNewVersion(String versionURL) {
		upgradeInfo = getUpdateInfo(versionURL);
		if (upgradeInfo == null) {
			return 0;
		}

		try {
			// Installed versionCode compared with the server's vcode: server 12 against installed
			// 11 gives 1, and an equal or lower server code gives 2.
			int mVersionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
			int server_version_code = upgradeInfo.vcode;
			if (server_version_code > mVersionCode) {
				return 1;
			} else {
				return 2;
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return 0;
	}

	public int getServiceMCUVersion(String versionURL) {
		upgradeInfo = getUpdateInfo(versionURL);
		if (upgradeInfo == null) {
			return 0;
		}

		// A failed fetch also returns 0, so a caller cannot tell it from a server vcode of 0.
		return upgradeInfo.vcode;
	}

	/**
	 * Returns 1 when external storage is not mounted, 0 after the whole body is written, and -1 on
	 * any exception; the file goes in the external storage root and replaces any file of that
	 * name.
	 */
	public int downloadNewMCU(String loadURL, String fileName) {
		try {
			if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				return 1;
			}
			URL url = new URL(loadURL);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(5000);
			int filesize = conn.getContentLength();// 根据响应获取文件大小
			Log.d(tag, "total size:" + filesize);

			InputStream is = conn.getInputStream();

			file = new File(Environment.getExternalStorageDirectory(), fileName);
			FileOutputStream fos = new FileOutputStream(file);
			BufferedInputStream bis = new BufferedInputStream(is);
			byte[] buffer = new byte[1024];
			int len;
			while ((len = bis.read(buffer)) != -1) {
				fos.write(buffer, 0, len);
			}
			fos.close();
			bis.close();
			is.close();
			return 0;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return -1;
	}

	public int downloadNewApk(String loadURL) {
		try {
			if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				return 1;
			}
			URL url = new URL(loadURL);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(5000);
			int filesize = conn.getContentLength();// 根据响应获取文件大小
			Log.d(tag, "total size:" + filesize);

			InputStream is = conn.getInputStream();

			// The name is always the same, so each APK download overwrites the previous one.
			file = new File(Environment.getExternalStorageDirectory(), "new-HudNavi.apk");
			FileOutputStream fos = new FileOutputStream(file);
			BufferedInputStream bis = new BufferedInputStream(is);
			byte[] buffer = new byte[1024];
			int len;
			int total = 0;
			while ((len = bis.read(buffer)) != -1) {
				fos.write(buffer, 0, len);
				total += len; // 获取当前下载量
				// The progress is passed on after every 1024-byte read; showProgressNotification
				// drops calls that would not change the percentage.
				showProgressNotification(filesize, total);
			}
			fos.close();
			bis.close();
			is.close();

		} catch (Exception e) {
			e.printStackTrace();
			if (mNotificationManager != null) {
				mNotificationManager.cancel(0);
			}
			return -1;
		}
		// Needed because showProgressNotification only cancels when it sees 100%, which it never
		// does if the size was unknown.
		if (mNotificationManager != null) {
			mNotificationManager.cancel(0);
		}
		return 0;
	}

	private void showProgressNotification(int filesize, int total) {
		// Skips unknown sizes (getContentLength gives -1), empty reads and totals past the
		// announced size; this also keeps filesize away from zero in the division below.
		if (filesize <= 0 || total <= 0 || total > filesize) {
			return;
		}
		// Float math keeps total * 100 from overflowing int on files over about 21 MB; 512000 of
		// 1024000 bytes gives 50.
		int downs = (int) ((float) total * 100.0f / (float) filesize);
		if (oldResult == downs) {
			return;
		}
		oldResult = downs;
		Log.d(tag, "progress:" + downs);
		// Built once and reused, so later updates only change its RemoteViews.
		if (mNotification == null || mNotificationManager == null) {
			// 实例化Notification
			Notification.Builder mNotiBuilder = new Notification.Builder(context);
			// 初始化Notification
			mNotiBuilder.setSmallIcon(R.drawable.ic_launcher);
			mNotiBuilder.setTicker("开始下载");
			mNotiBuilder.setContentTitle("正在下载");
			mNotiBuilder.setWhen(System.currentTimeMillis());
			mNotiBuilder.setAutoCancel(false);// 点击通知栏不自动消除
			mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

				// The channel id is the package name, the same id the channel is created with
				// below.
				mNotiBuilder.setChannelId(context.getPackageName());
			}
			mNotification = mNotiBuilder.build();
			mNotification.icon = R.drawable.ic_launcher;
			mNotification.tickerText = "开始下载";
			mNotification.contentView = new RemoteViews(context.getPackageName(), R.layout.notification_view);
			mNotification.flags |= Notification.FLAG_NO_CLEAR;
		}

		// 每次接收到从url流中下载的byte，就更新这个progressBar
		mNotification.contentView.setTextViewText(R.id.content_view_text, "已下载 " + downs + "%");
		mNotification.contentView.setProgressBar(R.id.content_view_progress, filesize, total, false);

		// From Android O a notification is only shown if its channel exists, so the channel is
		// created before notify.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationChannel notificationChannel = new NotificationChannel(context.getPackageName(), "Mazda",
					NotificationManager.IMPORTANCE_HIGH);
			mNotificationManager.createNotificationChannel(notificationChannel);
		}
		mNotificationManager.notify(0, mNotification);

		// At 100% the notification is removed right after the last update.
		if (downs >= 100)// 当进度为最大时，结束通知栏显示
		{
			mNotificationManager.cancel(0);
		}
	}

	public UpgradeInfo getUpgradeInfo() {
		return upgradeInfo;
	}

	/**
	 * Any network, I/O or JSON error, including a missing key, gives null; all six keys must be
	 * present.
	 */
	private UpgradeInfo getUpdateInfo(String url) {
		try {
			HttpGet get = new HttpGet(url);
			HttpClient client = new DefaultHttpClient();
			HttpResponse response = client.execute(get);
			HttpEntity entity = response.getEntity();
			String data = EntityUtils.toString(entity);
			JSONObject jsonObject = new JSONObject(data);

			int vcode = jsonObject.getInt("vcode");
			String vname = jsonObject.getString("vname");

			String date = jsonObject.getString("date"); // 最近更新日期
			String changed = jsonObject.getString("changed");
			String apkurl = jsonObject.getString("url");
			String md5 = jsonObject.getString("md5");
			Log.d(tag, "json:" + vname + " " + date + " " + changed);
			UpgradeInfo ret = new UpgradeInfo();
			ret.vcode = vcode;
			ret.vname = vname;
			ret.date = date;
			ret.updateContent = changed;
			ret.md5 = md5;
			ret.downloadUrl = apkurl;

			return ret;
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return null;
	}

	public void installApk() {
		if (context == null) {
			return;
		}

		if (file == null || !file.exists()) {
			return;
		}

		// The digest check is skipped when no descriptor was fetched or it has no md5; a mismatch
		// stops the install.
		if (upgradeInfo != null && upgradeInfo.md5 != null && !matchesMd5(file, upgradeInfo.md5)) {
			Log.d(tag, "md5 mismatch, install skipped");
			return;
		}

		Intent intent = new Intent(Intent.ACTION_VIEW);
		// From API 24 a file URI cannot be handed to another app, so a FileProvider content URI
		// with a read grant is used; the authority string must match the provider declared for the
		// app.
		if (Build.VERSION.SDK_INT >= 24) {
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);// 版本在7.0以上是不能直接通过uri访问的,添加这句话
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			Uri contentUri = FileProvider.getUriForFile(context, "cn.obtezo.mazdacarassist.fileProvider", file);
			intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
		} else {
			// NEW_TASK is needed because context need not be an Activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		}
		context.startActivity(intent);
	}

	/**
	 * Reads the file in 8 KB chunks and compares the lowercase hex digest with expected, ignoring
	 * case and surrounding spaces; any read error gives false.
	 */
	private boolean matchesMd5(File apk, String expected) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			InputStream in = new FileInputStream(apk);
			try {
				byte[] buffer = new byte[8192];
				int len;
				while ((len = in.read(buffer)) != -1) {
					digest.update(buffer, 0, len);
				}
			} finally {
				in.close();
			}
			StringBuilder sb = new StringBuilder();
			for (byte b : digest.digest()) {
				// Masking makes the byte unsigned, so -1 prints as "ff" and not "ffffffff".
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString().equalsIgnoreCase(expected.trim());
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

}
