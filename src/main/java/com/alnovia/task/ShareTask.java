/*
 * Fills in a send intent supplied by the caller, adding the saved image file as a stream, the app
 * name as title and subject, fixed text and URI grant flags. It then starts that intent from the
 * activity when the background step is done. Only the first intent passed to execute is used, and
 * it is changed in place.
 */
package com.alnovia.task;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import com.alnovia.fisheyemagick.R;

import java.io.File;

/**
 * 画像共有処理を行うタスク
 * @see AsyncTask
 */
public class ShareTask extends AsyncTask<Intent, Void, Intent> {
	/** 処理対象アクティビティ */
	private final Activity act;
	
	/** 共有ファイルの保存パス */
	private final String savedFilePath;
	
	/**
	 * コンストラクタ
	 * @param savedFilePath 共有ファイルの保存パス
	 */
	public ShareTask(final Activity act, final String savedFilePath) {
		this.act = act;
		this.savedFilePath = savedFilePath;
	}

	/**
	 * バックグラウンド処理
	 */
	@Override
	protected Intent doInBackground(Intent... params) {
	    params[0].setType("image/jpeg");
	    // savedFilePath must not be null, because the File constructor throws on a null path.
	    params[0].putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(savedFilePath)));
	    params[0].putExtra(Intent.EXTRA_TITLE, act.getString(R.string.app_name));
	    params[0].putExtra(Intent.EXTRA_SUBJECT, act.getString(R.string.app_name));
	    params[0].putExtra(Intent.EXTRA_TEXT, "http://app.example/fisheye");
	    // These flags let the receiving app read and write the stream URI.
	    params[0].addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
	    params[0].addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
	    
	    return params[0];
	}
	
	/**
	 * 後処理
	 */
	@Override
	protected void onPostExecute(Intent intent) {
		// The intent is started as it is, without wrapping it in a chooser.
		act.startActivity(intent);
	}
}
