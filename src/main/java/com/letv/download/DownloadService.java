package com.letv.download;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.letv.util.FileUtils;
import com.letv.util.Tools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Started service that downloads one file per start command on its own thread. Binding is not
 * supported, so onBind returns null.
 */
public class DownloadService extends Service {
	private URL url = null;
	private String name = null;
	private int fileSize = 0;
	private int downloadSize;
	String furl;

	/**
	 * Every start launches a separate download thread into "lexiaobao/", using the "name" and
	 * "url" extras of the intent. A sticky restart brings a null intent, which names no file.
	 */
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent == null) {
			return super.onStartCommand(intent, flags, startId);
		}
		name = intent.getStringExtra("name");
		furl = intent.getStringExtra("url");
		DownloadThread downloadThread = new DownloadThread(furl, "lexiaobao/",
				name);
		Thread t = new Thread(downloadThread);
		t.start();
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Returns 0 after a full copy and 1 when path plus fileName already exists, in which case
	 * nothing is read. Returns -1 when the name is rejected or an exception occurs after the
	 * connection opens; a copy cut off that way is deleted. Failures while connecting propagate as
	 * IOException.
	 */
	public int downloadFile(String urlStr, String path, String fileName)
			throws IOException {
		if (!isPlainFileName(fileName)) {
			return -1;
		}
		url = new URL(Tools.encodeUrl(urlStr));

		HttpURLConnection urlconn = (HttpURLConnection) url.openConnection();
		InputStream inputstream = urlconn.getInputStream();
		File file = null;
		try {
			FileUtils fileutils = new FileUtils();
			// The connection is already open here even when the existing file means nothing is
			// downloaded, so it is dropped unread.
			if (fileutils.isFileExist(path + fileName)) {
				urlconn.disconnect();
				return 1;
			} else {

				if (!fileutils.isFileExist(path)) {
					fileutils.createSDDir(path);
				}
				file = fileutils.createSDFile(path + fileName);
				OutputStream outputStream = new FileOutputStream(file);
				// getContentLength gives -1 when the server sends no length.
				fileSize = urlconn.getContentLength();
				byte[] buffer = new byte[4096];
				int length = 0;
				downloadSize = 0;
				while ((length = inputstream.read(buffer)) != -1) {
					outputStream.write(buffer, 0, length);
					downloadSize += length;
					
				}
				outputStream.flush();

				System.out.println("=======okkkkk=====" + downloadSize);
				if (file == null) {
					return -1;
				} else {
					inputstream.close();
					outputStream.close();
					return 0;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (file != null) {
				file.delete();
			}
		}
		return -1;
	}

	/**
	 * Rejects names that contain either path separator, and the "." and ".." entries, so the file
	 * lands directly inside path. A null name passes this check.
	 */
	private static boolean isPlainFileName(String fileName) {
		if (fileName == null) {
			return true;
		}
		return fileName.indexOf('/') < 0 && fileName.indexOf('\\') < 0
				&& !fileName.equals(".") && !fileName.equals("..");
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	class DownloadThread implements Runnable {
		String urlStr = null;
		String path = null;
		String fileName = null;

		public DownloadThread(String urlStr, String path, String fileName) {
			this.urlStr = urlStr;
			this.fileName = fileName;
			this.path = path;
		}

		public void run() {
			try {
				int result = downloadFile(urlStr, path, fileName);
				if (result == 1) {
					System.out.println("downloadFile Existed");
				} else if (result == -1) {
					System.out.println("downloadFile Failed");
				} else if (result == 0) {
					System.out.println("downloadFile Success");
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
