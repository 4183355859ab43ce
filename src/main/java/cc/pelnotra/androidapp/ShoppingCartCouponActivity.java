/*
 * Lets the user pick one coupon from the shared coupon list held by SellInfoModel. The coupon
 * whose id arrives in the "couponid" extra starts highlighted. Each tap moves the highlight and
 * remembers the tapped coupon's id. The back arrow or title sends that id back to the caller under
 * result code 101. The hardware back key finishes without setting a result.
 */
package cc.pelnotra.androidapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cc.pelnotra.androidapp.beans.Coupon;
import cc.pelnotra.androidapp.customview.ChechOutCouponAdapter;
import cc.pelnotra.androidapp.model.SellInfoModel;

import java.util.ArrayList;

public class ShoppingCartCouponActivity extends Activity implements View.OnClickListener {
	private ListView mListView;
	private SellInfoModel mSellInfoModel;
	/**
	 * id holds the currently chosen coupon's id and is what gets returned; couponid is only the id
	 * passed in.
	 */
	private String couponid,id;
	private int index;
	private ArrayList<Coupon> couponList;
	private ChechOutCouponAdapter adapter;
	private LinearLayout coupon_activity_layout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_shopping_cart_coupon);

		couponid = getIntent().getStringExtra("couponid");
		mListView = (ListView) findViewById(R.id.lv_coupon_list);
		mSellInfoModel = (SellInfoModel) SellInfoModel.getInstance(SellInfoModel.class);
		couponList = mSellInfoModel.getCouponList();
		// The loop keeps the last matching position; if nothing matches, index stays at its
		// default 0, so the first coupon is preselected.
		for(int i=0;i<couponList.size();i++){
			if(couponid.equals(couponList.get(i).getId())){
				index = i;
			}
		}
		adapter = new ChechOutCouponAdapter(this, couponList);
		adapter.setSelectedPosition(index);
		// Seeding id from the preselected coupon means leaving without any tap still returns that
		// coupon's id.
		id = couponList.get(index).getId();
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				adapter.setSelectedPosition(position);
				adapter.notifyDataSetChanged();
				// The outer class name is needed because the listener's own id parameter hides the
				// field.
				ShoppingCartCouponActivity.this.id = couponList.get(position).getId();
			}
		});
		TextView back_title=(TextView) findViewById(R.id.back_title);
		back_title.setOnClickListener(this);
		ImageView backImage=(ImageView) findViewById(R.id.iv_topbar_left_back);
		backImage.setOnClickListener(this);
		coupon_activity_layout=(LinearLayout) findViewById(R.id.activity_layout);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_topbar_left_back:
		case R.id.back_title:
				Intent data = new Intent();
				data.putExtra("couponid", id);
				setResult(101, data);
				finish();
		
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode==KeyEvent.KEYCODE_BACK){
			finish();
		}
		return false;
	}
}
