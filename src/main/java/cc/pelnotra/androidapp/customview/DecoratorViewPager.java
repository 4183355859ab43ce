/*
 * Settles which view owns a drag by switching the parent's intercept flag during each gesture.
 * Down blocks interception, a mostly vertical move past the touch slop lifts the block, and up or
 * cancel always lifts it.
 */
package cc.pelnotra.androidapp.customview;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewParent;

/**
 * 放在列表头部的轮播 ViewPager。按下时请外层列表不要拦截触摸，横向拖动就留给本控件翻页；
 * 手指明显竖向移动时再放开，外层列表照常滚动和下拉刷新。
 */
public class DecoratorViewPager extends ViewPager {

	private float mDownX;
	private float mDownY;
	private final int mTouchSlop;

	public DecoratorViewPager(Context context) {
		this(context, null);
	}

	public DecoratorViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The slop is scaled for screen density, so the vertical hand-back needs the same physical
		// finger movement on every device.
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		ViewParent parent = getParent();
		if (parent != null) {
			// Masking drops the pointer index bits, so multi-touch actions still match the plain
			// action constants.
			switch (ev.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				mDownX = ev.getX();
				mDownY = ev.getY();
				parent.requestDisallowInterceptTouchEvent(true);
				break;
			case MotionEvent.ACTION_MOVE:
				// Distances are measured from the down point, not from the previous move. For
				// example, with a slop of 16 a move of dx 5, dy 20 hands the gesture to the list,
				// while dx 30, dy 20 keeps it here.
				float dx = Math.abs(ev.getX() - mDownX);
				float dy = Math.abs(ev.getY() - mDownY);
				// 竖向为主的拖动交还给外层列表
				if (dy > mTouchSlop && dy > dx) {
					parent.requestDisallowInterceptTouchEvent(false);
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				parent.requestDisallowInterceptTouchEvent(false);
				break;
			}
		}
		// The pager always gets the event, so paging works whatever the parent was told.
		return super.dispatchTouchEvent(ev);
	}
}
