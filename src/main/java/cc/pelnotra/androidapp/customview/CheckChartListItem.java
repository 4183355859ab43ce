/*
 * Shows a read-only summary row for one cart item at checkout: the image, loaded through the
 * shared Volley image loader, the name, the spec, the quantity and the line total. Rows are
 * created with inflate and filled by setupItem; they have no buttons and post no events.
 */
package cc.pelnotra.androidapp.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.pelnotra.androidapp.R;
import cc.pelnotra.androidapp.beans.ChartItem;
import cc.pelnotra.androidapp.http.HttpClientWrapper;

import com.android.volley.toolbox.NetworkImageView;

public class CheckChartListItem extends LinearLayout {
	
	private NetworkImageView mMainImageView;
	
	private TextView mChartNameText;
	
	private TextView mChartSpecText;
	
	private TextView mChartPriceText;
	
	private ChartItem mItem;
	
	private TextView mChartCountText;

	public CheckChartListItem(Context context) {
		this(context, null);
	}
	
	public CheckChartListItem(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CheckChartListItem(Context context, AttributeSet attrs,int defStyle) {
		super(context, attrs, defStyle);
		// Children go into this layout before initUI looks them up.
		LayoutInflater.from(context).inflate(R.layout.check_char_item_children, this, true);
		initUI();
	}
	

	private void initUI() {
		mMainImageView = (NetworkImageView) findViewById(R.id.iv_check_chart_item_image);
		mChartNameText = (TextView) findViewById(R.id.tv_check_chart_item_name);
		mChartSpecText = (TextView) findViewById(R.id.tv_check_chart_item_spec);
		mChartCountText = (TextView) findViewById(R.id.tv_check_chart_item_count);
		mChartPriceText = (TextView) findViewById(R.id.tv_check_chart_item_price);
	
	}
	
	public static CheckChartListItem inflate(ViewGroup parent) {
		return (CheckChartListItem) LayoutInflater.from(parent.getContext()).inflate(R.layout.check_chart_item_view, parent, false);
	}

	public void setupItem(final ChartItem item) {

		mItem = item;
		mMainImageView.setImageUrl(item.getImg() ,HttpClientWrapper.getInstance().getVolleyImageLoader());
		mMainImageView.setDefaultImageResId(R.drawable.default_pic);

		mChartNameText.setText(item.getName());
		mChartSpecText.setText(item.getSpec());
		
		// The quantity is prefixed with X, so 3 shows as X3.
		mChartCountText.setText("X" + item.getCount());
		// The line total is count times price as a float, joined to 元 without formatting: 3 × 2.5
		// gives 7.5元.
		mChartPriceText.setText(item.getCount() * item.getPrice() + "元");

	}
}
