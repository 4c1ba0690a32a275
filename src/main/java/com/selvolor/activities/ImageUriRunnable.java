/*
 * Copies the image behind a Uri into a file through Screen3.copyUriToFile, then hands the file's
 * path to Screen3.proceedWithImage, in that order.
 */
package com.selvolor.activities;

import android.net.Uri;

import java.io.File;

class ImageUriRunnable implements Runnable {
	final Screen3 activity;
	private final Uri uri;

	ImageUriRunnable(Screen3 screen3, Uri uri) {
		this.activity = screen3;
		this.uri = uri;
	}

	@Override
	public void run() {
		// The file name is fixed, the same one that ImageUriCopyRunnable uses.
		File f = activity.copyUriToFile("image_file_name.jpg", uri);
		activity.proceedWithImage(f.getPath());
	}
}
