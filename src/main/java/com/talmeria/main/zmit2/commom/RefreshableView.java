/*
 * A LinearLayout that puts a pull-to-refresh header above its content and moves that header in
 * response to touch drags. The header is inflated and measured once, then added as child 0 with a
 * negative top margin equal to its own height, so it starts hidden; the content is expected as
 * child 1. onInterceptTouchEvent takes over a downward drag only when refreshing is enabled and
 * canScroll reports the ListView or ScrollView at its top. From then on, onTouchEvent moves the
 * header through doMovement, and on release fling chooses refresh or returnInitState. Both of
 * those, and finishRefresh, animate the header's top margin with the shared Scroller, which
 * computeScroll applies on each frame.
 */
package com.talmeria.main.zmit2.commom;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Scroller;
import android.widget.TextView;

import com.talmeria.forum.R;

import java.util.Date;

/**
 * 下拉刷新的简单封装，第二个子View为ListView或ScrollView
 */
public class RefreshableView extends LinearLayout {

	// 元素部件
	private ImageView arrowImageView;
	private ProgressBar progressBar;
	private TextView downTextView;
	private TextView tipsTextviewtime;
	private RotateAnimation animation;
	private RotateAnimation reverseAnimation;
	private View headView;

	// 刷新设置
	private Scroller scroller; // 滚动装置
	private int lastX;
	/**
	 * Last raw Y seen by either onInterceptTouchEvent or onTouchEvent; both read and overwrite it,
	 * so each move delta is measured from the previous event, whichever method handled it.
	 */
	private int lastY;
	private static final String TAG = "LILITH";
	private int headContentHeight;
	private int headContentWidth;
	private String downTextString;
	private String releaseTextString;
	private boolean isRefreshEnabled = true; // 是否允许刷新
	private boolean isRefreshing = false; // 是否刷新
	/**
	 * Equal to the measured header height; it is both the hidden margin (negated) and the distance
	 * the collapse scrolls.
	 */
	private int refreshTargetTop; // 刷新打开状态时的headview的top距离
	/**
	 * oldTime is set at the end of finishRefresh and stays 0 until the first refresh finishes;
	 * every "time since last refresh" text subtracts it from the current clock.
	 */
	private long oldTime, oldTime1;

	private Context mContext;
	// 监听
	private RefreshListener refreshListener;

	public RefreshableView(Context context) {
		super(context);
		mContext = context;
		init();
	}

