/*
 * Background task that, on a worker thread, looks up a bitmap by URL in the owning LoadImageView's
 * cache. On the UI thread it then sets the bitmap on that view, first scaling and center-cropping
 * it to the view's crop size when one is given. The URL is passed as the first execute parameter.
 */
package com.selvolor.ui;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.utils.common.BitmapUtils;

class CachedImageTask extends AsyncTask {
	final LoadImageView imageView;
	
	CachedImageTask(LoadImageView imageView) {
		this.imageView = imageView;
	}

	protected Bitmap loadBitmap(String... jpegUrl) {
		String url = jpegUrl[0];

		return this.imageView.cache.getBitmap(url);
	}

	protected void showBitmap(Bitmap bitmap) {
		// A cancelled task leaves the view untouched.
		if (isCancelled()) return;

		// A cropWidth of 0 turns cropping off and the cached bitmap is shown as is; otherwise both
		// crop sizes are read as dp and converted to pixels.
		if (this.imageView.cropWidth != 0) {
			BitmapUtils bitmapUtils = new BitmapUtils(this.imageView.getContext());

			int fitInWidth = (int) bitmapUtils.dpToPx(this.imageView.cropWidth);
			int fitInHeight = (int) bitmapUtils.dpToPx(this.imageView.cropHeight);

			// Resize to fit and center crop in the bitmap to the specified dimensions
			bitmap = bitmapUtils.cropCenter(bitmapUtils.scaleToFit(bitmap, fitInWidth, fitInHeight), fitInWidth, fitInHeight);
		}

		this.imageView.setImageBitmap(bitmap);
	}

	@Override
	protected Object doInBackground(Object... params) {
		return loadBitmap((String) params[0]);
	}

	@Override
	protected void onPostExecute(Object result) {
		showBitmap((Bitmap) result);
	}
}
