package com.utils.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import image.loader.core.ImageSource;
import image.loader.core.cache.ImageCache;

import java.io.InputStream;
import java.lang.ref.WeakReference;

/**
 * ImageLoadTask loads an image from the given URL in the background,
 * optionally through an ImageCache, and shows it in an ImageView.
 */

public class ImageLoadTask extends AsyncTask {
	private String url;
	/**
	 * The cache is held weakly too; once it is collected, loading falls back to a direct download.
	 */
	private final WeakReference imageViewRef;
	private final WeakReference cacheRef;
	private Boolean useCache = true;

	public ImageLoadTask(ImageView imageView, ImageCache cache) {
		// Use a WeakReference ensure the ImageView can be garbage collected
		imageViewRef = new WeakReference(imageView);
		cacheRef = new WeakReference(cache);
	}

	public ImageLoadTask(ImageView imageView, ImageCache cache, Boolean use) {
		this(imageView, cache);
		this.useCache = use;
	}

	// Decode image in background.
	protected Bitmap loadBitmap(String... params) {
		Bitmap bitmap = null;
		url = params[0];
		try {
			ImageCache loader = (ImageCache) cacheRef.get();
			ImageSource m_imageDownloader = new ImageSource(url);
			m_imageDownloader.prepare().connect();

			if (loader != null && useCache) {
				
				// With a cache, the download is stored first and the bitmap is decoded from the
				// cached stream.
				loader.put(url, m_imageDownloader);
				InputStream ism = loader.getStream(url);
				bitmap = BitmapFactory.decodeStream(ism);
			} else {
				bitmap = m_imageDownloader.getBitmap();
			}
		} catch (Exception e) {
			// Any failure yields null, which showBitmap still passes to the view, clearing it.
			e.printStackTrace();
		}
		return bitmap;
	}

	// Once complete, see if ImageView is still around and set bitmap.
	protected void showBitmap(Bitmap bitmap) {
		// A cancelled task leaves the view untouched.
		if (!isCancelled() && imageViewRef != null) {
			ImageView imageView = (ImageView) imageViewRef.get();
			if (imageView != null) {
				imageView.setImageBitmap(bitmap);
			}
		}
	}

	@Override
	protected Object doInBackground(Object... params) {
		// Only the first parameter is used, as the URL.
		return this.loadBitmap((String) params[0]);
	}

	@Override
	protected void onPostExecute(Object bitmap) {
		this.showBitmap((Bitmap) bitmap);
	}
}
