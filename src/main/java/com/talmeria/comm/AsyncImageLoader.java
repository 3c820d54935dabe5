package com.talmeria.comm;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.talmeria.main.AppApplication;

/** Loads a picture in the background and hands it to a callback; null when it fails. */
public class AsyncImageLoader {
	public interface ImageCallback {
		void imageLoaded(Drawable drawable, String imageUrl);
	}

	public Drawable loadDrawable(final String imageUrl, final ImageCallback callback) {
		if (imageUrl == null || imageUrl.length() == 0) {
			callback.imageLoaded(null, imageUrl);
			return null;
		}
		ImageLoader.getInstance().loadImage(imageUrl, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String uri, View view, Bitmap bitmap) {
				callback.imageLoaded(new BitmapDrawable(AppApplication.getApp().getResources(), bitmap), imageUrl);
			}

			@Override
			public void onLoadingFailed(String uri, View view, FailReason reason) {
				callback.imageLoaded(null, imageUrl);
			}
		});
		return null;
	}
}
