/*
 * Pairs a file path with a decoded bitmap; ImageGalleryAdapter draws a placeholder picture when
 * the bitmap is null.
 */
package com.talmeria.main.zmit2.bean;

import android.graphics.Bitmap;

/** A picture picked for a post. */
public class ImageBean {
	private String picPath;
	private Bitmap imgBitmap;

	public String getPicPath() {
		return picPath;
	}

	public void setPicPath(String picPath) {
		this.picPath = picPath;
	}

	public Bitmap getImgBitmap() {
		return imgBitmap;
	}

	public void setImgBitmap(Bitmap imgBitmap) {
		this.imgBitmap = imgBitmap;
	}
}
