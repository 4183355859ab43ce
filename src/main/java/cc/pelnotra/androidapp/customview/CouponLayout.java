/*
 * Shows one coupon as a tappable card and reports taps by posting a CouponOnClickEvent that
 * carries the coupon id. setupItem fills in the value, description and due date. It switches
 * between an expired look, with no click listener and gray text, and an active look with the
 * listener restored. onClick posts the id stored by setupItem, so a card must be set up before it
 * is tapped.
 */
package cc.pelnotra.androidapp.customview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.pelnotra.androidapp.R;
import cc.pelnotra.androidapp.beans.Coupon;
import cc.pelnotra.androidapp.event.CouponOnClickEvent;

import de.greenrobot.event.EventBus;

public class CouponLayout extends LinearLayout implements View.OnClickListener {

	private TextView mPriceTextView;
	
	private TextView mLimitTextView;
	
	private TextView mDueTextView;
	private String mID;
	private Context mcontext;
	
	public CouponLayout(Context context) {
		this(context, null);
	}
	
	public CouponLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CouponLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		LayoutInflater.from(context).inflate(R.layout.coupon_item_children, this, true);
		initUI();
		mcontext = context;
		// Set here. setupItem clears it for status-0 coupons and sets it again for the others.
		setOnClickListener(this);
	}
	
	private void initUI() {
		mPriceTextView = (TextView) findViewById(R.id.tv_coupon_price_text);
		mLimitTextView = (TextView) findViewById(R.id.tv_coupon_limit_text);
		mDueTextView = (TextView) findViewById(R.id.tv_coupon_due_text);
	}
	
	public static CouponLayout inflate(ViewGroup parent) {
		return (CouponLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.coupon_item_view, parent, false);
	}

	public void setupItem(final Coupon item) {

		// The value is truncated to an int, so 15.8 shows as 15.
		mPriceTextView.setText(Integer.toString((int)item.getValue()));
		mLimitTextView.setText(item.getDes());
		mID = item.getId();
	
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.rl_coupon_item_layout);
		// Status 0 counts as expired. The else branch resets the listener, background and price
		// color, so a card reused for an active coupon gets those back.
		if (item.getStatus() == 0) {
			setOnClickListener(null);

			mDueTextView.setText("到期日：" + item.getDue() + " 已过期");
			layout.setBackgroundResource(R.drawable.coupon_used);
			int color = Color.parseColor("#82858b");
			mPriceTextView.setTextColor(color);
			TextView unit = (TextView) findViewById(R.id.tv_coupon_unit);
			unit.setTextColor(color);
		} else {
			setOnClickListener(this);
			mDueTextView.setText("到期日：" + item.getDue());
			layout.setBackgroundResource(R.drawable.coupon_unused);
			mPriceTextView.setTextColor(mcontext.getResources().getColor(R.color.coupon_text_color));
		}
	}

	@Override
	public void onClick(View v) {
		CouponOnClickEvent event = new CouponOnClickEvent();
		// mID is null until setupItem runs.
		event.ID = mID;
		EventBus.getDefault().post(event);
	}
}
