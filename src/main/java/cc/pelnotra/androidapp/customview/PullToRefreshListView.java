/*
 * Makes a ListView the refreshable content and decides when the list sits at its top or bottom
 * edge, so the base class knows when a drag may become a pull.
 */
package cc.pelnotra.androidapp.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * 可下拉刷新、上拉加载更多的 ListView（订单列表用）。布局里的属性交给内部的 ListView。
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		// The layout attributes are passed on, so the list is styled by the same XML tag as this
		// control.
		ListView listView = new ListView(context, attrs);
		// 不与外层控件共用布局里的 id
		listView.setId(android.R.id.list);
		return listView;
	}

	@Override
	protected boolean isReadyForPullDown() {
		ListView listView = mRefreshableView;
		// An empty list can always be pulled down, so the first load can be retried.
		if (listView.getCount() == 0) {
			return true;
		}
		View first = listView.getChildAt(0);
		// The first item must be the first row and its top must not be above the top padding. A
		// row scrolled even slightly out of view blocks the pull.
		return listView.getFirstVisiblePosition() == 0 && first != null
				&& first.getTop() >= listView.getPaddingTop();
	}

	@Override
	protected boolean isReadyForPullUp() {
		ListView listView = mRefreshableView;
		int count = listView.getCount();
		// 空列表没有可接着加载的位置
		if (count == 0) {
			return false;
		}
		View last = listView.getChildAt(listView.getChildCount() - 1);
		// The last item must be showing and its bottom must be within the bottom padding. A list
		// shorter than its view counts as at the bottom.
		return listView.getLastVisiblePosition() == count - 1 && last != null
				&& last.getBottom() <= listView.getHeight() - listView.getPaddingBottom();
	}
}
