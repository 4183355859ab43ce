/*
 * Lists OrderInfo rows in an order list. Each OrderListItem is reused when possible and bound
 * together with the user's uid and token, which the adapter holds for its whole life.
 */
package cc.pelnotra.androidapp.customview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cc.pelnotra.androidapp.beans.OrderInfo;

import java.util.ArrayList;

/**
 * 订单列表的适配器，每行是一个 OrderListItem。点击由行自己的监听处理，不走列表。
 */
public class OrderListAdapter extends BaseAdapter {
	private final ArrayList<OrderInfo> mList;
	/**
	 * uid and token are fixed at construction and handed to every row, so a new login needs a new
	 * adapter.
	 */
	private String uid;
	private String token;

	public OrderListAdapter(ArrayList<OrderInfo> list, String uid, String token) {
		mList = list;
		this.uid = uid;
		this.token = token;
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		OrderListItem orderListItem = (OrderListItem) convertView;
		if (orderListItem == null) {
			orderListItem = OrderListItem.inflate(parent);
		}
		orderListItem.setupItem((OrderInfo) getItem(position), uid, token);
		return orderListItem;
	}

	@Override
	public boolean isEnabled(int position) {
		// Every row reports as disabled, so the ListView gives no row selection or item clicks;
		// only the row's own child views react to taps.
		return false;
	}
}
