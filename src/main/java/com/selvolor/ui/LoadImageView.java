/*
 * Image view that loads a picture by path in a background task while showing a preloader drawable.
 * It chooses between two task types depending on whether the app-wide image cache already holds
 * the path. Any earlier task is cancelled first, so only the newest load is left running. Crop and
 * fit sizes are held in fields; loadImageSized sets the fit size before starting the load.
 */
package com.selvolor.ui;

import android.content.Context;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.selvolor.Clamotti;
import com.selvolor.R;

import image.loader.core.cache.ImageCache;

public class LoadImageView extends ImageView {

	protected AsyncTask task;
	protected int cropWidth = 0, cropHeight = 0;
	protected int fitWidth = 0, fitHeight = 0; 
	protected ImageCache cache;
	protected Context context;
	
	public LoadImageView(Context context) {
		super(context);
		this.context = context;
	}

	public LoadImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public void setSize(int width, int height) {
		this.cropWidth = width;
		this.cropHeight = height;
	} // setSize

	public void loadImage(String path) {
		setImageResource(R.drawable.preloaderklein);		
		// The cache is fetched from the application object, which must be a Clamotti, on the first
		// load only.
		if (cache == null)
			cache = ((Clamotti) context.getApplicationContext()).getCache();
		// Cancels the previous load before the new task replaces it in the field.
		if (task != null)
			task.cancel(true);
		// cached images are loaded by a separate task
		if (cache.has(path)) {
			task = new CachedImageTask(this);
		} 
		else {
			task = new LoadImageTask(this);
		} 
		task.execute(path);
	} // loadImage
	
	
	/**
	 * Stores the fit size first, so it is already set when loadImage starts the task.
	 */
	public void loadImageSized(String path, int reqWidth, int reqHeight) {
		// сохраним для загрузки
		this.fitWidth = reqWidth;
		this.fitHeight = reqHeight;
		loadImage(path);
	} // loadImageSized
	
	

} // LoadImageView
