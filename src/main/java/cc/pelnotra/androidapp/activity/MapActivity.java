/*
 * Shows live delivery tracking for one order as two map markers, one for the receiver and one for
 * the sender, refreshed by polling. onResume asks OrderLocModel for an update using the order id
 * from the intent and the uid and token from preferences. The reply arrives as a ModelUpdateEvent
 * on the main thread; on success the markers are redrawn and mUpdateHandler requests the next
 * update 2 seconds later. onPause stops the loop by unregistering and dropping the pending
 * message, and onResume starts it again.
 */
package cc.pelnotra.androidapp.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cc.pelnotra.androidapp.R;
import cc.pelnotra.androidapp.event.ModelUpdateEvent;
import cc.pelnotra.androidapp.model.OrderLocModel;
import cc.pelnotra.baseframe.util.SharePreferenceTools;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLngBounds;

import de.greenrobot.event.EventBus;

public class MapActivity extends Activity implements View.OnClickListener {

	private MapView mMapView;
	private BaiduMap mMapInstance;
	private OrderLocModel mOrderLocModel;
	private String mID, mUid, mToken;

	private float mPrice;
	/**
	 * Counts camera fits; capped at 2 so later refreshes leave the user's pan and zoom alone.
	 */
	private int mCameraFitCount;
	private final int LOCATION_UPDATE_MESSAGE = 0x0000;
	/**
	 * Milliseconds between a successful reply and the next request.
	 */
	private final int UPDATE_DELAY = 2000;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map_activity_layout);

		/** init the top bar */
		ImageView backImage = (ImageView) findViewById(R.id.iv_topbar_left_back);
		backImage.setVisibility(View.VISIBLE);
		backImage.setOnClickListener(this);
		TextView topBarTitle = (TextView) findViewById(R.id.tv_topbar_middle_detail);
		topBarTitle.setText("配送实况");
		topBarTitle.setVisibility(View.VISIBLE);
		ImageView callBtn = (ImageView) findViewById(R.id.iv_topbar_right_icon);
		callBtn.setOnClickListener(this);
		callBtn.setImageResource(R.drawable.contact_icon);
		callBtn.setVisibility(View.VISIBLE);

		mMapView = (MapView) findViewById(R.id.mv_baidu_map);
		mMapInstance = mMapView.getMap();

		Intent intent = getIntent();
		mID = intent.getStringExtra("id");
		mPrice = intent.getFloatExtra("price", 0);
		mUid = SharePreferenceTools.getString("preference_uid");
		mToken = SharePreferenceTools.getString("preference_token");
		mOrderLocModel = new OrderLocModel(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The MapView is kept in step by forwarding this activity's onResume, onPause and
		// onDestroy to it.
		mMapView.onResume();
		mMapView.showZoomControls(false);
		EventBus.getDefault().register(this);
		// Starts the polling chain; each successful reply schedules the next request.
		mOrderLocModel.update(mUid, mToken, mID);
	}

	@Override
	protected void onPause() {
		super.onPause();
		mMapView.onPause();
		EventBus.getDefault().unregister(this);
		// Without this, a queued message could call update after unregistering, and its reply
		// would reach no subscriber.
		mUpdateHandler.removeMessages(LOCATION_UPDATE_MESSAGE);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mMapView.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_topbar_left_back:
			finish();
			break;
		case R.id.iv_topbar_right_icon:
			// ACTION_CALL places the call directly rather than opening the dialer, which needs the
			// CALL_PHONE permission.
			Intent callIntent = new Intent(Intent.ACTION_CALL,
					Uri.parse("tel:4000000000"));
			startActivity(callIntent);
			break;
		}
	}

	/* event bus related */
	public void onEventMainThread(ModelUpdateEvent event) {
		switch (event.currentMode) {
		case ModelUpdateEvent.ORDER_LOC:
			handleLocationUpdateEvent(event);
			break;
		default:
			break;
		}
	}

	private void handleLocationUpdateEvent(ModelUpdateEvent event) {
		switch (event.status) {
		case ModelUpdateEvent.UPDATE_STATUS_SUCCESS:
			// Clearing all overlays first means each refresh draws exactly two markers instead of
			// piling up old ones.
			mMapInstance.clear();
			// update receiver location
			BitmapDescriptor bitmapReceiver = BitmapDescriptorFactory
					.fromResource(R.drawable.location);
			OverlayOptions optionReceiver = new MarkerOptions().position(
					mOrderLocModel.getReceiver()).icon(bitmapReceiver);
			mMapInstance.addOverlay(optionReceiver);
			// update sender location
			BitmapDescriptor bitmapSender = BitmapDescriptorFactory
					.fromResource(R.drawable.car);
			OverlayOptions optionSender = new MarkerOptions().position(
					mOrderLocModel.getSender()).icon(bitmapSender);
			mMapInstance.addOverlay(optionSender);

			// The first and second successful replies animate the camera to the box around both
			// points; from the third reply on, only the markers move.
			if (mCameraFitCount < 2) {
				LatLngBounds bounds = new LatLngBounds.Builder()
						.include(mOrderLocModel.getReceiver())
						.include(mOrderLocModel.getSender()).build();
				MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory
						.newLatLngBounds(bounds);
				mMapInstance.animateMapStatus(mapStatusUpdate);
				mCameraFitCount++;
			}
			// register the next update
			mUpdateHandler.sendEmptyMessageDelayed(LOCATION_UPDATE_MESSAGE,
					UPDATE_DELAY);
			break;
		}
	}

	/**
	 * Created at field initialization, so it runs on the main looper of the thread building the
	 * activity; each message issues one update request.
	 */
	private Handler mUpdateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOCATION_UPDATE_MESSAGE:
				mOrderLocModel.update(mUid, mToken, mID);
				break;
			default:
				break;
			}
		}
	};

}
