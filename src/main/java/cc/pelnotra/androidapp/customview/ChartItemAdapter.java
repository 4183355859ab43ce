/*
 * Shows a cart's ChartItem list in a ListView. getView reuses the recycled row when one is passed
 * in, otherwise inflates a new ChartListItem, then setupItem binds the item at that position.
 */
package cc.pelnotra.androidapp.customview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cc.pelnotra.androidapp.beans.ChartItem;

import java.util.ArrayList;

/**
 * 购物车列表的适配器，每行是一个带加减按钮的 ChartListItem。
 */
public class ChartItemAdapter extends BaseAdapter {

	private final ArrayList<ChartItem> mList;

	public ChartItemAdapter(ArrayList<ChartItem> list) {
		mList = list;
	}

	@Override
	public int getCount() {
		// A null list shows as empty instead of throwing. getItem still needs a non-null list, but
		// the list only asks for positions below getCount.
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
		ChartListItem chartListItem = (ChartListItem) convertView;
		if (chartListItem == null) {
			chartListItem = ChartListItem.inflate(parent);
		}
		chartListItem.setupItem((ChartItem) getItem(position));
		return chartListItem;
	}
}
