package com.quarario.utils;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.quarario.activity.R;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;

public class AppUtils {

	public static void toastNet(Context context) {
		Toast.makeText(context, "网络不给力，请检查网络", Toast.LENGTH_SHORT).show();
	}

	public static void toastData(Context context) {
		Toast.makeText(context, "数据异常，请稍后再试", Toast.LENGTH_SHORT).show();
	}

	public static void closeSoftKeyboard(Activity activity) {
		View view = activity.getCurrentFocus();
		if (view == null) {
			view = activity.getWindow().getDecorView();
		}
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/**
	 * 金额保留两位小数
	 */
	public static String getDouble(double d) {
		return BigDecimal.valueOf(d).setScale(2, RoundingMode.HALF_UP).toPlainString();
	}

	public static String getDouble(String s) {
		try {
			return getDouble(Double.parseDouble(s));
		} catch (Exception e) {
			return "0.00";
		}
	}

	/**
	 * 压缩图片, 返回缓存目录中较小的JPEG副本的路径(失败时返回原路径)
	 */
	public static String compressImage(String path) {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, options);
			options.inSampleSize = ImageUtils.sampleSize(options, 800);
			options.inJustDecodeBounds = false;
			Bitmap bitmap = BitmapFactory.decodeFile(path, options);
			if (bitmap == null) {
				return path;
			}
			// java.io.tmpdir is the app's cache directory on Android
			File file = File.createTempFile("upload_", ".jpg");
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
			out.close();
			return file.getAbsolutePath();
		} catch (Exception e) {
			e.printStackTrace();
			return path;
		}
	}

	/**
	 * 复制到剪贴板
	 */
	public static void duplicateTxt(Context context, String text) {
		ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		cm.setPrimaryClip(ClipData.newPlainText("text", text));
		Toast.makeText(context, R.string.copy_not_isempty, Toast.LENGTH_SHORT).show();
	}
}