	public RefreshableView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}

	private void init() {

		// This Scroller never scrolls the view's content; computeScroll copies its Y into the
		// header's top margin.
		scroller = new Scroller(mContext);
		// Inflating with a null root leaves the header without layout params, so measureView falls
		// back to MATCH_PARENT width and WRAP_CONTENT height.
		headView = LayoutInflater.from(mContext).inflate(
				R.layout.pulllistview_head, null);
		arrowImageView = (ImageView) headView
				.findViewById(R.id.head_arrowImageView);
		progressBar = (ProgressBar) headView
				.findViewById(R.id.head_progressBar);
		downTextView = (TextView) headView.findViewById(R.id.head_tipsTextView);
		tipsTextviewtime = (TextView) headView
				.findViewById(R.id.head_lastUpdatedTextView);
		tipsTextviewtime.setVisibility(View.VISIBLE);

		// Measuring here, before any layout pass, gives the height that the hidden margin and the
		// scroll distances need.
		measureView(headView);

		headContentHeight = headView.getMeasuredHeight();
		headContentWidth = headView.getMeasuredWidth();
		refreshTargetTop = headContentHeight;

		// Rotates the arrow about its centre from 0 to -180 degrees in 250 ms, and fillAfter keeps
		// it flipped. It plays when a downward step lands the margin on exactly 0.
		animation = new RotateAnimation(0, -180,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		animation.setInterpolator(new LinearInterpolator());
		animation.setDuration(250);
		animation.setFillAfter(true);

		// The reverse flip, in 200 ms, plays when an upward step lands on margin 0.
		reverseAnimation = new RotateAnimation(-180, 0,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		reverseAnimation.setInterpolator(new LinearInterpolator());
		reverseAnimation.setDuration(200);
		reverseAnimation.setFillAfter(true);

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, refreshTargetTop);
		// A margin of minus the header height puts the header wholly above the top edge. For a 60
		// px header, -60 is hidden, 0 is fully shown, and anything above 0 is over-pulled.
		lp.topMargin = -refreshTargetTop;
		lp.gravity = Gravity.CENTER;
		addView(headView, lp);
		downTextString = "下拉刷新";

	}

	/**
	 * 测量headView的宽高
	 *
	 * @param child
	 */
	private void measureView(View child) {
		ViewGroup.LayoutParams p = child.getLayoutParams();
		if (p == null) {
			p = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}

		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
		int lpHeight = p.height;
		int childHeightSpec;
		// A positive height is an exact size. WRAP_CONTENT and MATCH_PARENT are negative
		// constants, so they are measured UNSPECIFIED and the header takes the height of its
		// content.
		if (lpHeight > 0) {
			childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight,
					MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = MeasureSpec.makeMeasureSpec(0,
					MeasureSpec.UNSPECIFIED);
		}
		child.measure(childWidthSpec, childHeightSpec);
	}

	/**
	 * 设置距离上次刷新的时间提示
	 *
	 * @param time
	 */
	private void setRefreshText(String time) {
		tipsTextviewtime.setVisibility(View.VISIBLE);
		if (oldTime != 0) {
			long time1;
			long nowTime = System.currentTimeMillis();
			time1 = nowTime - oldTime;
			// Chooses the largest unit that stays under its next bound, using integer division.
			// For example, 5,400,000 ms is 5400 s (not under 60) and 90 min (not under 60), so it
			// shows 1 hour.
			if (time1 / 1000 < 60) {
				tipsTextviewtime.setText("距离上次刷新:" + time1 / 1000 + "秒");
			} else if (60 > time1 / (1000 * 60) && time1 / (1000 * 60) >= 1) {
				tipsTextviewtime.setText("距离上次刷新:" + time1 / (1000 * 60) + "分钟");
			} else if (24 > time1 / (1000 * 60 * 60)
					&& time1 / (1000 * 60 * 60) >= 1) {
				tipsTextviewtime.setText("距离上次刷新:" + time1 / (1000 * 60 * 60)
						+ "小时");
			} else {
				tipsTextviewtime.setText("距离上次刷新:" + time1 / (1000 * 60 * 60 * 24)
						+ "天");
			}
		} else {
			tipsTextviewtime.setText("距离上次刷新:0秒");
		}

	}

	private boolean isDragging = false;

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Raw screen Y is used because this layout's own children shift as the margin changes,
		// which would skew view-relative Y.
		int y = (int) event.getRawY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = y;
			break;
		case MotionEvent.ACTION_UP:
			Log.i(TAG, "ACTION_UP");
			fling();
			break;
		case MotionEvent.ACTION_MOVE:
			Log.i(TAG, "ACTION_MOVE");
			// Positive m means the finger moved down since the previous event, in pixels.
			int m = y - lastY;
			if ((m < 6 && m > -1) || m < -6 || !isDragging) {
				doMovement(m);
			}
			lastY = y;
			break;
		}
		// Consuming every event keeps the rest of the gesture, including ACTION_UP, coming to this
		// view.
		return true;
	}

	/**
	 * 处理fling事件
	 */
	private void fling() {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) headView
				.getLayoutParams();
		Log.i(TAG, "fling()" + lp.topMargin);
		// Only a header pulled past fully shown (margin above 0) starts a refresh. For example, a
		// release at margin -20 just collapses.
		if (lp.topMargin > 0) {
			refresh();
		} else {
			returnInitState();
		}
	}

	/**
	 * 回归初始状态
	 */
	private void returnInitState() {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) headView
				.getLayoutParams();
		int i = lp.topMargin;
		// Scrolls by a full header height from the current margin; computeScroll clamps at
		// -refreshTargetTop. For example, from -20 with a 60 px header the target is -80, which is
		// shown as -60.
		scroller.startScroll(0, i, 0, -refreshTargetTop);
		progressBar.setVisibility(View.GONE);
		arrowImageView.clearAnimation();
		arrowImageView.setImageResource(R.drawable.goicon);
		downTextView.setText("下拉刷新");
		invalidate();
	}

	/**
	 * 开始刷新
	 */
	public void refresh() {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) headView
				.getLayoutParams();
		int i = lp.topMargin;
		progressBar.setVisibility(View.VISIBLE);
		arrowImageView.clearAnimation();
		arrowImageView.setVisibility(View.GONE);
		downTextView.setText("正在刷新...");
		// Scrolls by -i to reach margin 0, so a programmatic call from the hidden state (-60)
		// reveals the header and a release at +15 settles back to 0.
		scroller.startScroll(0, i, 0, -i);
		invalidate();
		// The listener runs synchronously on the calling thread, and isRefreshing becomes true
		// only after onRefresh returns, and only when a listener is set.
		if (refreshListener != null) {
			refreshListener.onRefresh(this);
			isRefreshing = true;
		}
	}

	/**
	 * Called by a parent to request that a child update its values for mScrollX
	 * and mScrollY if necessary. This will typically be done if the child is
	 * animating a scroll using a {@link android.widget.Scroller Scroller}
	 * object.
	 */
	@Override
	public void computeScroll() {

		// While the scroll is running, the current Y becomes the margin, never below
		// -refreshTargetTop; invalidate requests the next frame until computeScrollOffset returns
		// false.
		if (scroller.computeScrollOffset()) {

			int i = this.scroller.getCurrY();
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) this.headView
					.getLayoutParams();
			int k = Math.max(i, -refreshTargetTop);
			lp.topMargin = k;
			this.headView.setLayoutParams(lp);
			this.headView.invalidate();
			invalidate();

		}
	}

	/**
	 * 移动headView
	 *
	 * @param moveY
	 */
	private void doMovement(int moveY) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) headView
				.getLayoutParams();
		// The header follows 30% of the finger's movement, truncated toward zero by the int cast.
		// For example, moveY 10 from -60 gives -57, and moveY 3 gives (int)(-59.1) = -59.
		lp.topMargin = (int) (lp.topMargin + moveY * 0.3f);
		headView.setLayoutParams(lp);
		headView.invalidate();
		invalidate();

		// The partly visible state resets the pull prompt and the elapsed-time text. Here the last
		// branch covers a day or more, and also oldTime 0, where the elapsed value is the whole
		// current clock.
		if (lp.topMargin > -headContentHeight && lp.topMargin < 0) {
			progressBar.setVisibility(View.GONE);
			arrowImageView.clearAnimation();
			arrowImageView.setImageResource(R.drawable.goicon);
			downTextView.setText("下拉刷新");

			long time1;
			long nowTime = System.currentTimeMillis();
			time1 = nowTime - oldTime;
			if (time1 / 1000 < 60) {
				tipsTextviewtime.setText("距离上次刷新:" + time1 / 1000 + "秒");
			} else if (60 > time1 / (1000 * 60) && time1 / (1000 * 60) >= 1) {
				tipsTextviewtime.setText("距离上次刷新:" + time1 / (1000 * 60) + "分钟");
			} else if (24 > time1 / (1000 * 60 * 60)
					&& time1 / (1000 * 60 * 60) >= 1) {
				tipsTextviewtime.setText("距离上次刷新:" + time1 / (1000 * 60 * 60)
						+ "小时");
			} else {
				tipsTextviewtime.setText("距离上次刷新:0秒");
			}

		} else if (lp.topMargin == 0 && moveY > 0) {

			arrowImageView.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			arrowImageView.clearAnimation();
			arrowImageView.startAnimation(animation);
			downTextView.setText("松开刷新");

		} else if (lp.topMargin == 0 && moveY < 0) {
			progressBar.setVisibility(View.GONE);
			downTextView.setVisibility(View.VISIBLE);
			arrowImageView.setVisibility(View.VISIBLE);
			arrowImageView.clearAnimation();
			arrowImageView.startAnimation(reverseAnimation);
			downTextView.setText("下拉刷新");
			long time1;
			long nowTime = System.currentTimeMillis();
			time1 = nowTime - oldTime;
			if (time1 / 1000 < 60) {
				tipsTextviewtime.setText("距离上次刷新:" + time1 / 1000 + "秒");
			} else if (60 > time1 / (1000 * 60) && time1 / (1000 * 60) >= 1) {
				tipsTextviewtime.setText("距离上次刷新:" + time1 / (1000 * 60) + "分钟");
			} else if (24 > time1 / (1000 * 60 * 60)
					&& time1 / (1000 * 60 * 60) >= 1) {
				tipsTextviewtime.setText("距离上次刷新:" + time1 / (1000 * 60 * 60)
						+ "小时");
			} else {
				tipsTextviewtime.setText("距离上次刷新:0秒");
			}
		}

	}

	private long preTime = 0;

	/**
	 * 是否需要下拉刷新
	 *
	 * @param b
	 */
	public void setRefreshEnabled(boolean b) {
		// Read only in onInterceptTouchEvent, so it gates only whether a new downward drag is
		// taken from the content.
		this.isRefreshEnabled = b;
	}

	/**
	 * 设置刷新监听（刷新开始时tigger）
	 *
	 * @param refreshListener
	 */
	public void setRefreshListener(RefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	private Long refreshTime = null;

	/**
	 * 显示最近更新的时间
	 *
	 * @param time
	 */
	private void setRefreshTime(Long time) {
		// Formats the current device time with Date.toLocaleString, which depends on the locale.
		tipsTextviewtime.setText("最近更新:" + new Date().toLocaleString());
	}

	/**
	 * 刷新完毕
	 */
	public void finishRefresh() {
		Log.i(TAG, "执行了=====finishRefresh");
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) headView
				.getLayoutParams();
		int i = lp.topMargin;
		arrowImageView.setVisibility(View.VISIBLE);
		// The start Y becomes the margin modulo 2 (-1, 0 or 1). The collapse therefore always
		// animates from about fully shown down to -refreshTargetTop; for example, a margin of 5
		// starts at 1.
		i = i % 2;
		Log.i(TAG, "执行了=====finishRefresh" + " i " + i + "/ " + refreshTargetTop);
		scroller.startScroll(0, i, 0, -refreshTargetTop);
		invalidate();

		setRefreshText("1234");
		isRefreshing = false;
		long nowTime = System.currentTimeMillis();
		long time1 = nowTime - oldTime;
		if (time1 / 1000 < 60) {
			tipsTextviewtime.setText("距离上次刷新:" + time1 / 1000 + "秒");
		} else if (60 > time1 / (1000 * 60) && time1 / (1000 * 60) >= 1) {
			tipsTextviewtime.setText("距离上次刷新:" + time1 / (1000 * 60) + "分钟");
		} else if (24 > time1 / (1000 * 60 * 60)
				&& time1 / (1000 * 60 * 60) >= 1) {
			tipsTextviewtime.setText("距离上次刷新:" + time1 / (1000 * 60 * 60) + "小时");
		} else {
			tipsTextviewtime.setText("距离上次刷新:0秒");
		}
		// Stored after the text is computed, so the text covers the gap since the previous finish,
		// and the next pull measures from now.
		oldTime = System.currentTimeMillis();

	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		int action = ev.getAction();
		int y = (int) ev.getRawY();

		switch (action) {
		case MotionEvent.ACTION_DOWN:
			// The DOWN is recorded here because, when a child consumes it, onTouchEvent never sees
			// it.
			lastY = y;
			break;
		case MotionEvent.ACTION_MOVE:
			int m = y - lastY;
			lastY = y;
			// The drag is stolen only for a downward step of more than 6 px in one event, while
			// refresh is enabled and the content is at its top; the later events go to
			// onTouchEvent.
			if (m > 6 && isRefreshEnabled && canScroll()) {
				return true;
			}
			break;
		}
		return false;
	}

	/**
	 * 判断是否需要触摸事件
	 *
	 * @return 当前view是否已经可以滚动
	 */
	private boolean canScroll() {

		if (getChildCount() > 1) {
			// Index 1 is used because init adds the header before any inflated children, so the
			// header is child 0.
			View childView = getChildAt(1);
			if (childView instanceof ListView) {
				// An empty list has no first row and stands at its top.
				if (((ListView) childView).getChildCount() == 0) {
					return true;
				}
				int top = ((ListView) childView).getChildAt(0).getTop();
				int pad = ((ListView) childView).getListPaddingTop();
				// "At top" means the first row is within 3 px of the list's top padding and is
				// position 0. For example, top 10 and padding 8 give a difference of 2, which is
				// true.
				if ((Math.abs(top - pad)) < 3
						&& ((ListView) childView).getFirstVisiblePosition() == 0) {
					return true;
				} else {
					return false;
				}
			} else if (childView instanceof ScrollView) {
				if (((ScrollView) childView).getScrollY() == 0) {
					return true;
				} else {
					return false;
				}
			}

		}

		// With only the header, or with content of another type, a pull is never intercepted.
		return false;
	}

	/**
	 * 负责监听回调的接口类
	 */
	public interface RefreshListener {
		/**
		 * Called from refresh(). The header then stays at margin 0 until a new touch or
		 * finishRefresh moves it.
		 */
		void onRefresh(RefreshableView view);
	}

	/**
	 * Applies the main-colour theme and the alternate arrow drawable. returnInitState and the
	 * partly visible branch of doMovement set goicon again, so the alternate arrow lasts only
	 * until the next pull or collapse.
	 */
	public void setDownTextColor() {
		headView.setBackgroundColor(mContext.getResources().getColor(
				R.color.main_color));
		downTextView.setTextColor(mContext.getResources().getColor(
				R.color.white));
		tipsTextviewtime.setTextColor(mContext.getResources().getColor(
				R.color.white));
		arrowImageView.setImageResource(R.drawable.goicon1);
	}

}
