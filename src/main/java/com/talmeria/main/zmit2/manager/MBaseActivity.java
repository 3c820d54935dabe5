package com.talmeria.main.zmit2.manager;

import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.view.GestureDetector;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.widget.Toast;

import com.talmeria.forum.R;

/** The base of the app's screens: toolbar up arrow, swipe back, small helpers. */
public class MBaseActivity extends AppCompatActivity {
	private GestureDetector backGesture;

	/** The drawable for the toolbar's up arrow. */
	public int whiteOrBlueback() {
		return R.drawable.ic_arrow_back_white_24dp;
	}

	/** With need, a swipe from left to right closes the screen. */
	public void setNeedBackGesture(boolean need) {
		backGesture = !need ? null : new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				if (e1 != null && e2.getX() - e1.getX() > 200
						&& Math.abs(e2.getY() - e1.getY()) < Math.abs(e2.getX() - e1.getX()) / 2) {
					finish();
					return true;
				}
				return false;
			}
		});
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (backGesture != null && backGesture.onTouchEvent(ev)) {
			return true;
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	public void openActivity(Class<?> cls) {
		startActivity(new Intent(this, cls));
	}

	public void showLongToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_LONG).show();
	}
}
