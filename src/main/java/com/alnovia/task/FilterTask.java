/*
 * Applies a fisheye remap to a bitmap on a background thread, crops the result to a centred square
 * and masks it to a circle, then shows it in the activity's image view. onPreExecute shows a
 * spinner dialog that is created once and kept in a field. doInBackground chains convert,
 * trimSquare and circle in that order. onPostExecute sets the image, then dismisses the dialog.
 * Subclasses reuse this pipeline and the dialog helpers through the protected members.
 */
package com.alnovia.task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.alnovia.fisheyemagick.R;

/**
 * アニメーションを伴う変換処理のタスク
 */
public class FilterTask extends AsyncTask<Bitmap, Integer, Bitmap> {
	/** 処理対象アクティビティ */
	protected final Activity act;
	
	/** 変換角度 */
	protected final double angle;
	
	/** プログレスダイアログ */
	private ProgressDialog dlg;
	
	/**
	 * コンストラクタ
	 * @param act アクティビティ
	 * @param angle 変換角度
	 */
	public FilterTask(Activity act, double angle) {
		super();
		this.act = act;
		this.angle = angle;
	}

	/* (非 Javadoc)
	 * @see android.os.AsyncTask#onPreExecute()
	 */
	@Override
	protected void onPreExecute() {
		// プログレスダイアログ表示
		this.showProgressDialog();
	}

	/* (非 Javadoc)
	 * @see android.os.AsyncTask#doInBackground(Params[])
	 */
	@Override
	protected Bitmap doInBackground(Bitmap... params) {
		Bitmap tmpBmp;
		// An angle of exactly 1 skips the remap and passes the input straight to cropping; any
		// other value goes through convert.
		if (angle == 1) {
			tmpBmp = params[0];
		} else {
			// 魚眼変換
			tmpBmp = this.convert(params[0]);
		}
		
		// Cropping must come before circle, because circle takes its radius from the width alone
		// and only fits the image when width equals height.
		Bitmap bmpSquaredFisheye = this.trimSquare(tmpBmp);
		// This only requests a collection between the large bitmap allocations; the runtime may
		// ignore it.
		System.gc();

		// 画像を円形に加工
		final Bitmap out = this.circle(bmpSquaredFisheye);
		System.gc();
		
		return out;
	}

	/* (非 Javadoc)
	 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
	 */
	@Override
	protected void onPostExecute(Bitmap bmp) {
		// This runs on the UI thread, so the view can be updated directly.
		final ImageView img = (ImageView) act.findViewById(R.id.imageView);
		img.setImageBitmap(bmp);
		
		this.hideProgressDialog();
	}
	
	/**
	 * プログレスダイアログ表示
	 */
	protected void showProgressDialog() {
		// プログレスダイアログが未生成の場合はスピナー形式のプログレスダイアログを生成して表示
		if (dlg == null) {
			// The dialog is built only on the first call, and later calls show the same instance
			// again.
			dlg = new ProgressDialog(act);
			dlg.setTitle(act.getString(R.string.prg_title));
			dlg.setMessage(act.getString(R.string.prg_msg));
			dlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		}
		dlg.show();
	}

	/**
	 * プログレスダイアログ非表示
	 */
	protected void hideProgressDialog() {
		// 表示中であればクローズ
		if (act.isFinishing() == false && dlg != null) {
			// Dismissal is skipped while the activity is finishing, which also covers a dialog
			// that was never created.
			if (dlg.isShowing() == true) {dlg.dismiss();}
		}
	}

	/**
	 * 魚眼変換
	 * @param img 変換する画像
	 * @return 変換後画像
	 */
	private Bitmap convert(Bitmap img) {
		double w = img.getWidth();
		double h = img.getHeight();
		// Radius is half the shorter side, so a 400x300 image gives 150.
		double radius = Math.min(w, h) / 2;
		int[] pix = new int[(int) (w * h)];
		img.getPixels(pix, 0, (int) w, 0, 0, (int) w, (int) h);
		
		int[] out = new int[(int) (w * h)];
		double cx = w / 2;
		double cy = h / 2;
		double ang = (angle * Math.PI) / 180;
		double R = radius / ang;
		// L is chosen so that a point at distance radius maps back to distance radius:
		// L*tan(radius/R) = L*tan(ang) = radius. With angle 60 and radius 150, R≈143.2 and L≈86.6,
		// so an output pixel 75 from the centre samples the source at about 50, which magnifies
		// the middle.
		double L = radius / Math.tan(ang);
		
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				double dx = x - cx;
				double dy = y - cy;
				double atan = Math.atan2(dy, dx);
				double sqrt = Math.sqrt((dx * dx) + (dy * dy));
				// The mapping is inverse: for each output pixel it finds the source distance,
				// keeping the original direction atan.
				double l = L * Math.tan(sqrt / R);
				double dx2 = l * Math.cos(atan);
				double dy2 = l * Math.sin(atan);
				int tx = (int) (cx + dx2);
				int ty = (int) (cy + dy2);

				// Source coordinates outside the image leave the output entry at its default 0,
				// which is transparent black.
				if ((tx < w) && (ty < h)) {
					if ((tx >= 0) && (ty >= 0)) {
						out[(int) w * y + x] = pix[ty * (int) w + tx];
					}
				}
			}
		}
		
		System.gc();
		// setPixels needs a mutable bitmap, so the result goes into a mutable ARGB_8888 copy
		// rather than into the input.
		img = img.copy(Bitmap.Config.ARGB_8888, true);
		img.setPixels(out, 0, (int) w, 0, 0, (int) w, (int) h);
		System.gc();
		
		return img;
	}
	
	/**
	 * 画像を正方形化
	 * @param bmp 正方形化対象画像
	 * @return 正方形化画像
	 */
	public Bitmap trimSquare(Bitmap bmp) {
	    int width = bmp.getWidth(); 
	    int height = bmp.getHeight();
	    int size = Math.min(width, height);

	    // The crop is centred, so 400x300 gives size 300 at offset (50, 0).
	    return Bitmap.createBitmap(bmp, (width - size)/ 2, (height - size)/ 2, size, size, null, true);
	}
	
	/**
	 * 画像を円形に加工
	 * @param bmp 円形化画像
	 * @return 円形化画像
	 */
	private Bitmap circle(Bitmap bmp) {
		Bitmap output = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		final Paint paint = new Paint();
		
		final Rect rect = new Rect(0, 0, bmp.getWidth(), bmp.getHeight());

		paint.setAntiAlias(true);
		// The canvas is cleared to fully transparent so that everything outside the circle stays
		// transparent.
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(0xff424242);
		canvas.drawCircle(bmp.getWidth() / 2, bmp.getHeight() / 2, bmp.getWidth() / 2, paint);

		// SRC_IN keeps the source bitmap's pixels only where the opaque circle was drawn, so the
		// grey fill colour itself never shows.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bmp, rect, rect, paint);

		return output;
	}
}
