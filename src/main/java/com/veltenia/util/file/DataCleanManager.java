/*
 * Measures and clears the app's internal and external cache directories; the external one is
 * included only while external storage is mounted. The size is the recursive sum of file lengths,
 * shown with two decimals in the largest unit that keeps the value at 1 or more.
 */
package com.veltenia.util.file;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.text.DecimalFormat;

/**
 * 应用缓存(内部和外部缓存目录)的大小和清理
 */
public class DataCleanManager {

	public static String getTotalCacheSize(Context context) {
		long size = getFolderSize(context.getCacheDir());
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
			size += getFolderSize(context.getExternalCacheDir());
		return getFormatSize(size);
	}

	public static void clearAllCache(Context context) {
		deleteDir(context.getCacheDir());
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
			deleteDir(context.getExternalCacheDir());
	}

	private static long getFolderSize(File file) {
		// The null check covers an external cache directory that is unavailable.
		if (file == null || !file.exists())
			return 0;
		if (!file.isDirectory())
			return file.length();
		long size = 0;
		File[] files = file.listFiles();
		if (files != null)
			for (File f : files)
				size += getFolderSize(f);
		return size;
	}

	/** 删除目录里的内容,目录本身保留 */
	private static void deleteDir(File dir) {
		File[] files = dir == null ? null : dir.listFiles();
		if (files == null)
			return;
		for (File f : files) {
			// Children are emptied first, because a directory must be empty before delete can
			// remove it.
			deleteDir(f);
			f.delete();
		}
	}

	private static String getFormatSize(double size) {
		String[] units = { "B", "KB", "MB", "GB" };
		int i = 0;
		// Divides by 1024 while the value allows, up to GB: 1536 bytes gives 1.50KB, and 512 gives
		// 512.00B.
		while (size >= 1024 && i < units.length - 1) {
			size /= 1024;
			i++;
		}
		return new DecimalFormat("0.00").format(size) + units[i];
	}
}
