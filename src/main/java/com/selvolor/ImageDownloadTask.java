/*
 * Downloads an image by URL as a Bitmap, saves it as a JPEG at the given path, and then sends the
 * caller's original request intent back with result code 1390. A failure in either the download or
 * the save is only logged, and then no reply is sent.
 */
package com.selvolor;

import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;

import com.utils.common.HttpRequest;

import java.io.File;
import java.io.FileOutputStream;

class ImageDownloadTask implements Runnable  {

	final DataService service;
	PendingIntent callback;
	private String path;
	private String url;
	Intent replyIntent;
    
	public ImageDownloadTask(DataService svc, PendingIntent pi, String url, String path, Intent i) {
		this.service = svc;
		this.replyIntent = i;
		this.callback = pi;
		this.url = url;
		this.path = path;
	}

	@Override
	public void run() {
		
		service.busy = true;
		Bitmap o = null;

		try {
			HttpRequest hr = new HttpRequest(url);
			o = hr.useGet().execute().asBitmap();
			
            File f = new File(path);
    		// Creates any missing parent directories of the target path before the file is opened.
    		if ( ! f.getParentFile().exists() ) f.getParentFile().mkdirs();
            FileOutputStream out = new FileOutputStream(f);
            // Quality 90 on JPEG's 0–100 scale.
            o.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
            
	    	try {
				// Reached only after the file has been written and closed, so a reply means the
				// image is at the path.
				callback.send(service, 1390, replyIntent);
			} catch (PendingIntent.CanceledException e) {
				e.printStackTrace();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		// Reached on both success and failure, so the service always becomes free again.
		service.busy = false;
		
	}

}
