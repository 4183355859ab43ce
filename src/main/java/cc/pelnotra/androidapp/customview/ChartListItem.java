/*
 * Shows one cart product as a row and lets the user change its count with add and remove buttons,
 * writing the new count straight into the bound ChartItem. setupItem binds the item, onClick
 * changes the count and tells the rest of the app over the EventBus, and onEventMainThread copies
 * changes made elsewhere to the same item id. Going from zero to one posts an add event at once
 * and starts listening. Steps in between are debounced through mHandler. Dropping to zero posts a
 * remove event at once and stops listening.
 */
package cc.pelnotra.androidapp.customview;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.pelnotra.androidapp.R;
import cc.pelnotra.androidapp.beans.ChartItem;
import cc.pelnotra.androidapp.event.ChartItemUpdateEvent;
import cc.pelnotra.androidapp.http.HttpClientWrapper;
import cc.pelnotra.androidapp.utils.Util;

import com.android.volley.toolbox.NetworkImageView;

import de.greenrobot.event.EventBus;

/**
 * Cart row with add and remove buttons. It posts ChartItemUpdateEvent with source 1, and it
 * listens for other sources only while registered, from the first add until the count drops back
 * to zero or the row leaves the window.
 */
public class ChartListItem extends LinearLayout implements View.OnClickListener {

	private ImageView img_chartitem_limit;

	private NetworkImageView mMainImageView;

	private TextView mChartNameText;

	private TextView mChartSpecText;

	private TextView mChartPriceText;

	/**
	 * The item bound by setupItem. onClick, the delayed handler and incoming events all read and
	 * write its count, so setupItem must run before any click.
	 */
	private ChartItem mItem;

	private ImageView mChartAddImageBtn;

	private ImageView mChartRemoveImageBtn;

	private TextView mChartCountText;

	public ChartListItem(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ChartListItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		// Inflating with attachToRoot true puts the layout's children inside this row, and
		// initUI's findViewById lookups only find them after that, so the order matters.
		LayoutInflater.from(context).inflate(R.layout.char_item_children, this,
				true);
		initUI();
	}

	public ChartListItem(Context context) {
		this(context, null);
	}

	private void initUI() {
		mMainImageView = (NetworkImageView) findViewById(R.id.iv_chart_item_image);
		mChartNameText = (TextView) findViewById(R.id.tv_chart_item_name);
		mChartSpecText = (TextView) findViewById(R.id.tv_chart_item_spec);
		mChartPriceText = (TextView) findViewById(R.id.tv_chart_item_price);
		mChartAddImageBtn = (ImageView) findViewById(R.id.iv_chart_item_add);
		mChartRemoveImageBtn = (ImageView) findViewById(R.id.iv_chart_item_remove);
		mChartCountText = (TextView) findViewById(R.id.tv_chart_item_count);

		img_chartitem_limit = (ImageView) findViewById(R.id.img_chartitem_limit);

		mChartAddImageBtn.setOnClickListener(this);
		mChartRemoveImageBtn.setOnClickListener(this);

	}

	/**
	 * Builds a row from chart_item_view, whose root has to be a ChartListItem for the cast to
	 * hold. The row is not attached to parent.
	 */
	public static ChartListItem inflate(ViewGroup parent) {
		return (ChartListItem) LayoutInflater.from(parent.getContext())
				.inflate(R.layout.chart_item_view, parent, false);
	}

	public void setupItem(final ChartItem item) {

		mItem = item;
		mMainImageView.setImageUrl(item.getImg(), HttpClientWrapper
				.getInstance().getVolleyImageLoader());
		mMainImageView.setDefaultImageResId(R.drawable.default_pic);
		mChartNameText.setText(item.getName());

		mChartSpecText.setText(item.getSpec());
		// Only a positive count changes visibility here; at zero the price, count and remove views
		// keep their current state. A limit of 0 means no limit: with limit 3, count 3 shows
		// add_item_nor and count 2 shows add_item_down.
		if (item.getCount() > 0) {
			if (item.getLimit() == item.getCount()) {
				mChartAddImageBtn.setImageResource(R.drawable.add_item_nor);
			} else {
				mChartAddImageBtn.setImageResource(R.drawable.add_item_down);
			}

			if (item.getLimit() != 0) {
				img_chartitem_limit.setVisibility(View.VISIBLE);
			}
			mChartPriceText.setVisibility(View.VISIBLE);
			mChartRemoveImageBtn.setVisibility(View.VISIBLE);
			mChartCountText.setVisibility(View.VISIBLE);

			mChartPriceText.setText(Util.formatPrice(item.getPrice()) + "元");
			mChartCountText.setText(Integer.toString(item.getCount()));
		}
	}

