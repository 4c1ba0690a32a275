package com.utils.common;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.DisplayMetrics;

/**
 * <p>
 * Image sizing utilities for Android.
 * </p>
 * <p>
 * If you'd rather find a way to scale the image instead of crop some of it out,
 * try {@link com.utils.common.BitmapUtils#scaleToFit(Bitmap, int, int) scaleToFit}.
 * </p>
 * <code>Bitmap myBitmap = new BitmapUtils().decodeSampled("my_image.jpg", 300, 300);</code>
 * <p>
 * {@link com.utils.common.BitmapUtils#dpToPx(float) dpToPx()} lets you convert a desired
 * number of Device Independent Pixels (dp) to the pixels (px) of the current
 * display.
 * </p>
 */

public class BitmapUtils {

	private final String basePackage = "com.acmesoft.utils";
	private Context context;

	public BitmapUtils() {

	}

	public BitmapUtils(Context context) {

		this.context = context;
	}

	/**
	 * Converts Density Independent Pixels to Density dependant Pixels.
	 * 
	 * @param dp
	 * @return float
	 */

	public float dpToPx(float dp) {

		Resources r = context.getResources();
		DisplayMetrics metrics = r.getDisplayMetrics();
		// 160 dpi is the baseline where 1 dp equals 1 px; e.g. 10 dp at 480 dpi gives 30 px. Needs
		// the Context constructor, since context is otherwise unset.
		return (metrics.densityDpi / 160f) * dp;
	}

	/**
	 * Calculates the actual sample size based on the given width and height.
	 * Used to minimize the memory requirements of a given image.
	 * 
	 * @param options
	 * @param reqWidth
	 * @param reqHeight
	 * @return int The calculated size.
	 */

