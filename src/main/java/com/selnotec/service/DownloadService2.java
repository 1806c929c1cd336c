/*
 * Downloads an apk on a worker thread and opens the package installer for it. A client binds, sets
 * the URL on the binder, then calls start. The worker writes the file and posts the result to the
 * main looper. There the service shows a toast or starts the installer, then stops itself.
 */
package com.selnotec.service;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the update apk whose url the settings screen hands to the binder, then opens the
 * installer for it.
 */
public class DownloadService2 extends Service {

	private final DownloadBinder binder = new DownloadBinder();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private String apkUrl;
	private boolean downloading;

	public class DownloadBinder extends Binder {

		public void setApkUrl(String url) {
			apkUrl = url;
		}

		public void start() {
			// Repeated start calls during a download are ignored; the flag is cleared only on the
			// main thread once the result is handled.
			if (downloading) {
				return;
			}
			downloading = true;
			new Thread(new Runnable() {
				@Override
				public void run() {
					final File apk = download();
					// Toast and startActivity run on the main looper, hence the post back from the
					// worker.
					handler.post(new Runnable() {
						@Override
						public void run() {
							downloading = false;
							if (apk == null) {
								Toast.makeText(DownloadService2.this, "下载失败!", Toast.LENGTH_SHORT).show();
							} else {
								install(apk);
							}
							stopSelf();
						}
					});
				}
			}).start();
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	/** The downloaded file, or null when the download failed. */
	File download() {
		// Null when external storage is unavailable, so the internal files directory is used
		// instead.
		File dir = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
		if (dir == null) {
			dir = getFilesDir();
		}
		dir.mkdirs();
		// The fixed name means each download overwrites the previous update file.
		File apk = new File(dir, "update.apk");
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(apkUrl).openConnection();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				conn.disconnect();
				return null;
			}
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(apk);
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			out.close();
			in.close();
			conn.disconnect();
			return apk;
		} catch (Exception e) {
			// Removes a partial file; a null or malformed URL also lands here and yields null.
			apk.delete();
			return null;
		}
	}

	private void install(File apk) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// Needed because the activity is started from a Service context, not from an activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Uri uri;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			// From Android N on, file URIs cannot be passed to other apps, so a FileProvider
			// content URI is used. Its authority must match the provider declared for this
			// package, and the read grant lets the installer open it.
			uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", apk);
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		} else {
			uri = Uri.fromFile(apk);
		}
		intent.setDataAndType(uri, "application/vnd.android.package-archive");
		startActivity(intent);
	}
}
