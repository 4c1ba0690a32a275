/*
 * Copies the image behind a Uri into a file through Screen3.copyUriToFile, then passes that file's
 * path to Screen3.proceedWithImage, in that order.
 */
package com.selvolor.activities;

import android.net.Uri;

import java.io.File;

class ImageUriCopyRunnable implements Runnable {
	final Screen3 activity;
	private final Uri uri;

	ImageUriCopyRunnable(Screen3 screen3, Uri uri) {
		this.activity = screen3;
		this.uri = uri;
	}

	@Override
	public void run() {
		// The same file name is used for every copy.
		File f = activity.copyUriToFile("image_file_name.jpg", uri);
		activity.proceedWithImage(f.getPath());
	}
}
