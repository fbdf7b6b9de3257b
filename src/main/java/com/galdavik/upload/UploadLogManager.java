/*
 * Sends each saved crash log to the server and deletes those the server accepts. It lists the
 * directory CrashHandler writes to and uploads the files one at a time through
 * HttpManager.uploadFile.
 */
package com.galdavik.upload;

import android.content.Context;

import com.galdavik.capture.CrashHandler;
import com.galdavik.utils.LogHelper;

import java.io.File;

/**
 * 上传崩溃日志,上传成功的文件删除
 */
public class UploadLogManager {

	private static final String TAG = UploadLogManager.class.getName();
	private static UploadLogManager instance;
	private final Context mContext;

	private UploadLogManager(Context context) {
		mContext = context.getApplicationContext();
	}

	public static synchronized UploadLogManager getInstance(Context context) {
		if (instance == null)
			instance = new UploadLogManager(context);
		return instance;
	}

	public void uploadLogFile() {
		File[] files = new File(mContext.getFilesDir(), CrashHandler.LOG_DIR).listFiles();
		// listFiles gives null when the directory does not exist yet, that is, before any crash
		// has been logged.
		if (files == null)
			return;
		for (File file : files) {
			try {
				// Only an exact "ok" reply removes the file; any other reply or an exception keeps
				// it for the next call.
				if ("ok".equals(HttpManager.uploadFile(file)))
					file.delete();
			} catch (Exception e) {
				LogHelper.e(TAG, "upload " + file.getName() + " failed: " + e);
			}
		}
	}
}
