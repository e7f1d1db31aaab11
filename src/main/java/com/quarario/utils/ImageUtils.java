package com.quarario.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.InputStream;

public class ImageUtils {

	/**
	 * 按uri读取一张缩小的图片, 失败时返回null
	 */
	public static Bitmap compressImage(Context context, Uri uri) {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			InputStream in = context.getContentResolver().openInputStream(uri);
			BitmapFactory.decodeStream(in, null, options);
			in.close();
			options.inSampleSize = sampleSize(options, 480);
			options.inJustDecodeBounds = false;
			in = context.getContentResolver().openInputStream(uri);
			Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
			in.close();
			return bitmap;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 缩小倍数(2的幂), 使较长的一边不小于maxSide
	 */
	static int sampleSize(BitmapFactory.Options options, int maxSide) {
		int side = Math.max(options.outWidth, options.outHeight);
		int sample = 1;
		while (side / (sample * 2) >= maxSide) {
			sample *= 2;
		}
		return sample;
	}
}
