package com.letv.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageUtilsTest {

	@Test
	public void scaleCropToFitKeepsTheMiddle() {
		// 400x200: red left quarter, green middle half, blue right quarter.
		Bitmap original = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(original);
		Paint paint = new Paint();
		paint.setColor(Color.RED);
		canvas.drawRect(0, 0, 100, 200, paint);
		paint.setColor(Color.GREEN);
		canvas.drawRect(100, 0, 300, 200, paint);
		paint.setColor(Color.BLUE);
		canvas.drawRect(300, 0, 400, 200, paint);

		Bitmap result = ImageUtils.scaleCropToFit(original, 300, 300, true);

		assertEquals(300, result.getWidth());
		assertEquals(300, result.getHeight());
		assertEquals(Color.GREEN, result.getPixel(2, 2));
		assertEquals(Color.GREEN, result.getPixel(297, 297));
		assertTrue(original.isRecycled());
	}
}
