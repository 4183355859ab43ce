/*
 * Read-only counterpart of the cart adapter for the checkout list. Each row is a
 * CheckChartListItem that is reused when possible and bound to the ChartItem at its position.
 */
package cc.pelnotra.androidapp.customview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cc.pelnotra.androidapp.beans.ChartItem;

import java.util.ArrayList;

/**
 * 结算页商品清单的适配器，每行是一个只读的 CheckChartListItem。
 */
public class CheckChartItemAdapter extends BaseAdapter {

	private final ArrayList<ChartItem> mList;

	public CheckChartItemAdapter(ArrayList<ChartItem> list) {
		mList = list;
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
		// The id is just the position, so ids do not stay with an item when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CheckChartListItem checkChartListItem = (CheckChartListItem) convertView;
		if (checkChartListItem == null) {
			checkChartListItem = CheckChartListItem.inflate(parent);
		}
		// Every row is rebound, because a recycled row still shows the item it held before.
		checkChartListItem.setupItem((ChartItem) getItem(position));
		return checkChartListItem;
	}
}
