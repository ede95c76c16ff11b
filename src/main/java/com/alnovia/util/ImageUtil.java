package com.alnovia.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 画像ユーティリティ
 */
public class ImageUtil {
	/**
	 * 画像をJPEGファイルとして保存
	 * @param bmp 保存する画像
	 * @param path 保存ファイルパス
	 * @throws IOException 書き込みできない場合
	 */
	public static void saveBitmap(Bitmap bmp, String path) throws IOException {
		try (FileOutputStream out = new FileOutputStream(path)) {
			bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
		}
	}

	/**
	 * ギャラリーへ登録
	 * @param context コンテキスト
	 * @param path 保存ファイルパス(nullの場合は何もしない)
	 */
	public static void saveGarally(Context context, String path) {
		if (path != null) {
			MediaScannerConnection.scanFile(context, new String[] {path}, new String[] {"image/jpeg"}, null);
		}
	}
}
