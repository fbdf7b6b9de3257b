/*
 * Records uncaught exceptions to files before the normal crash handling runs. A single instance
 * comes from getInstance, and init installs it as the default handler while keeping the previous
 * one. On a crash it writes a timestamped log with package, device and thread details and the
 * stack trace under the crash directory of the app's files, then passes the exception on to the
 * saved handler. UploadLogManager reads the same directory.
 */
package com.galdavik.capture;

import android.content.Context;
import android.os.Build;

import com.galdavik.utils.LogHelper;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 未捕获异常写入日志文件,再交给原来的处理器
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private static final String TAG = CrashHandler.class.getName();
	/** 日志文件所在目录(应用files目录下) */
	public static final String LOG_DIR = "crash";
	private static CrashHandler instance;
	private final Context mContext;
	private Thread.UncaughtExceptionHandler mDefaultHandler;

	private CrashHandler(Context context) {
		// Keeps the application context, so the singleton holds no reference to the Activity that
		// created it.
		mContext = context.getApplicationContext();
	}

	/**
	 * The first caller's context fixes the instance; later context arguments are ignored.
	 */
	public static synchronized CrashHandler getInstance(Context context) {
		if (instance == null)
			instance = new CrashHandler(context);
		return instance;
	}

	public void init() {
		// The previous handler must be captured before replacing it, so it can still run after the
		// log is written.
		mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		saveLog(thread, ex);
		// With no previous handler, handling ends once the log is written.
		if (mDefaultHandler != null)
			mDefaultHandler.uncaughtException(thread, ex);
	}

	private void saveLog(Thread thread, Throwable ex) {
		// Milliseconds in the name keep two crashes within the same second from writing to one
		// file.
		String time = new SimpleDateFormat("yyyyMMdd-HHmmss-SSS", Locale.US).format(new Date());
		File dir = new File(mContext.getFilesDir(), LOG_DIR);
		dir.mkdirs();
		try {
			PrintWriter writer = new PrintWriter(new FileWriter(new File(dir, "crash-" + time + ".log")));
			writer.println("time: " + time);
			writer.println("package: " + mContext.getPackageName());
			writer.println("device: " + Build.MANUFACTURER + " " + Build.MODEL + ", sdk " + Build.VERSION.SDK_INT);
			writer.println("thread: " + thread.getName());
			ex.printStackTrace(writer);
			writer.close();
		} catch (Exception e) {
			// A write failure is only logged, so the crash still reaches the previous handler.
			LogHelper.e(TAG, "save crash log failed: " + e);
		}
	}
}
