package com.alnovia.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.alnovia.fisheyemagick.R;
import com.alnovia.task.FilterTaskTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.FutureTask;

/**
 * The jobs, driven from the launcher entry through the screen and the menu.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private static final String FAILED = "Could not save the image";

	/** Starts the app from its launcher intent, as a phone does. */
	static MainActivity start() {
		final Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.alnovia.fisheyemagick");
		assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
		return Robolectric.buildActivity(MainActivity.class, launch).setup().get();
	}

	static void menu(MainActivity act, int id) {
		assertTrue(shadowOf(act).getOptionsMenu().performIdentifierAction(id, 0));
		idle();
	}

	/** Open, answering the photo pick with the given file. */
	static void open(MainActivity act, File file) {
		menu(act, R.id.action_open);
		final Intent pick = shadowOf(act).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		assertEquals("image/*", pick.getType());
		shadowOf(act).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		idle();
	}

	/** Waits for the queued tasks and for what they start, then runs their results. */
	static void idle() {
		for (int i = 0; i < 2; i++) {
			final FutureTask<Void> done = new FutureTask<>(() -> null);
			AsyncTask.SERIAL_EXECUTOR.execute(done);
			try {
				done.get();
			} catch (Exception e) {
				throw new AssertionError(e);
			}
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** A 60x40 PNG photo whose red tells x and green tells y. */
	static File photo() throws Exception {
		final File file = File.createTempFile("photo", ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			FilterTaskTest.positions(60, 40).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	private static MainActivity startWithPhoto() throws Exception {
		final MainActivity act = start();
		open(act, photo());
		return act;
	}

	private static Bitmap shown(MainActivity act) {
		return ((BitmapDrawable) ((ImageView) act.findViewById(R.id.imageView)).getDrawable()).getBitmap();
	}

	private static File appDir(MainActivity act) {
		return new File(Environment.getExternalStorageDirectory(), act.getString(R.string.app_name));
	}

	@Test
	public void startShowsMenuAndSaveAndShareWithoutPhotoDoNothing() {
		final MainActivity act = start();
		final Menu menu = shadowOf(act).getOptionsMenu();
		assertEquals("Open", menu.findItem(R.id.action_open).getTitle());
		assertEquals("Save", menu.findItem(R.id.action_save).getTitle());
		assertEquals("Share", menu.findItem(R.id.action_share).getTitle());
		menu(act, R.id.action_save);
		menu(act, R.id.action_share);
		assertNull(ShadowToast.getLatestToast());
		assertNull(shadowOf(act).getNextStartedActivity());
	}

	@Test
	public void previewShowsRoundFisheyeAndAngleOneOnlySquaresAndCircles() throws Exception {
		final File file = photo();
		final Bitmap src = BitmapFactory.decodeFile(file.getPath());
		final MainActivity act = start();
		open(act, file);
		final Bitmap out = shown(act);
		assertEquals(40, out.getWidth());
		assertEquals(40, out.getHeight());
		assertEquals(0, out.getPixel(0, 0));
		assertEquals(src.getPixel(30, 20), out.getPixel(20, 20));
		assertNotEquals(src.getPixel(15, 20), out.getPixel(5, 20));

		menu(act, R.id.action_open);
		shadowOf(act).receiveResult(shadowOf(act).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
		idle();
		assertSame(out, shown(act));

		// Dragging the angle control to its start: angle 1.
		final View bar = act.findViewById(R.id.seekBar);
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 5, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 5, 0));
		idle();
		assertEquals(src.getPixel(15, 20), shown(act).getPixel(5, 20));
		assertEquals(src.getPixel(30, 33), shown(act).getPixel(20, 33));
	}

	@Test
	public void saveWritesJpegRegistersItAndTellsThePath() throws Exception {
		final MainActivity act = startWithPhoto();
		menu(act, R.id.action_save);
		final File[] saved = appDir(act).listFiles();
		assertEquals(1, saved.length);
		final String path = saved[0].getPath();
		assertTrue(path.matches(".*/\\d{8}_\\d{6}\\.jpg"));
		final BitmapFactory.Options opts = new BitmapFactory.Options();
		assertEquals(40, BitmapFactory.decodeFile(path, opts).getWidth());
		assertEquals("image/jpeg", opts.outMimeType);
		assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(path));
		assertTrue(ShadowToast.getTextOfLatestToast().contains(path));
	}

	@Test
	public void failedSaveSendsHitAndTellsUserAndShareStartsNothing() throws Exception {
		final MainActivity act = startWithPhoto();
		// A plain file where the folder should be makes the image unwritable.
		assertTrue(appDir(act).createNewFile());
		menu(act, R.id.action_save);
		assertEquals(FAILED, ShadowToast.getTextOfLatestToast());
		assertTrue(ShadowLog.getLogsForTag("Tracker").get(0).msg.contains("Save to SDCard Failed"));
		assertTrue(ShadowMediaScannerConnection.getSavedPaths().isEmpty());

		ShadowToast.reset();
		menu(act, R.id.action_share);
		assertEquals(FAILED, ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(act).getNextStartedActivity());
	}

	@Test
	public void shareSavesShareJpgAndStartsSendIntent() throws Exception {
		final MainActivity act = startWithPhoto();
		menu(act, R.id.action_share);
		final File file = new File(appDir(act), "share.jpg");
		assertTrue(file.isFile());
		final Intent send = shadowOf(act).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/jpeg", send.getType());
		assertEquals(Uri.fromFile(file), send.getParcelableExtra(Intent.EXTRA_STREAM));
		assertEquals("Fisheye", send.getStringExtra(Intent.EXTRA_SUBJECT));
		final int grants = Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION;
		assertEquals(grants, send.getFlags() & grants);
	}
}
