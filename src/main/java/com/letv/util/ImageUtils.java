/*
 * Two static helpers. getBitmapFromUri decodes a full-size bitmap through the ContentResolver, and
 * scaleCropToFit turns any bitmap into an exact width x height copy by drawing it through a
 * scale-and-centre matrix.
 */
package com.letv.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

/**
 * Bitmap helpers for the avatars.
 */
public class ImageUtils {

	/**
	 * Decodes the picture at uri (file or content), or null when it can't be read.
	 */
	public static Bitmap getBitmapFromUri(Context context, Uri uri) {
		InputStream in = null;
		try {
			in = context.getContentResolver().openInputStream(uri);
			// decodeStream returns null without throwing when the data isn't an image, so callers
			// get null in that case too.
			return BitmapFactory.decodeStream(in);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Scales original so that it covers width x height and crops the overflow evenly from both
	 * sides, keeping the middle. With recycle the original is recycled afterwards.
	 */
	public static Bitmap scaleCropToFit(Bitmap original, int width, int height, boolean recycle) {
		int originalWidth = original.getWidth();
		int originalHeight = original.getHeight();
		// Taking the larger ratio makes both sides reach the target. Example: 200x100 into 100x100
		// gives max(0.5, 1.0) = 1.0.
		float scale = Math.max((float) width / originalWidth, (float) height / originalHeight);

		Matrix matrix = new Matrix();
		matrix.setScale(scale, scale);
		// Centres the scaled image: the 200-wide copy shifts by (100 - 200) / 2 = -50, so 50
		// pixels are cut from each side, and y shifts by 0.
		matrix.postTranslate((width - originalWidth * scale) / 2f, (height - originalHeight * scale) / 2f);

		Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		// Filtering smooths the scaled pixels; the original is recycled only after this draw has
		// read it.
		canvas.drawBitmap(original, matrix, new Paint(Paint.FILTER_BITMAP_FLAG));
		if (recycle) {
			original.recycle();
		}
		return result;
	}
}
