package com.alnovia.task;

/**
 * 非同期タスク終了時のコールバック
 */
public interface AsyncTaskCallback {
	/**
	 * タスク終了時処理
	 * @param savePath 保存ファイルパス(保存失敗時はnull)
	 */
	void postExecute(String savePath);
}
