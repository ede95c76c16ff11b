package com.alnovia.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The rules the preview, save and share jobs rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class FilterTaskTest {

	/** A bitmap whose red tells x and green tells y. */
	public static Bitmap positions(int w, int h) {
		final Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				bmp.setPixel(x, y, 0xff000000 | x << 16 | y << 8);
			}
		}
		return bmp;
	}

	@Test
	public void trimSquareCropsTheCentre() {
		final FilterTask task = new FilterTask(null, 45);
		Bitmap out = task.trimSquare(positions(8, 6));
		assertEquals(6, out.getWidth());
		assertEquals(6, out.getHeight());
		assertEquals(0xff010000, out.getPixel(0, 0));
		out = task.trimSquare(positions(6, 8));
		assertEquals(6, out.getWidth());
		assertEquals(0xff000100, out.getPixel(0, 0));
	}

	@Test
	public void convertKeepsTheInscribedCircleEdgeAndMagnifiesTheCentre() {
		final Bitmap out = new FilterTask(null, 45).doInBackground(positions(100, 100));
		final int edge = out.getPixel(1, 50);
		assertEquals(1, edge >> 16 & 0xff);
		assertEquals(50, edge >> 8 & 0xff);
		// Halfway to the centre, the pixel comes from nearer the centre.
		final int sourceX = out.getPixel(25, 50) >> 16 & 0xff;
		assertTrue(sourceX > 25 && sourceX < 50);
	}
}
