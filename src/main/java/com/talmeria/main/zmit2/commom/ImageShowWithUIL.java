/*
 * Builds a black full-screen ImageView in code, with no layout file, that closes the activity on
 * tap, and loads into it the image named by the "imagename" extra through Universal Image Loader.
 */
package com.talmeria.main.zmit2.commom;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.talmeria.forum.R;

/** A picture of a post, full screen; a tap closes it. */
public class ImageShowWithUIL extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ImageView image = new ImageView(this);
		image.setBackgroundColor(Color.BLACK);
		image.setScaleType(ImageView.ScaleType.FIT_CENTER);
		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		setContentView(image);
		// Memory and disk caching let reopening the same picture skip the download.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.post_content_pic_loading)
				.showImageOnFail(R.drawable.post_content_pic_loading_fail).cacheInMemory(true).cacheOnDisk(true)
				.build();
		// Universal Image Loader requires its singleton to be initialised before displayImage. The
		// loading and failure drawables show until the image arrives.
		ImageLoader.getInstance().displayImage(getIntent().getStringExtra("imagename"), image, options);
	}
}