	/**
	 * Bound to the looper of the thread that built the view. Message 0 carries no data, so the
	 * posted event has whatever count mItem holds when it fires.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Posts the delayed count update (action 2, source 1 = this list).
			ChartItemUpdateEvent event = new ChartItemUpdateEvent();
			event.action = ChartItemUpdateEvent.ACTION_UPDATE_COUNT;
			event.item = mItem;
			event.source = ChartItemUpdateEvent.SOURCE_CHART_LIST;
			EventBus.getDefault().post(event);
		}
	};

	@Override
	public void onClick(View v) {
		int count = mItem.getCount();
		ChartItemUpdateEvent event = new ChartItemUpdateEvent();
		event.source = ChartItemUpdateEvent.SOURCE_CHART_LIST;
		switch (v.getId()) {
		case R.id.iv_chart_item_add:
			// add button click event, respecting the purchase limit if any.

			if (mItem.getLimit() != 0) {
				if (count < mItem.getLimit()) {
					mItem.setCount(++count);
					if (mItem.getCount() == 1) {
						event.action = ChartItemUpdateEvent.ACTION_ADD;
						event.item = mItem;
						EventBus.getDefault().post(event);
						showRemoveButton(true);
						EventBus.getDefault().register(this);
					} else {
						// Dropping any queued message before queueing a new one debounces quick
						// taps: three taps within 500 ms starting from 1 post a single update with
						// count 4.
						mHandler.removeMessages(0);
						mHandler.sendEmptyMessageDelayed(0, 500);
					}
				}
				if (count == mItem.getLimit()) {
					mChartAddImageBtn.setImageResource(R.drawable.add_item_nor);
				}

			} else {
				// Without a limit the count rises on every tap.
				mItem.setCount(++count);
				if (mItem.getCount() == 1) {
					event.action = ChartItemUpdateEvent.ACTION_ADD;
					event.item = mItem;
					EventBus.getDefault().post(event);

					showRemoveButton(true);
					EventBus.getDefault().register(this);

				} else {
					mHandler.removeMessages(0);
					mHandler.sendEmptyMessageDelayed(0, 500);
				}
			}

			break;

		case R.id.iv_chart_item_remove:
			// subtract button click event.
			mChartAddImageBtn.setImageResource(R.drawable.add_item_down);
			// Cancelling the pending update first keeps a stale count from being posted after this
			// change. A count of 0 posts the remove event at once and unregisters; any other count
			// queues the 500 ms update again.
			if (count > 0) {
				mItem.setCount(--count);
				mHandler.removeMessages(0);
				if (count == 0) {
					event.action = ChartItemUpdateEvent.ACTION_REMOVE;
					event.item = mItem;
					EventBus.getDefault().post(event);
					showRemoveButton(false);
					EventBus.getDefault().unregister(this);
				} else {
					mHandler.sendEmptyMessageDelayed(0, 500);
				}
			}
			break;
		}
		// Shows the local count even when nothing changed; a tap on add at the limit rewrites the
		// same number.
		mChartCountText.setText(Integer.toString(count));
	}

	private void showRemoveButton(boolean show) {
		if (show) {
			mChartCountText.setVisibility(View.VISIBLE);
			mChartRemoveImageBtn.setVisibility(View.VISIBLE);
			mChartAddImageBtn.setImageResource(R.drawable.add_item_down);
		} else {
			mChartCountText.setVisibility(View.INVISIBLE);
			mChartRemoveImageBtn.setVisibility(View.INVISIBLE);
			mChartAddImageBtn.setImageResource(R.drawable.add_item_nor);
		}
	}

	/**
	 * EventBus calls this on the main thread while the row is registered. Only events for the same
	 * item id, compared with contentEquals, are applied, and the incoming count replaces mItem's.
	 */
	public void onEventMainThread(ChartItemUpdateEvent event) {
		// Ignore events posted by this list itself.
		if (event.source == ChartItemUpdateEvent.SOURCE_CHART_LIST) {
			return;
		}
		if (event.item.getIid().contentEquals(mItem.getIid()) == false) {
			return;
		}
		int count = event.item.getCount();
		switch (event.action) {
		case ChartItemUpdateEvent.ACTION_ADD:
			showRemoveButton(true);
			mItem.setCount(count);
			mChartCountText.setText(Integer.toString(count));
			break;
		case ChartItemUpdateEvent.ACTION_REMOVE:
			mItem.setCount(count);
			mChartCountText.setText(Integer.toString(count));
			showRemoveButton(false);
			// Back at zero, like a removal on this row: the next add registers again.
			EventBus.getDefault().unregister(this);
			break;
		case ChartItemUpdateEvent.ACTION_UPDATE_COUNT:
			mItem.setCount(count);
			mChartCountText.setText(Integer.toString(count));
			break;
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// A row that leaves the screen with a count above zero stops listening here.
		if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}
		super.onDetachedFromWindow();
	}
}
