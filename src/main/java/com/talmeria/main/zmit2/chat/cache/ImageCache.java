package com.talmeria.main.zmit2.chat.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

/** Pictures read from files, kept in memory. */
public class ImageCache {
	private static final ImageCache instance = new ImageCache();
	private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(32);

	public static ImageCache getInstance() {
		return instance;
	}

	/** The picture in file dir + name, or null. */
	public Bitmap getBitmap(String dir, String name) {
		String path = dir + name;
		Bitmap bitmap = cache.get(path);
		if (bitmap == null) {
			bitmap = BitmapFactory.decodeFile(path);
			if (bitmap != null) {
				cache.put(path, bitmap);
			}
		}
		return bitmap;
	}
}
