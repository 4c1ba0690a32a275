// Stand-in for the image cache library's picture cache (not served on Maven Central): keeps each
// picture as a file under the application's cache dir, at most the byte size it is given, dropping
// the least recently used first; caches of the application (one is made per screen) share the files,
// so a picture fetched once is answered from the cache until it is dropped.
package image.loader.core.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import image.loader.core.CacheContext;
import image.loader.core.ImageSource;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Comparator;

public class ImageCache {
	private static final int DEFAULT_MAX_BYTES = 4 * 1024 * 1024;
	/** one lock for every cache: they share the directory */
	private static final Object LOCK = new Object();
	/** the last use stamp given (see touch) */
	private static long clock;

	private final File dir;
	private final int maxBytes;

	public ImageCache(CacheContext context) {
		this(context, DEFAULT_MAX_BYTES);
	}

	public ImageCache(CacheContext context, int maxBytes) {
		this.maxBytes = maxBytes;
		this.dir = new File(context.getCacheDir(), "images");
		this.dir.mkdirs();
	}

	/** Whether a picture is held for this url. */
	public boolean has(String url) {
		return url != null && file(url).isFile();
	}

	/** Keeps the body downloaded by source (downloading it first if needed); a failed download is refused. */
	public void put(String url, ImageSource source) throws IOException {
		store(url, source.validate().getBytes());
	}

	/** Keeps a ready-made picture. */
	public void putBitmap(String url, Bitmap bitmap) {
		if (url == null || bitmap == null)
			return;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		store(url, out.toByteArray());
	}

	/** The stored bytes of the picture, null if none is held. */
	public InputStream getStream(String url) {
		byte[] body = read(url);
		return body == null ? null : new ByteArrayInputStream(body);
	}

	/** The picture decoded, null if none is held. */
	public Bitmap getBitmap(String url) {
		byte[] body = read(url);
		return body == null ? null : BitmapFactory.decodeByteArray(body, 0, body.length);
	}

	private File file(String url) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"));
			return new File(dir, String.format("%032x", new BigInteger(1, digest)));
		} catch (Exception e) {
			return new File(dir, Integer.toHexString(url.hashCode()));
		}
	}

	/** Writes the picture, then drops the least recently used ones until the whole fits in maxBytes. */
	private void store(String url, byte[] body) {
		synchronized (LOCK) {
			File f = file(url);
			dir.mkdirs();
			try {
				FileOutputStream out = new FileOutputStream(f);
				try {
					out.write(body);
				} finally {
					out.close();
				}
				touch(f);
			} catch (IOException e) {
				f.delete();
				return;
			}
			File[] files = dir.listFiles();
			Arrays.sort(files, new Comparator<File>() {
				public int compare(File a, File b) {
					return Long.compare(a.lastModified(), b.lastModified());
				}
			});
			long bytes = 0;
			for (File each : files)
				bytes += each.length();
			for (int i = 0; bytes > maxBytes && i < files.length; i++) {
				bytes -= files[i].length();
				files[i].delete();
			}
		}
	}

	/** Stamps a use of the file: the time, kept strictly increasing so uses stay ordered. Call with LOCK held. */
	private static void touch(File f) {
		f.setLastModified(clock = Math.max(clock + 1, System.currentTimeMillis()));
	}

	private byte[] read(String url) {
		if (url == null)
			return null;
		synchronized (LOCK) {
			File f = file(url);
			if (!f.isFile())
				return null;
			try {
				FileInputStream in = new FileInputStream(f);
				try {
					byte[] body = new byte[(int) f.length()];
					int off = 0, n;
					while (off < body.length && (n = in.read(body, off, body.length - off)) != -1)
						off += n;
					touch(f);
					return body;
				} finally {
					in.close();
				}
			} catch (IOException e) {
				return null;
			}
		}
	}
}
