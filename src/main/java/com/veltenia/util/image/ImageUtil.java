/*
 * Loads images into ImageViews through Universal Image Loader and reads images the user picked or
 * captured. Every display call goes through loader, which sets up the shared loader with a default
 * configuration if it is not yet set up and builds the shared display options once.
 * getBitmapFormUri decodes a content Uri at reduced size in two passes. getFileFromMediaUri turns
 * a Uri into a local file and copies the data into the cache when no path is available.
 */
package com.veltenia.util.image;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.veltenia.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 图片加载(Universal Image Loader)和相册、相机图片的读取
 */
public class ImageUtil {
	/** 读取图片时最长边的像素上限 */
	private static final int MAX_SIDE = 800;
	/**
	 * Built on the first loader call and shared after that; both LoadImage variants use it.
	 */
	private static DisplayImageOptions defaultOptions;

	/**
	 * MyApplication联网后才初始化ImageLoader,之前的加载先用默认配置初始化
	 */
	private static ImageLoader loader(Context context) {
		ImageLoader loader = ImageLoader.getInstance();
		// isInited keeps this from replacing a configuration that was already set.
		if (!loader.isInited())
			loader.init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
		if (defaultOptions == null)
			defaultOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.list_default)
					.showImageForEmptyUri(R.drawable.list_default).showImageOnFail(R.drawable.list_default)
					.cacheInMemory(true).cacheOnDisk(true).build();
		return loader;
	}

	/** 加载中、地址为空或失败时显示默认图 */
	public static void LoadImage(ImageView view, String url) {
		loader(view.getContext()).displayImage(url, view, defaultOptions);
	}

	/** 按给定尺寸解码,用于列表缩略图 */
	public static void LoadImage(ImageView view, String url, int width, int height) {
		loader(view.getContext()).displayImage(url, new ImageViewAware(view), defaultOptions,
				new ImageSize(width, height), null, null);
	}

	/** 加载完成前保留控件原有的图 */
	public static void myloadImage(ImageView view, String url) {
		loader(view.getContext()).displayImage(url, view);
	}

	public static Bitmap getBitmapFormUri(Activity ac, Uri uri) throws IOException {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// The first pass reads only the dimensions; the stream is used up by then, so it is opened
		// again below.
		InputStream input = ac.getContentResolver().openInputStream(uri);
		BitmapFactory.decodeStream(input, null, options);
		input.close();
		int sample = 1;
		// Doubles the sample until the longer side fits MAX_SIDE: 3000x2000 gives 3000/2 = 1500,
		// then 3000/4 = 750, so sample 4 yields about 750x500.
		while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE)
			sample *= 2;
		// A fresh Options object clears inJustDecodeBounds, so this pass returns pixels.
		options = new BitmapFactory.Options();
		options.inSampleSize = sample;
		input = ac.getContentResolver().openInputStream(uri);
		// decodeStream returns null when the data cannot be decoded as an image.
		Bitmap bitmap = BitmapFactory.decodeStream(input, null, options);
		input.close();
		return bitmap;
	}

	/**
	 * 图片对应的文件:file地址直接取路径,媒体库地址取其文件,都取不到时复制到缓存目录
	 */
	public static File getFileFromMediaUri(Context context, Uri uri) throws IOException {
		// A file Uri already carries the path.
		if ("file".equalsIgnoreCase(uri.getScheme()))
			return new File(uri.getPath());
		Cursor cursor = context.getContentResolver().query(uri,
				new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		if (cursor != null) {
			try {
				// Some providers give no value in the DATA column; the stream copy below handles
				// that case.
				if (cursor.moveToFirst() && cursor.getString(0) != null)
					return new File(cursor.getString(0));
			} finally {
				cursor.close();
			}
		}
		// A timestamped cache file, so the caller gets a copy rather than the original.
		File file = new File(context.getCacheDir(), "media_" + System.currentTimeMillis() + ".jpg");
		InputStream input = context.getContentResolver().openInputStream(uri);
		OutputStream output = new FileOutputStream(file);
		byte[] buffer = new byte[8192];
		// Copies in 8 KB chunks until read reports no more bytes.
		for (int n; (n = input.read(buffer)) > 0;)
			output.write(buffer, 0, n);
		output.close();
		input.close();
		return file;
	}
}
