package com.selvolor.items;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

/**
 * The device's media provider (authority "media"), which Robolectric lacks: scans a file into
 * content://media/external/images/media/N (what Android does for a camera's file:// output when the
 * app targets an old SDK) answers queries for DATA and
 * DISPLAY_NAME as the gallery's rows and serves the pictures' bytes.
 */
public class MediaStand extends ContentProvider {

	/**
	 * Static, so it is shared by every instance in the JVM. A path's index plus one is its URI
	 * number.
	 */
	static final List<String> files = new ArrayList<String>();

	static Uri add(final File f) {
		files.add(f.getAbsolutePath());
		// The list's size after the add is the new path's number, so the first file gets
		// .../media/1.
		Uri uri = Uri.parse("content://media/external/images/media/" + files.size());
		Shadows.shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStreamSupplier(uri, () -> {
			try {
				return new FileInputStream(f);
			} catch (FileNotFoundException e) {
				throw new IllegalStateException(e);
			}
		});
		return uri;
	}

	static File file(Uri uri) {
		// Undoes add: .../media/1 gives files.get(0). A number that was never added throws
		// IndexOutOfBoundsException, and a segment that is not a number throws
		// NumberFormatException.
		return new File(files.get(Integer.parseInt(uri.getLastPathSegment()) - 1));
	}

	@Override
	public boolean onCreate() {
		files.clear();
		return true;
	}

	@Override
	public Bundle call(String method, String arg, Bundle extras) {
		Bundle out = new Bundle();
		out.putParcelable(android.content.Intent.EXTRA_STREAM, add(new File(arg)));
		return out;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
		MatrixCursor c = new MatrixCursor(projection);
		Object[] row = new Object[projection.length];
		for (int i = 0; i < projection.length; i++)
			row[i] = MediaStore.Images.Media.DATA.equals(projection[i]) ? file(uri).getPath() : file(uri).getName();
		c.addRow(row);
		return c;
	}

	@Override
	public String getType(Uri uri) {
		return "image/jpeg";
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return 0;
	}
}
