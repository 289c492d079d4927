/*
 * Camera capture, gallery pick and downscaling of local images to JPEG. takePhoto and photoBook
 * each build a new timestamp-named file Uri under the image cache directory and start the matching
 * activity for a result. Each returns that Uri for the caller to keep. onRequestReduce later
 * decodes the source at a power-of-two sample size and scales the long side to maxSide. It rotates
 * camera shots by their EXIF orientation and writes the target file, reporting any failure as
 * false.
 */
package com.talnono.localPicProcess;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;

import com.talnono.util.Constants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 本地图片：拍照、从相册选取，以及缩小后存为 JPEG。
 */
public class LocalPicture {

	/**
	 * 启动相机拍照，返回存放照片的本地文件 Uri；建不了缓存文件时返回 null
	 */
	public static Uri takePhoto(Context context, int requestCode) {
		Uri uri = newLocalUri();
		if (uri != null) {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
			((Activity) context).startActivityForResult(intent, requestCode);
		}
		return uri;
	}

	/**
	 * 打开相册选取图片，返回之后存放缩小图片的本地文件 Uri；建不了缓存文件时返回 null
	 */
	public static Uri photoBook(Context context, int requestCode) {
		Uri uri = newLocalUri();
		if (uri != null) {
			Intent intent = new Intent(Intent.ACTION_PICK);
			// photoBook's returned Uri is not given to the picker; it serves as the target for a
			// later onRequestReduce.
			intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
			((Activity) context).startActivityForResult(intent, requestCode);
		}
		return uri;
	}

	/**
	 * 把 source 的图片缩小到长边不超过 maxSide 像素，以 quality 质量存为 JPEG 到 target。
	 * 相机拍的照片按 EXIF 方向转正。
	 */
	public static boolean onRequestReduce(Context context, Uri source, Uri target, int maxSide, int quality, boolean fromCamera) {
		try {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// First pass reads only the dimensions, without allocating pixels.
			opts.inJustDecodeBounds = true;
			decode(context, source, opts);
			int side = Math.max(opts.outWidth, opts.outHeight);
			// A side of 0 or less means the source could not be decoded.
			if (side <= 0)
				return false;
			opts.inJustDecodeBounds = false;
			opts.inSampleSize = 1;
			// Doubles the sample while the decoded long side stays at least maxSide, e.g. side
			// 4000, maxSide 800: 4000/2=2000, 4000/4=1000, 4000/8=500 stops, so sample 4 gives
			// about 1000.
			while (side / (opts.inSampleSize * 2) >= maxSide)
				opts.inSampleSize *= 2;
			Bitmap bitmap = decode(context, source, opts);
			if (bitmap == null)
				return false;
			// Scales down to maxSide and never up, e.g. a long side of 1000 with maxSide 800 gives
			// 0.8.
			float scale = Math.min(1f, (float) maxSide / Math.max(bitmap.getWidth(), bitmap.getHeight()));
			Matrix matrix = new Matrix();
			matrix.postScale(scale, scale);
			if (fromCamera)
				matrix.postRotate(getRotation(source.getPath()));
			// filter=true smooths the scaled pixels.
			Bitmap result = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
			OutputStream os = new FileOutputStream(target.getPath());
			try {
				return result.compress(Bitmap.CompressFormat.JPEG, quality, os);
			} finally {
				// The stream is closed whether compress returns or throws.
				os.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * 删除 Uri 指向的本地文件
	 */
	public static boolean deleteFileByUri(Uri uri) {
		return uri != null && uri.getPath() != null && new File(uri.getPath()).delete();
	}

	private static Uri newLocalUri() {
		String dir = Constants.getImageCacheDir();
		if (dir == null)
			return null;
		File folder = new File(dir, Constants.LOCAL_PIC_DIRNAME);
		if (!folder.isDirectory() && !folder.mkdirs())
			return null;
		// Only the Uri is built here; the camera or onRequestReduce creates the file.
		return Uri.fromFile(new File(folder, System.currentTimeMillis() + ".jpg"));
	}

	private static Bitmap decode(Context context, Uri uri, BitmapFactory.Options opts) throws Exception {
		InputStream is = context.getContentResolver().openInputStream(uri);
		try {
			return BitmapFactory.decodeStream(is, null, opts);
		} finally {
			is.close();
		}
	}

	private static int getRotation(String path) {
		try {
			switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			}
		} catch (Exception e) {
		}
		// Any other orientation, or a file that cannot be read, gives 0.
		return 0;
	}
}
