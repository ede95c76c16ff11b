/*
 * Runs the inherited filter pipeline, then writes the result to a file with a .jpg name in a
 * folder named after the app on external storage, and registers that file with the gallery.
 * savePath is written in doInBackground and read in onPostExecute, which passes it to the callback
 * instead of showing the image. The file name comes from getSaveFileName, which subclasses can
 * override.
 */
package com.alnovia.task;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Environment;

import com.google.android.gms.analytics.HitBuilders;
import com.alnovia.activity.MainActivity;
import com.alnovia.fisheyemagick.R;
import com.alnovia.util.ImageUtil;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * SDカードへ画像を保存するタスク
 */
public class FilterTaskForSave extends FilterTask {
	/** コールバック */
	private AsyncTaskCallback callback;
	
	/** 保存ファイルパス */
	private String savePath;
	
	/**
	 * コンストラクタ
	 * @param act アクティビティ
	 * @param angle 変換角度
	 * @param callback コールバック
	 */
	public FilterTaskForSave(Activity act, double angle, AsyncTaskCallback callback) {
		super(act, angle);
		this.callback = callback;
	}

	/* (非 Javadoc)
	 * @see android.os.AsyncTask#doInBackground(Params[])
	 */
	@Override
	protected Bitmap doInBackground(Bitmap... params) {
		// 魚眼変換処理
		final Bitmap bmp = super.doInBackground(params);
		
	    // The folder name comes from the app_name string resource, under the external storage
	    // root.
	    final String saveDir = Environment.getExternalStorageDirectory().toString() + "/" + act.getString(R.string.app_name);

	    // フォルダ作成
	    File file = new File(saveDir);
	    
	    if (file.exists() == false) {
	        // mkdirs also creates any missing parent folders.
	        file.mkdirs();
	    }
	    
	    // ファイルのフルパスを生成
	    savePath = saveDir + "/" + getSaveFileName() + ".jpg";

	    try {
	    	// ファイル保存
	    	ImageUtil.saveBitmap(bmp, savePath);
	    } catch (IOException e) {
	    	// On a failed write the callback receives null, and the failure is reported through
	    	// the activity's tracker, which requires act to be a MainActivity.
	    	savePath = null;
	        
	        // Analyticsへの通知
	        ((MainActivity) act).getTracker().send(new HitBuilders.ExceptionBuilder()
	        		.setDescription("Save to SDCard Failed").setFatal(true).build());
	    }

	    // ギャラリーへ登録
	    ImageUtil.saveGarally(act.getApplicationContext(), savePath);

		// The bitmap is returned whether or not saving succeeded.
		return bmp;
	}

	/* (非 Javadoc)
	 * @see com.alnovia.task.FilterTask#onPostExecute(java.lang.Object)
	 */
	@Override
	protected void onPostExecute(Bitmap bmp) {
		// プログレスダイアログ非表示
		this.hideProgressDialog();

		// コールバック
		callback.postExecute(savePath);
	}
	
	/**
	 * タスク対象判定
	 * @return 保存タスクであればtrue
	 */
	protected boolean taskForSave() {
		// This always returns true in this class.
		return true;
	}
	
	/**
	 * 保存ファイル名取得
	 * 保存ファイル名を取得(デフォルトは現在日時)
	 */
	protected String getSaveFileName() {
		// 保存ファイル名(yyyyMMdd_HHmmss)
		final SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US);
		final Date fileNameDate = new Date();
		// The timestamp has a resolution of one second, so two saves within the same second
		// produce the same name; Locale.US keeps the digits ASCII.
		return sdf.format(fileNameDate);
	}
}
