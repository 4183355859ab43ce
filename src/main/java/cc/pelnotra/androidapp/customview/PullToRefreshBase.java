/*
 * Puts a content view made by a subclass between a header and a footer in a vertical LinearLayout,
 * and turns vertical drags at the content's ends into pulls. onInterceptTouchEvent and
 * onTouchEvent share mInitialY and mIsBeingDragged. startDragIfNeeded picks the direction, pullTo
 * sizes the indicator and switches between pull and release states, and startRefreshing holds it
 * open. While refreshing this layout handles no touches, so the owner must call onRefreshComplete
 * when its load ends.
 */
package cc.pelnotra.androidapp.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cc.pelnotra.androidapp.R;

/**
 * 自己的下拉刷新 / 上拉加载更多控件：竖直排列的头部、可刷新的视图和底部。
 * 内容在顶端时往下拉，头部跟着手指展开；在底端时往上拉，底部展开。拉过阈值后松手，
 * 记下刷新类型（1 下拉刷新，2 上拉加载更多）并回调 OnRefreshListener.onRefresh()，
 * 直到调用 onRefreshComplete() 才收起。
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public interface OnRefreshListener {
		void onRefresh();
	}

	private static final int TYPE_PULL_DOWN = 1;
	private static final int TYPE_PULL_UP = 2;

	private static final int STATE_PULL = 0;
	private static final int STATE_RELEASE = 1;
	private static final int STATE_REFRESHING = 2;

	/** 手指移动距离与展开高度之比 */
	private static final float FRICTION = 2.0f;

	protected T mRefreshableView;

	private View mHeaderView;
	private ImageView mHeaderImage;
	private ProgressBar mHeaderProgress;
	private TextView mHeaderText;

	private View mFooterView;
	private ImageView mFooterImage;
	private ProgressBar mFooterProgress;
	private TextView mFooterText;

	/**
	 * Pull distance, in pixels, that arms a refresh. It is also the height the indicator is held
	 * at while refreshing.
	 */
	private final int mThreshold;
	private final int mTouchSlop;
	private float mInitialY;
	private boolean mIsBeingDragged;
	/**
	 * Direction of the drag in progress, or of the last drag. It stays 0 until the first drag
	 * starts.
	 */
	private int mPullType;
	/**
	 * Copied from mPullType only when a refresh really starts, so it reports what the listener was
	 * called for, not a drag that was let go early.
	 */
	private int mRefreshType;
	private int mState = STATE_PULL;
	private OnRefreshListener mOnRefreshListener;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// 60 dp in pixels; on a screen with density 2.0 this is 120 px.
		mThreshold = (int) (60 * context.getResources().getDisplayMetrics().density);

		LayoutInflater inflater = LayoutInflater.from(context);
		mHeaderView = inflater.inflate(R.layout.refresh_header, this, false);
		mHeaderImage = (ImageView) mHeaderView.findViewById(R.id.pull_to_refresh_image);
		mHeaderProgress = (ProgressBar) mHeaderView.findViewById(R.id.pull_to_refresh_progress);
		mHeaderText = (TextView) mHeaderView.findViewById(R.id.pull_to_refresh_text);
		mFooterView = inflater.inflate(R.layout.refresh_footer, this, false);
		mFooterImage = (ImageView) mFooterView.findViewById(R.id.pull_to_load_image);
		mFooterProgress = (ProgressBar) mFooterView.findViewById(R.id.pull_to_load_progress);
		mFooterText = (TextView) mFooterView.findViewById(R.id.pull_to_load_text);

		// This is called from the superclass constructor, before a subclass's own field
		// initializers run, so the subclass must build the view from the arguments alone.
		mRefreshableView = createRefreshableView(context, attrs);
		// 头部和底部平时高度为 0，拉动时才展开
		addView(mHeaderView, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
		// A zero height with weight 1 makes the content take all the space the header and footer
		// leave.
		addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));
		addView(mFooterView, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
		// Sets the starting arrow and labels, since no state change has run yet.
		updateIndicators();
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** 内容已在顶端，可以下拉刷新 */
	protected abstract boolean isReadyForPullDown();

	/** 内容已在底端，可以上拉加载更多 */
	protected abstract boolean isReadyForPullUp();

	public T getRefreshableView() {
		return mRefreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mOnRefreshListener = listener;
	}

	/**
	 * 最近一次触发的刷新类型：1 下拉刷新，2 上拉加载更多，还没触发过时为 0。
	 */
	public int getRefreshType() {
		return mRefreshType;
	}

	/**
	 * 刷新或加载结束，收起头部和底部。
	 */
	public void onRefreshComplete() {
		// mPullType is not reset, so the next updateIndicators still knows which end was last
		// used.
		mState = STATE_PULL;
		mIsBeingDragged = false;
		setIndicatorHeight(mHeaderView, 0);
		setIndicatorHeight(mFooterView, 0);
		updateIndicators();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// While refreshing, nothing is intercepted and the child gets the whole gesture.
		if (mState == STATE_REFRESHING) {
			return false;
		}
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			// The down point is kept because a move only counts as a pull once it has gone past
			// the touch slop from here.
			mInitialY = ev.getY();
			mIsBeingDragged = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!mIsBeingDragged) {
				// Once a drag starts, this returns true, the parent takes over the gesture and the
				// child gets a cancel.
				startDragIfNeeded(ev.getY());
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mIsBeingDragged = false;
			break;
		}
		return mIsBeingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mState == STATE_REFRESHING) {
			return false;
		}
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			// 子视图没有接住按下事件时，由这里接着处理拉动
			mInitialY = ev.getY();
			mIsBeingDragged = false;
			// The rest of the gesture is claimed only if a pull is possible at either end.
			// Otherwise it is let go.
			return isReadyForPullDown() || isReadyForPullUp();
		case MotionEvent.ACTION_MOVE:
			if (!mIsBeingDragged) {
				startDragIfNeeded(ev.getY());
			}
			if (mIsBeingDragged) {
				pullTo(ev.getY());
			}
			// Moves are consumed even before the slop is passed, so the drag can still start later
			// in the same gesture.
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mIsBeingDragged) {
				mIsBeingDragged = false;
				// Letting go past the threshold starts a refresh. Letting go short of it collapses
				// both indicators, as a finished refresh would.
				if (mState == STATE_RELEASE) {
					startRefreshing();
				} else {
					onRefreshComplete();
				}
			}
			return true;
		}
		return false;
	}

	private void startDragIfNeeded(float y) {
		// For example, with a slop of 16 px a move 20 px down starts a pull-down only if the
		// content is at its top. A move 20 px up needs it to be at its bottom.
		float dy = y - mInitialY;
		if (dy > mTouchSlop && isReadyForPullDown()) {
			mPullType = TYPE_PULL_DOWN;
		} else if (dy < -mTouchSlop && isReadyForPullUp()) {
			mPullType = TYPE_PULL_UP;
		} else {
			return;
		}
		mIsBeingDragged = true;
		// The start point moves to where the drag began, so the indicator grows from zero instead
		// of jumping by the slop.
		mInitialY = y;
	}

	private void pullTo(float y) {
		// Dividing by the friction halves the movement: a 300 px pull opens 150 px, which passes a
		// 120 px threshold and switches to the release state.
		int distance = (int) ((y - mInitialY) / FRICTION);
		if (mPullType == TYPE_PULL_UP) {
			// A pull-up moves the finger toward smaller y, so its distance is negated to come out
			// positive.
			distance = -distance;
		}
		// Pushing back past the start clamps the height at 0 instead of going negative.
		distance = Math.max(0, distance);
		setIndicatorHeight(mPullType == TYPE_PULL_DOWN ? mHeaderView : mFooterView, distance);
		int state = distance >= mThreshold ? STATE_RELEASE : STATE_PULL;
		// Labels are redrawn only when crossing the threshold, not on every move.
		if (state != mState) {
			mState = state;
			updateIndicators();
		}
	}

	private void startRefreshing() {
		mRefreshType = mPullType;
		mState = STATE_REFRESHING;
		// The active indicator stays open at exactly the threshold height until onRefreshComplete.
		setIndicatorHeight(mRefreshType == TYPE_PULL_DOWN ? mHeaderView : mFooterView, mThreshold);
		updateIndicators();
		// Without a listener the control still enters the refreshing state, and only
		// onRefreshComplete leaves it.
		if (mOnRefreshListener != null) {
			mOnRefreshListener.onRefresh();
		}
	}

	private void setIndicatorHeight(View indicator, int height) {
		LayoutParams lp = (LayoutParams) indicator.getLayoutParams();
		// The layout params are applied only when the height really changes, which avoids a
		// re-layout on every move.
		if (lp.height != height) {
			lp.height = height;
			indicator.setLayoutParams(lp);
		}
	}

	private void updateIndicators() {
		// Any type other than pull-up counts as down, including 0 before the first drag. Only the
		// active end shows mState; the other end stays in the pull state.
		boolean down = mPullType != TYPE_PULL_UP;
		int headerState = down ? mState : STATE_PULL;
		int footerState = down ? STATE_PULL : mState;
		showState(mHeaderImage, mHeaderProgress, mHeaderText, headerState, "下拉刷新", "松开刷新", "正在刷新...");
		showState(mFooterImage, mFooterProgress, mFooterText, footerState, "上拉加载更多", "松开加载更多", "正在加载...");
	}

	private void showState(ImageView arrow, ProgressBar progress, TextView text, int state,
			String pullLabel, String releaseLabel, String refreshingLabel) {
		switch (state) {
		case STATE_PULL:
			arrow.setVisibility(View.VISIBLE);
			arrow.setRotation(0);
			progress.setVisibility(View.GONE);
			text.setText(pullLabel);
			break;
		case STATE_RELEASE:
			// 过了阈值，箭头掉头提示松手
			arrow.setVisibility(View.VISIBLE);
			arrow.setRotation(180);
			progress.setVisibility(View.GONE);
			text.setText(releaseLabel);
			break;
		case STATE_REFRESHING:
			arrow.setVisibility(View.GONE);
			progress.setVisibility(View.VISIBLE);
			text.setText(refreshingLabel);
			break;
		}
	}
}
