/*
 * Shows a Coupon list where each row is a CouponLayout that acts as its own click listener.
 * Recycled rows get that listener back before they are rebound.
 */
package cc.pelnotra.androidapp.customview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cc.pelnotra.androidapp.beans.Coupon;

import java.util.ArrayList;

/**
 * 我的优惠券列表的适配器，每行是一个 CouponLayout，点击由行自己发 CouponOnClickEvent。
 */
public class CouponAdapter extends BaseAdapter {

	private final ArrayList<Coupon> mList;

	public CouponAdapter(ArrayList<Coupon> list) {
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CouponLayout couponLayout = (CouponLayout) convertView;
		if (couponLayout == null) {
			couponLayout = CouponLayout.inflate(parent);
		} else {
			// 过期券的 setupItem 会清掉点击监听，复用的行先恢复
			couponLayout.setOnClickListener(couponLayout);
		}
		// Binding runs after the listener is restored, so an expired coupon's setupItem can still
		// clear it for this row.
		couponLayout.setupItem((Coupon) getItem(position));
		return couponLayout;
	}
}
