/*
 * Adapts a list of Coupon objects into checkout rows, showing each coupon's value, description and
 * due date. The row whose position matches selectedPosition gets the pressed background.
 * selectedPosition starts at 0, so the first row is marked until setSelectedPosition is called.
 * Coupons with status 0 get the used background and gray price and unit text.
 */
package cc.pelnotra.androidapp.customview;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.pelnotra.androidapp.R;
import cc.pelnotra.androidapp.beans.Coupon;

import java.util.ArrayList;

public class ChechOutCouponAdapter extends BaseAdapter {
	
	private ArrayList<Coupon> mList;
	private LayoutInflater inflater;
	private Context context;
	private TextView mPriceTextView;
	
	private TextView mLimitTextView;
	
	private TextView mDueTextView;
	private String mID;
	private View view;
	private ButtonLayoutHolder buttonLayoutHolder;
	/**
	 * Position drawn with coupon_press, compared against each row in getView.
	 */
	private int selectedPosition;
	TextView btnisselect=null;
	public ChechOutCouponAdapter(Context context,ArrayList<Coupon> mlist) {
		this.mList=mlist;
		this.context=context;
	}

	@Override
	public int getCount() {
		// A null list reports 0 rows instead of failing.
		if (mList == null || mList.size() == 0)
			return 0;
		else
			return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	/**
	 * Only stores the position. The highlight moves when the list redraws its rows, for example
	 * after notifyDataSetChanged.
	 */
	public void setSelectedPosition(int position) {
		selectedPosition = position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view = inflater.inflate(R.layout.coupon_listview_item ,null );
		buttonLayoutHolder = (ButtonLayoutHolder) view.getTag();
		if(buttonLayoutHolder==null){
			buttonLayoutHolder = new ButtonLayoutHolder();
			buttonLayoutHolder.mPriceTextView = (TextView) view.findViewById(R.id.tv_coupon_price_text);
			buttonLayoutHolder.mLimitTextView = (TextView) view.findViewById(R.id.tv_coupon_limit_text);
			buttonLayoutHolder.mDueTextView = (TextView) view.findViewById(R.id.tv_coupon_due_text);
			buttonLayoutHolder.btnisselect= (TextView)view.findViewById(R.id.button1);
			view.setTag(buttonLayoutHolder);
		
		}
		mPriceTextView =  buttonLayoutHolder.mPriceTextView;
		mLimitTextView =  buttonLayoutHolder.mLimitTextView;
		mDueTextView =  buttonLayoutHolder.mDueTextView;
		btnisselect= buttonLayoutHolder.btnisselect;
		if (selectedPosition == position) {
			btnisselect.setBackgroundResource(R.drawable.coupon_press);
		} else {
			btnisselect.setBackgroundResource(R.drawable.coupon_normal);
		}
		
		// The value is truncated to an int before display, so 9.9 shows as 9.
		mPriceTextView.setText(Integer.toString((int)mList.get(position).getValue()));
		mLimitTextView.setText(mList.get(position).getDes());
		mDueTextView.setText("到期日：" + mList.get(position).getDue());
		// Overwritten by every bound row, so it holds the id of the last row getView drew.
		mID = mList.get(position).getId();
		// Status 0 rows get #555555 on price and unit and the coupon_used background.
		if ( mList.get(position).getStatus() == 0) {
			RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.rl_coupon_item_layout);
			layout.setBackgroundResource(R.drawable.coupon_used);
			int color = Color.parseColor("#555555");
			mPriceTextView.setTextColor(color);
			TextView unit = (TextView) view.findViewById(R.id.tv_coupon_unit);
			unit.setTextColor(color);
		}

		return view;
	}
	
	class ButtonLayoutHolder{
		
		//是否已选
		TextView btnisselect;
		TextView mPriceTextView;
		TextView mLimitTextView;
		TextView mDueTextView;
		
	
	}

}
