/*
 * Decodes a drawable resource and sizes it to the screen. It reads the image's own size first,
 * grows it by the larger of the screen-to-720x1080 width and height ratios, cuts that to 70%, and
 * resizes the full bitmap to the result.
 */
package com.veltenia.util.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.DisplayMetrics;

public class GetImageSizeUtil {
	static float screenWidth, screenHeight;

	public static Bitmap GetImageSizeUtil(int res_id, Context context) {

		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		BitmapFactory.Options options = new BitmapFactory.Options();
		// A bounds-only pass fills outWidth and outHeight without allocating pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(context.getResources(),
				res_id, options);
		options.inJustDecodeBounds = false;
		float scaleWidth = (screenWidth / 720);
		float scaleHeight = (screenHeight / 1080);
		// the larger of the two ratios scales both dimensions
		float scale;
		if (scaleWidth > scaleHeight) {
			scale = scaleWidth;
		} else {
			scale = scaleHeight;
		}
		// E.g. a 1080x1920 screen gives ratios 1.5 and 1.78, so the scale is 1.78, and a 200x100
		// image becomes 248x124 after truncation.
		float width = (float) (options.outWidth * scale * 0.7);
		float height = (float) (options.outHeight * scale * 0.7);
		Matrix matrix = new Matrix();
		matrix.setScale(scale, scale);
		Bitmap bmp = BitmapFactory.decodeResource(context.getResources(),
				res_id);
		return Bitmap.createScaledBitmap(bmp, (int) width, (int) height, true);
	}

}
