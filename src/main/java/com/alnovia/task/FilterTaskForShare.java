package com.alnovia.task;

import android.app.Activity;
import android.graphics.Bitmap;

/**
 * 共有処理用画像保存タスク
 */
public class FilterTaskForShare extends FilterTaskForSave {
	
	/**
	 * コンストラクタ
	 * @param act アクティビティ
	 * @param angle 変換角度
	 * @param callback コールバック
	 */
	public FilterTaskForShare(Activity act, double angle, AsyncTaskCallback callback) {
		// Same flow as saving, but every share writes to the same share.jpg path.
		super(act, angle, callback);
	}

	/* (非 Javadoc)
	 * @see com.alnovia.task.FilterTaskForSave#getSaveFileName()
	 */
	@Override
	protected String getSaveFileName() {
		// 保存ファイル名(share)
		return "share";
	}

	/* (非 Javadoc)
	 * @see com.alnovia.task.FilterTaskForSave#doInBackground(Params...)
	 */
	@Override
	protected Bitmap doInBackground(Bitmap... params) {
	    // SDカードに保存
	    return super.doInBackground(params);
	}
}
