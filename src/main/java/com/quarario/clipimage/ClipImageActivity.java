/*
 * Shows a picture scaled to at most 1024 px on its longest side. On OK it cuts the largest centred
 * square, writes it as JPEG at quality 90 and returns the path. Cancel, a missing path or an
 * unreadable image all finish with RESULT_CANCELED.
 */
package com.quarario.clipimage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.quarario.activity.BaseActivity;
import com.quarario.activity.R;
import com.quarario.utils.AppManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 头像裁剪：显示图片中间的正方形，确定后保存为 JPEG 并返回路径（extra "HJ_crop_image"）
 */
public class ClipImageActivity extends BaseActivity implements View.OnClickListener {

	private Bitmap bitmap;

	/**
	 * The caller gets the cropped path back in onActivityResult under the requestCode it passes.
	 */
	public static void startActivity(Activity activity, String imagePath, int requestCode) {
		Intent intent = new Intent(activity, ClipImageActivity.class);
		intent.putExtra("path", imagePath);
		activity.startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.crop_image_layout);
		AppManager.getAppManager().addActivity(this);
		// The crop works on this reduced bitmap, so a saved square is at most 1024 px wide.
		bitmap = decode(getIntent().getStringExtra("path"), 1024);
		if (bitmap == null) {
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		((ImageView) findViewById(R.id.clipImageLayout)).setImageBitmap(bitmap);
		findViewById(R.id.okBtn).setOnClickListener(this);
		findViewById(R.id.cancleBtn).setOnClickListener(this);
	}

	/** 按最长边不超过 max 缩小解码 */
	private static Bitmap decode(String path, int max) {
		if (path == null) {
			return null;
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		// For a 4000 x 3000 file, the loop tests 4000 > 1024 and 2000 > 1024, then stops at 1000,
		// so inSampleSize is 4 and about 1000 x 750 is decoded.
		opts.inSampleSize = 1;
		while (Math.max(opts.outWidth, opts.outHeight) / opts.inSampleSize > max) {
			opts.inSampleSize *= 2;
		}
		opts.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, opts);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.okBtn) {
			// For a 1000 x 750 bitmap, size is 750 and the square starts at x 125, y 0.
			int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
			Bitmap clip = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - size) / 2,
					(bitmap.getHeight() - size) / 2, size, size);
			File dir = getExternalCacheDir() != null ? getExternalCacheDir() : getCacheDir();
			// The name is fixed, so each crop overwrites the last one.
			File file = new File(dir, "HJ_crop_image.jpg");
			try {
				FileOutputStream out = new FileOutputStream(file);
				clip.compress(Bitmap.CompressFormat.JPEG, 90, out);
				out.close();
				setResult(RESULT_OK, new Intent().putExtra("HJ_crop_image", file.getAbsolutePath()));
			} catch (IOException e) {
				setResult(RESULT_CANCELED);
			}
		} else {
			setResult(RESULT_CANCELED);
		}
		finish();
	}
}
