/*
 * Shows one cart line of an order: image, name, spec, count and line total. Child views are looked
 * up in onFinishInflate, so the view must be inflated from XML that contains these ids, and
 * setItem only works after inflation.
 */
package cc.pelnotra.androidapp.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.pelnotra.androidapp.R;
import cc.pelnotra.androidapp.beans.ChartItem;
import cc.pelnotra.androidapp.http.HttpClientWrapper;
import cc.pelnotra.androidapp.utils.Util;

import com.android.volley.toolbox.NetworkImageView;

public class OrderItemLayout extends LinearLayout{
	
	private NetworkImageView mImageView;
	private TextView mNameText;
	private TextView mSpecText;
	private TextView mCountText;
	private TextView mPriceText;
	
	public OrderItemLayout(Context context) {
		this(context, null);
	}
	
	public OrderItemLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public OrderItemLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		
		mImageView = (NetworkImageView) findViewById(R.id.iv_order_item);
		mNameText = (TextView) findViewById(R.id.tv_order_item_name);
		mSpecText = (TextView) findViewById(R.id.tv_order_item_spec);
		mCountText = (TextView) findViewById(R.id.tv_order_item_count);
		mPriceText = (TextView) findViewById(R.id.tv_order_item_total);
	}
	
	public void setItem(ChartItem item) {
		mImageView.setImageUrl(item.getImg(), HttpClientWrapper.getInstance().getVolleyImageLoader());
		mImageView.setDefaultImageResId(R.drawable.default_pic);
		mNameText.setText(item.getName());
		mSpecText.setText(item.getSpec());
		int count = item.getCount();
		mCountText.setText("×"+count);
		float price = item.getPrice();
		// The line total is unit price times count: 2.5 × 3 gives 7.5, shown through
		// Util.formatPrice with 元 appended, and the count shows as ×3.
		float totalPrice = price * count;
		mPriceText.setText(Util.formatPrice(totalPrice)+"元");
	}
	
}
