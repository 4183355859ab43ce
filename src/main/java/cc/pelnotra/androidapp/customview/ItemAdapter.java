/*
 * Fills a product grid from an ItemInfo list. Each cell is an ItemLayout that is reused when the
 * grid offers one, then bound with setupItem.
 */
package cc.pelnotra.androidapp.customview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cc.pelnotra.androidapp.beans.ItemInfo;

import java.util.ArrayList;

/**
 * 首页和专题商品网格的适配器，每格是一个 ItemLayout。
 */
public class ItemAdapter extends BaseAdapter {

	private final ArrayList<ItemInfo> mList;

	public ItemAdapter(ArrayList<ItemInfo> list) {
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
		// Position is used as the id, so ids are not stable if the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// 复用的格子只来自本适配器，都是 ItemLayout
		ItemLayout itemLayout = (ItemLayout) convertView;
		if (itemLayout == null) {
			itemLayout = ItemLayout.inflate(parent);
		}
		// Every cell is bound with the second argument set to true, so this adapter has no
		// per-item variation of it.
		itemLayout.setupItem((ItemInfo) getItem(position), true);
		return itemLayout;
	}
}
