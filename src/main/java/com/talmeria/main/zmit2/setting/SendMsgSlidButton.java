/*
 * Draws a slide switch from three bitmaps and keeps its on/off state in nowChoose. The public
 * constructors load that state from the "login" preferences key "isSendMessage" (default true).
 * Touch events update nowX and onSlip, which onDraw reads to place the thumb. Lifting the finger
 * sets the state from where it was released, while onClick simply flips it. Both paths report to
 * the listener given to SetOnChangedListener, so changes made before a listener is set are not
 * reported.
 */
package com.talmeria.main.zmit2.setting;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.talmeria.forum.R;
import com.talmeria.model.StaticString;

public class SendMsgSlidButton extends Button implements View.OnTouchListener,
		View.OnClickListener {
	private boolean nowChoose = true;// 记录当前按钮是否打开,true为打开,false为关闭
	private boolean onSlip = false;// 记录用户是否在滑动的变量
	private float downX, nowX;// 按下时的x,当前的x,
	private Rect btn_on, btn_off;// 打开和关闭状态下,游标的Rect
	/**
	 * Set only by SetOnChangedListener; it guards every call on changedLis.
	 */
	private boolean isChgLsnOn = false;
	private OnChangedListener changedLis;
	private Bitmap bg_on;// 开关打开时的背景
	private Bitmap bg_off;// 开关关闭时的背景
	private Bitmap slip_btn;
	/**
	 * Assigned only in the public constructors; the protected constructor leaves it null.
	 */
	private SharedPreferences sp;

	public interface OnChangedListener {
		public abstract void OnChanged(boolean checkState);
	}

	public SendMsgSlidButton(Context context) {
		super(context);
		sp = context.getSharedPreferences("login",
				Context.MODE_PRIVATE);
		// The chained assignment makes the field and the global flag start out equal.
		nowChoose = StaticString.isSendMessage = sp.getBoolean(
				"isSendMessage", true);
		init();
	}

	public SendMsgSlidButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		sp = context.getSharedPreferences("login",
				Context.MODE_PRIVATE);
		nowChoose = StaticString.isSendMessage = sp.getBoolean(
				"isSendMessage", true);
		init();
	}

	/** A switch of the same look whose state starts as checked. */
	protected SendMsgSlidButton(Context context, AttributeSet attrs, boolean checked) {
		// Skips the preference read, so StaticString.isSendMessage is not touched.
		super(context, attrs);
		nowChoose = checked;
		init();
	}

	/**
	 * Must run before measuring or drawing, because onMeasure and onDraw read these bitmaps and
	 * rects. With a 100-pixel background and a 40-pixel thumb, btn_on spans 0–40 and btn_off spans
	 * 60–100.
	 */
	private void init() {
		Log.e("nowChoose", "" + nowChoose);
		bg_on = BitmapFactory.decodeResource(getResources(),
				R.drawable.sild_bg_on);
		bg_off = BitmapFactory.decodeResource(getResources(),
				R.drawable.sild_bg_off);

		slip_btn = BitmapFactory.decodeResource(getResources(),
				R.drawable.sild_btn);

		btn_on = new Rect(0, 0, slip_btn.getWidth(), slip_btn.getHeight());
		btn_off = new Rect(bg_off.getWidth() - slip_btn.getWidth(), 0,
				bg_off.getWidth(), slip_btn.getHeight());

		if (nowChoose) {
			nowX = bg_on.getWidth();
		} else {
			nowX = 0;
		}

		setOnClickListener(this);
		setOnTouchListener(this);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Ignores the parent's measure specs, so the view is always the size of the off
		// background.
		setMeasuredDimension(bg_off.getWidth(), bg_off.getHeight());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Matrix matrix = new Matrix();
		Paint paint = new Paint();
		float x;

		// 滑动到前半段与后半段的背景不同,在此做判断
		if (nowX < (bg_on.getWidth() / 2)) {
			canvas.drawBitmap(bg_off, matrix, paint);// 画出关闭时的背景
		} else {
			canvas.drawBitmap(bg_on, matrix, paint);// 画出打开时的背景
		}

		// While dragging, the thumb is centred on the finger: nowX 70 with a 40-pixel thumb gives
		// x 50.
		if (onSlip) {// 是否是在滑动状态,
			if (nowX >= bg_on.getWidth())// 是否划出指定范围,不能让游标跑到外头,必须做这个判断
				x = bg_on.getWidth() - slip_btn.getWidth() / 2;// 减去游标1/2的长度...
			else
				x = nowX - slip_btn.getWidth() / 2;
		} else {// 非滑动状态
			if (nowChoose)// 根据现在的开关状态设置画游标的位置
				x = btn_off.left;
			else
				x = btn_on.left;
		}

		// Keeps x within 0 to width−thumb, so a drag past the right edge (x of width−thumb/2
		// above) still stops at the right end.
		if (x < 0)// 对游标位置进行异常判断...
			x = 0;
		else if (x > bg_on.getWidth() - slip_btn.getWidth())
			x = bg_on.getWidth() - slip_btn.getWidth();

		canvas.drawBitmap(slip_btn, x, 0, paint);// 画出游标.
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_MOVE:
			nowX = event.getX();
			break;
		case MotionEvent.ACTION_DOWN:
			// A press outside the background returns false, so this listener does not take the
			// gesture.
			if (event.getX() > bg_on.getWidth()
					|| event.getY() > bg_on.getHeight())
				return false;
			onSlip = true;
			downX = event.getX();
			nowX = downX;
			break;
		case MotionEvent.ACTION_UP:
			onSlip = false;
			boolean lastChoose = nowChoose;
			// A release at or past half the width means on: on a 100-pixel background, x 50 is on
			// and x 49.9 is off.
			if (event.getX() >= (bg_on.getWidth() / 2))
				nowChoose = true;
			else
				nowChoose = false;
			// Here the listener is told only when the state really changes; onClick always tells
			// it.
			if (isChgLsnOn && lastChoose != nowChoose) {
				changedLis.OnChanged(nowChoose);
			}
			break;
		default:
			break;
		}
		invalidate();// 重画控件
		return true;
	}

	@Override
	public void onClick(View v) {
		Log.d("", "click " + nowChoose);
		if (nowChoose) {
			nowChoose = false;
			nowX = 0;
		} else {
			nowChoose = true;
			nowX = bg_on.getWidth();
		}
		if (isChgLsnOn) {
			changedLis.OnChanged(nowChoose);
		}
		invalidate();
	}

	// 设置监听方法
	public void SetOnChangedListener(OnChangedListener l) {
		isChgLsnOn = true;
		changedLis = l;
	}

}
