// Stand-in for the image cache library's picture cache (not served on Maven Central): keeps
// pictures in memory up to the byte size it is given, dropping the least recently used first, and
// writes each one to a file under the application's cache dir, so every cache of the application
// (one is made per screen) answers for a picture fetched once.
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
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class ImageCache {
	private static final int DEFAULT_MAX_BYTES = 4 * 1024 * 1024;

	private final File dir;
	private final int maxBytes;
	private int bytes = 0;
	/** url -> byte[] (downloaded body) or Bitmap (put ready-made); iteration order = least recently used first */
	private final LinkedHashMap<String, Object> memory = new LinkedHashMap<String, Object>(16, 0.75f, true);

	public ImageCache(CacheContext context) {
		this(context, DEFAULT_MAX_BYTES);
	}

	public ImageCache(CacheContext context, int maxBytes) {
		this.maxBytes = maxBytes;
		this.dir = new File(context.getCacheDir(), "images");
		this.dir.mkdirs();
	}

	/** Whether a picture is held for this url (in memory or on disk). */
	public synchronized boolean has(String url) {
		return url != null && (memory.containsKey(url) || file(url).isFile());
	}

	/** Keeps the body downloaded by source (downloading it first if needed); a failed download is refused. */
	public void put(String url, ImageSource source) throws IOException {
		byte[] body = source.validate().getBytes();
		synchronized (this) {
			keep(url, body);
			write(url, body);
		}
	}

	/** Keeps a ready-made picture. */
	public synchronized void putBitmap(String url, Bitmap bitmap) {
		if (url == null || bitmap == null)
			return;
		keep(url, bitmap);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		write(url, out.toByteArray());
	}

	/** The stored bytes of the picture, null if none is held. */
	public synchronized InputStream getStream(String url) {
		Object entry = memory.get(url);
		byte[] body = entry instanceof byte[] ? (byte[]) entry : read(url);
		return body == null ? null : new ByteArrayInputStream(body);
	}

	/** The picture decoded, null if none is held. */
	public synchronized Bitmap getBitmap(String url) {
		if (url == null)
			return null;
		Object entry = memory.get(url);
		if (entry instanceof Bitmap)
			return (Bitmap) entry;
		byte[] body = entry instanceof byte[] ? (byte[]) entry : read(url);
		if (body == null)
			return null;
		if (entry == null)
			keep(url, body);
		return BitmapFactory.decodeByteArray(body, 0, body.length);
	}

	private void keep(String url, Object entry) {
		Object old = memory.put(url, entry);
		if (old != null)
			bytes -= sizeOf(old);
		bytes += sizeOf(entry);
		Iterator<Map.Entry<String, Object>> it = memory.entrySet().iterator();
		while (bytes > maxBytes && it.hasNext()) {
			Map.Entry<String, Object> eldest = it.next();
			bytes -= sizeOf(eldest.getValue());
			it.remove();
		}
	}

	private static int sizeOf(Object entry) {
		return entry instanceof Bitmap ? ((Bitmap) entry).getByteCount() : ((byte[]) entry).length;
	}

	private File file(String url) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"));
			return new File(dir, String.format("%032x", new BigInteger(1, digest)));
		} catch (Exception e) {
			return new File(dir, Integer.toHexString(url.hashCode()));
		}
	}

	private void write(String url, byte[] body) {
		File f = file(url);
		File tmp = new File(f.getPath() + ".tmp");
		try {
			dir.mkdirs();
			FileOutputStream out = new FileOutputStream(tmp);
			try {
				out.write(body);
			} finally {
				out.close();
			}
			if (!tmp.renameTo(f)) {
				f.delete();
				tmp.renameTo(f);
			}
		} catch (IOException e) {
			tmp.delete();
		}
	}

	private byte[] read(String url) {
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
				return body;
			} finally {
				in.close();
			}
		} catch (IOException e) {
			return null;
		}
	}
}
