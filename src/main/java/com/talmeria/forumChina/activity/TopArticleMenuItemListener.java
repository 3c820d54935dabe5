/*
 * Toolbar menu listener bound to a TabTopArticleActivity that calls its package-private actions:
 * menu_search runs the camera permission check and then the scanner, and menu_email_write opens
 * search. It returns true for every item, handled or not.
 */
package com.talmeria.forumChina.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;

import com.talmeria.forum.R;

class TopArticleMenuItemListener implements Toolbar.OnMenuItemClickListener{

    private final TabTopArticleActivity activity;

    TopArticleMenuItemListener(TabTopArticleActivity activity){
        this.activity = activity;
    }
	@Override
	public boolean onMenuItemClick(MenuItem item) {
		switch (item.getItemId()){
			case R.id.menu_search:
				if (ActivityCompat.checkSelfPermission(activity,
						Manifest.permission.CAMERA)
						!= PackageManager.PERMISSION_GRANTED) {
					/**拍照需要申请访问摄像头权限*/
					activity.requestCameraPermission();
				} else {
					Log.i("TopArticleActivity", "CAMERA permission has already been granted. Displaying camera preview.");
					activity.richscan();
				}
				break;
			case R.id.menu_email_write:
				activity.search();
				break;
			default:
				break;
		}
		return true;
	}
}
