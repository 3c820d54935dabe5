package com.talmeria.main.zmit2.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v7.app.AppCompatActivity;
import android.view.GestureDetector;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.talmeria.forum.R;
import com.talmeria.main.LoginActivity;

/**
 * The base of the app's screens: toolbar up arrow, swipe back, small helpers. The screen in front
 * takes the chat's word that the account logged in on another phone
 * ("com.talmeria.forum.ACTIVITY_DIALOG", ordered): it says so and logs out.
 */
public class MBaseActivity extends AppCompatActivity {
	private GestureDetector backGesture;
	private final BroadcastReceiver kicked = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			abortBroadcast();
			LoginActivity.loggedOut(MBaseActivity.this);
			new MaterialDialog.Builder(MBaseActivity.this).content(R.string.logged_in_elsewhere).positiveText(R.string.ok).show();
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		registerReceiver(kicked, new IntentFilter("com.talmeria.forum.ACTIVITY_DIALOG"));
	}

	@Override
	protected void onPause() {
		unregisterReceiver(kicked);
		super.onPause();
	}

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