	public int calculateInSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight) {

		// Raw dimensions
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		// Stays 1 when both sides already fit within the requested bounds.
		if (height > reqHeight || width > reqWidth) {

			// Determine which is larger, width or height
			if (width > height) {

				// The ratio comes from the shorter side; e.g. 4000x3000 with a 600x600 request
				// gives round(3000 / 600) = 5.
				inSampleSize = Math.round((float) height / (float) reqHeight);
			} else {

				inSampleSize = Math.round((float) width / (float) reqWidth);
			}
		}
		return inSampleSize;
	}

	/**
	 * Crops into the center of a Bitmap by a give width and height
	 * 
	 * @param bitmap
	 * @param max_w
	 * @param max_h
	 * 
	 * @return Bitmap The cropped version of the original Bitmap.
	 */

	public Bitmap cropCenter(Bitmap bitmap, int max_w, int max_h) {

		if (bitmap == null)
			return null;
		int height = bitmap.getHeight();
		int width = bitmap.getWidth();
		// Clamp so the crop area never exceeds the source, which createBitmap rejects.
		if (width < max_w)
			max_w = width;
		if (height < max_h)
			max_h = height;

		// Offsets centre the crop; e.g. width 500 and max_w 300 give x = 100.
		int x = Math.round((width - max_w) / 2);
		int y = Math.round((height - max_h) / 2);

		// 1. Create a matrix for the manipulation (no scaling)
		Matrix matrix = new Matrix();
		matrix.postScale(1, 1);
		// 2. Build the new bitmap
		bitmap = Bitmap.createBitmap(bitmap, x, y, max_w, max_h, matrix, true);

		return bitmap;
	}

	/**
	 * Decodes a file into a thumbnail whose shorter side has the given size,
	 * keeping the aspect ratio
	 * 
	 * @param filename
	 * @param size
	 * 
	 * @return Bitmap The scaled Bitmap, or null if the file can't be decoded.
	 */

	public Bitmap decodeThumbnail(String filename, int size) {

		// Raw dimensions first
		final BitmapFactory.Options options = new BitmapFactory.Options();
		// This bounds-only pass fills outWidth and outHeight without allocating pixels.
		options.inJustDecodeBounds = true;
		options.inPurgeable = true;
		options.inInputShareable = true;
		BitmapFactory.decodeFile(filename, options);

		// See if we need to scale down
		int scale = 1;
		// Doubles scale while the halved image still covers size on both sides, so the decoded
		// shorter side never drops below size. E.g. 4000x3000 with size 500 stops at scale 4,
		// decoding about 1000x750.
		while (options.outWidth / scale / 2 >= size
				&& options.outHeight / scale / 2 >= size) {

			scale *= 2;
		}

		// Do the actual decoding
		options.inSampleSize = scale;
		options.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeFile(filename, options);

		if (bitmap == null)
			return null;

		// Create in appropriate size
		final int bw = bitmap.getWidth();
		final int bh = bitmap.getHeight();
		// Resize so the shorter side equals size. E.g. 1000x750 (ratio 1.333) becomes 667x500, and
		// 750x1000 (ratio 0.75) becomes 500x667.
		float ratio = (float) bw / (float) bh;
		int h = size;
		int w = size;
		if (bh > bw) {

			h = Math.round((float) size / (float) ratio);
		} else {

			w = Math.round((float) size * (float) ratio);
		}
		bitmap = Bitmap.createScaledBitmap(bitmap, w, h, false);

		return bitmap;
	}

	/**
	 * Decodes a Bitmap from a file with a sample size chosen for the desired
	 * size
	 * 
	 * @param filename
	 * @param desired_width
	 * @param desired_height
	 * 
	 * @return Bitmap A Standard Bitmap object
	 */

	public Bitmap decodeSampled(String filename, int desired_width,
			int desired_height) {

		// Raw dimensions first
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// This decode only reads the bounds, so calculateInSampleSize sees the raw dimensions.
		BitmapFactory.decodeFile(filename, options);

		// Calculate inSampleSize
		options.inSampleSize = calculateInSampleSize(options, desired_width,
				desired_height);

		// Decode bitmap with inSampleSize set
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(filename, options);
	}

	/**
	 * Scales an existing Bitmap down to a provided size
	 * 
	 * @param bitmap
	 * @param desired_width
	 * @param desired_height
	 * 
	 * @return Bitmap A scaled version of the original Bitmap object.
	 */

	public Bitmap scaleToFit(Bitmap bitmap, int desired_width,
			int desired_height) {

		// No picture (e.g. decodeThumbnail of a missing file) stays no picture.
		if (bitmap == null)
			return null;
		int bw = bitmap.getWidth();
		int bh = bitmap.getHeight();

		// Only shrinks; a bitmap within both bounds is returned unchanged.
		if (bw > desired_width || bh > desired_height) {

			float ratio = (float) bw / (float) bh;
			// E.g. 800x600 into 400x400: landscape keeps the height and gets width round(400 *
			// 1.333) = 533, giving 533x400.
			if (bh < bw) {

				bh = Math.round((float) desired_height * (float) ratio);
				desired_width = bh;
			} else {

				bw = Math.round((float) desired_width / (float) ratio);
				desired_height = bw;
			}
			bitmap = Bitmap.createScaledBitmap(bitmap, desired_width,
					desired_height, false);
		}

		return bitmap;
	}

	/**
	 * Scales an existing Bitmap down to a provided size without respecting
	 * portrate layout
	 * 
	 * @param bitmap
	 * @param desired_width
	 * @param desired_height
	 * 
	 * @return Bitmap A scaled version of the original Bitmap object.
	 */

	public Bitmap scaleToFitInverse(Bitmap bitmap, int desired_width,
			int desired_height) {

		int bw = bitmap.getWidth();
		int bh = bitmap.getHeight();

		if (bw > desired_width || bh > desired_height) {

			float ratio = (float) bw / (float) bh;
			// E.g. 800x600 into 400x400: landscape keeps the width and gets height round(400 /
			// 1.333) = 300, giving 400x300.
			if (bh < bw) {

				bw = Math.round((float) desired_width / (float) ratio);
				desired_height = bw;
			} else {

				bh = Math.round((float) desired_height * (float) ratio);
				desired_width = bh;
			}
			bitmap = Bitmap.createScaledBitmap(bitmap, desired_width,
					desired_height, false);
		}

		return bitmap;
	}

}
