package com.alnovia.activity;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.SeekBar;

import com.alnovia.fisheyemagick.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app in Robolectric from its launcher entry, opens -Dphoto at -Dangle and writes the
 * screen to target/screen.png. Not a test: run it with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	public void run() throws Exception {
		final MainActivity act = MainActivityTest.start();
		((SeekBar) act.findViewById(R.id.seekBar)).setProgress(Integer.parseInt(System.getProperty("angle", "45")) - 1);
		MainActivityTest.open(act, new File(System.getProperty("photo")));
		final View screen = act.getWindow().getDecorView();
		final Bitmap bmp = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bmp));
		final File png = new File("target/screen.png").getAbsoluteFile();
		try (FileOutputStream out = new FileOutputStream(png)) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen written to " + png);
	}
}
