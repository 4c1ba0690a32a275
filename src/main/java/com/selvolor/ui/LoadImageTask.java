/*
 * Background task that fetches an image by URL through ImageSource, stores it in the owning
 * LoadImageView's cache and shows the result on the UI thread. With a nonzero fitWidth it decodes
 * the stream, scales it with scaleToFitInverse to the fit size in dp and caches the bitmap.
 * Otherwise it caches the source, decodes from the cache's stream, and scales and center-crops the
 * result when a crop size is set.
 */
package com.selvolor.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.utils.common.BitmapUtils;
import image.loader.core.ImageSource;

import java.io.InputStream;

class LoadImageTask extends AsyncTask {
	final LoadImageView imageView;
	
	LoadImageTask(LoadImageView imageView) {
		this.imageView = imageView;
	}
	
	protected Bitmap loadBitmap(String... jpegUrl) {
		String url = jpegUrl[0];
		
		Bitmap bitmap;
		
		try {
			ImageSource source = new ImageSource(url);
			source.connect().validate();
			
			if (this.imageView.fitWidth != 0) {
				BitmapUtils bitmapUtils = new BitmapUtils(this.imageView.context);

				int fitInWidth = (int) bitmapUtils.dpToPx(this.imageView.fitWidth);
				int fitInHeight = (int) bitmapUtils.dpToPx(this.imageView.fitHeight);

				InputStream in = source.stream();
				bitmap = bitmapUtils.scaleToFitInverse(BitmapFactory.decodeStream(in), fitInWidth, fitInHeight);
				in.close();
				
				this.imageView.cache.putBitmap(url, bitmap);
			} else {
				this.imageView.cache.put(url, source);
				InputStream in = this.imageView.cache.getStream(url);
				bitmap = BitmapFactory.decodeStream(in);
				// The cache may hand back no stream, so the stream is closed only when present.
				if (in != null) in.close();

				if (this.imageView.cropWidth != 0) {
					BitmapUtils bitmapUtils = new BitmapUtils(this.imageView.getContext());

					int fitInWidth = (int) bitmapUtils.dpToPx(this.imageView.cropWidth);
					int fitInHeight = (int) bitmapUtils.dpToPx(this.imageView.cropHeight);

					// Resize to fit and center crop in the bitmap to the specified dimensions
					bitmap = bitmapUtils.cropCenter(bitmapUtils.scaleToFit(bitmap, fitInWidth, fitInHeight), fitInWidth, fitInHeight);
				}
			}
		} catch (Exception e) {
			// Any failure, from connecting to decoding, is logged and gives a null bitmap, which
			// showBitmap still sets on the view.
			e.printStackTrace();
			bitmap = null;
		}
		
		return bitmap;
	}
	
	protected void showBitmap(Bitmap bitmap) {
		if (isCancelled()) return;

		this.imageView.setImageBitmap(bitmap);
	}

	@Override
	protected Object doInBackground(Object... params) {
		return this.loadBitmap((String) params[0]);
	}

	@Override
	protected void onPostExecute(Object result) {
		this.showBitmap((Bitmap) result);
	}
}
