/*
 * Lets the user crop a picture to a centred square and returns the saved file's path. onCreate
 * decodes the image named by the "path" extra at a reduced sample size and shows it. The clip
 * button then cuts the largest centred square, shrinks it to at most CLIP_SIZE, writes it as JPEG
 * into the cache directory and finishes with RESULT_OK and the new path. If the decode fails, the
 * activity finishes at once without setting a result.
 */
package com.clips;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.veltenia.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 裁剪头像:取图片中间的正方形,保存后把文件路径作为结果extra "path"返回
 */
public class ClipActivity extends Activity {
	/** 裁剪结果的最大边长 */
	private static final int CLIP_SIZE = 400;
	private Bitmap bitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_clipimage);
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		String path = getIntent().getStringExtra("path");
		BitmapFactory.decodeFile(path, options);
		// The first decode only filled in the dimensions; the sample size is the shorter side
		// divided by CLIP_SIZE, never below 1, so a 1600x1200 image requests 1200/400 = 3.
		options.inSampleSize = Math.max(1, Math.min(options.outWidth, options.outHeight) / CLIP_SIZE);
		options.inJustDecodeBounds = false;
		bitmap = BitmapFactory.decodeFile(path, options);
		if (bitmap == null) {
			Toast.makeText(this, "图片加载失败", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		((ImageView) findViewById(R.id.id_clipImageLayout)).setImageBitmap(bitmap);
		findViewById(R.id.id_action_clip).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clip();
			}
		});
	}

	private void clip() {
		// Crop offsets centre the square: for a 600x400 bitmap the side is 400, x starts at
		// (600-400)/2 = 100 and y at 0.
		int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
		Bitmap square = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2,
				(bitmap.getHeight() - side) / 2, side, side);
		// Only shrinks; a square smaller than CLIP_SIZE keeps its own size.
		if (side > CLIP_SIZE)
			square = Bitmap.createScaledBitmap(square, CLIP_SIZE, CLIP_SIZE, true);
		// The millisecond timestamp gives each crop its own file in the cache directory.
		File file = new File(getCacheDir(), "clip_" + System.currentTimeMillis() + ".jpg");
		try {
			FileOutputStream out = new FileOutputStream(file);
			square.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
		} catch (IOException e) {
			Toast.makeText(this, "保存失败", Toast.LENGTH_SHORT).show();
			return;
		}
		// The caller reads the saved file from the "path" extra of the result.
		setResult(RESULT_OK, new Intent().putExtra("path", file.getPath()));
		finish();
	}
}
