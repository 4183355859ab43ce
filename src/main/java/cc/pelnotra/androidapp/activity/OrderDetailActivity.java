/*
 * Shows one order's details and lets the user share a finished order on a social platform.
 * onCreate reads the order id, source screen and encoded id from the intent. It then starts two
 * fetches, share content through ShareGREModel and the order through OrderDetailModel, using the
 * stored login if there is one, and shows a progress dialog. Results come back as ModelUpdateEvent
 * on the main thread while the activity is resumed. The order result fills the views, and the
 * share result decides whether showShare adds any title, text or link. The share icon opens a
 * popup whose platform rows each call showShare.
 */
package cc.pelnotra.androidapp.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cc.pelnotra.androidapp.R;
import cc.pelnotra.androidapp.beans.ChartItem;
import cc.pelnotra.androidapp.utils.Constants;
import cc.pelnotra.androidapp.customview.OrderItemLayout;
import cc.pelnotra.androidapp.event.ModelUpdateEvent;
import cc.pelnotra.androidapp.model.OrderDetailModel;
import cc.pelnotra.androidapp.model.ShareGREModel;
import cc.pelnotra.androidapp.utils.Util;
import cc.pelnotra.baseframe.util.InProgress;
import cc.pelnotra.baseframe.util.SharePreferenceTools;

import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class OrderDetailActivity extends Activity implements OnClickListener {
	private OrderDetailModel mOrderDetailModel;
	private TextView mOrderIdText;
	private TextView mNameText;
	private TextView mPhoneText;
	private TextView mAddrText;
	private TextView mGoodPriceText;
	private TextView mDiscountText;
	private TextView mShipPriceText;
	private TextView mTotalPriceText;
	private LinearLayout mItemLayout;
	private TextView mStatusText;
	private TextView mCouponText;

	private String mID;
	private InProgress mProgress;

	/**
	 * Public and static, so every new instance of this activity replaces it in onCreate, and it
	 * can be read through the class itself.
	 */
	public static ShareGREModel mShareGREModel;
	/**
	 * Set only by handleShareGREEvent. It is false until the share fetch reports success, and a
	 * later error status sets it back to false.
	 */
	private boolean mGetShareContenOnline;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_detail_activity);
		Intent tempIntent = getIntent();
		// These extra keys match what OrderListFragment puts when it opens this screen from an
		// order: id, price, From and encodeid.
		mID = tempIntent.getStringExtra("id");
		price = getIntent().getStringExtra("price");
		From = getIntent().getStringExtra("From");
		encodeid = getIntent().getStringExtra("encodeid");
		mShareGREModel = new ShareGREModel(this);
		String tempUid = "";
		String tempToken = "";
		// Login counts only when both uid and token are stored; otherwise the share content is
		// requested with two empty strings.
		if (SharePreferenceTools.isContains("preference_uid") && SharePreferenceTools.isContains("preference_token")) {
			mIsRegister = true;
			tempUid = mUid = SharePreferenceTools.getString("preference_uid");
			tempToken = mToken = SharePreferenceTools.getString("preference_token");
		}
		if (mIsRegister) {
			mShareGREModel.update(tempUid, tempToken);
		} else {
			mShareGREModel.update("", "");
		}

		ImageView iv_topbar_left_back = (ImageView) findViewById(R.id.iv_topbar_left_back);
		iv_topbar_left_back.setVisibility(View.VISIBLE);
		iv_topbar_left_back.setOnClickListener(this);
		TextView back_title = (TextView) findViewById(R.id.back_title);
		back_title.setOnClickListener(this);
		img_share=(ImageView) findViewById(R.id.img_share);
		order_detail_layout=(LinearLayout) findViewById(R.id.order_detail_layout);
		img_share.setOnClickListener(this);
		
		// From must be present, because equals is called on it directly. Any value other than
		// checkout or orderlist leaves the back title as the layout sets it.
		if (From.equals("checkout")) {
			back_title.setText("返回");
		}
		if (From.equals("orderlist")) {
			back_title.setText("我的订单");
		}
		// The views are looked up before the order fetch starts, so setupValue finds them set when
		// the response arrives.
		mOrderDetailModel = new OrderDetailModel(this);
		initUI();
		
		// The login is read again into fresh locals. Empty strings are sent when no login is
		// stored.
		String uid = "", token = "";
		if (SharePreferenceTools.isContains("preference_uid") && SharePreferenceTools.isContains("preference_token")) {
			uid = SharePreferenceTools.getString("preference_uid");
			token = SharePreferenceTools.getString("preference_token");
		}
		mOrderDetailModel.update(mID, uid, token);
		mProgress = new InProgress(this, null);
		// Dismissed by the order detail response, whether it succeeded or failed.
		mProgress.show();

	}

	@Override
	protected void onResume() {
		super.onResume();
		// The activity is subscribed only between onResume and onPause, so order and share results
		// are handled only while it is in the foreground.
		EventBus.getDefault().register(this);
		
	}

	@Override
	protected void onPause() {
		super.onPause();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * EventBus calls this on the main thread for each ModelUpdateEvent. It routes by currentMode
	 * and ignores modes that belong to other screens.
	 */
	public void onEventMainThread(ModelUpdateEvent tempEvent) {
		switch (tempEvent.currentMode) {
		case ModelUpdateEvent.ORDER_DETAIL:
			handleOrderDetailResponse(tempEvent.status);
			break;
		case ModelUpdateEvent.SHAREGRE:
			handleShareGREEvent(tempEvent.status);
			break;

		default:
			break;
		}
	}

	private void handleShareGREEvent(int tempStatus) {
		switch (tempStatus) {
		case ModelUpdateEvent.UPDATE_STATUS_NETWORK_ERROR:
		case ModelUpdateEvent.UPDATE_STATUS_RESULT_ERROR:
			mGetShareContenOnline = false;
			break;
		case ModelUpdateEvent.UPDATE_STATUS_SUCCESS:
			mGetShareContenOnline = true;
			break;

		default:
			break;
		}
	}

	/**
	 * Both error statuses only close the progress dialog and leave the views with their layout
	 * defaults; only success fills them.
	 */
	private void handleOrderDetailResponse(int tempStatus) {
		switch (tempStatus) {
		case ModelUpdateEvent.UPDATE_STATUS_NETWORK_ERROR:
		case ModelUpdateEvent.UPDATE_STATUS_RESULT_ERROR:
			if (mProgress != null) {
				mProgress.dismiss();
			}
			break;
		case ModelUpdateEvent.UPDATE_STATUS_SUCCESS:
			if (mProgress != null) {
				mProgress.dismiss();
			}
			setupValue();
			break;

		default:
			break;
		}
	}

	private void initUI() {

		mOrderIdText = (TextView) findViewById(R.id.tv_order_id);
		mNameText = (TextView) findViewById(R.id.tv_order_user_name);
		mPhoneText = (TextView) findViewById(R.id.tv_order_user_phone);
		mAddrText = (TextView) findViewById(R.id.tv_order_addr_detail);
		mGoodPriceText = (TextView) findViewById(R.id.tv_order_goods_price);
		mDiscountText = (TextView) findViewById(R.id.tv_order_off_value);
		mShipPriceText = (TextView) findViewById(R.id.tv_order_ship_value);
		mTotalPriceText = (TextView) findViewById(R.id.tv_order_total_value);
		mItemLayout = (LinearLayout) findViewById(R.id.ll_order_item_layout);
		mStatusText = (TextView) findViewById(R.id.tv_order_detail_status);
		mCouponText = (TextView) findViewById(R.id.tv_order_coupon_value);

		mOrderIdText.setText("订单号：" + mID);
	}

	/**
	 * Copies the fetched order into the views. The share icon becomes visible only when the status
	 * code equals Constants.ORDER_STATUS_FINISH, so only finished orders offer sharing.
	 */
	private void setupValue() {

		mNameText.setText(mOrderDetailModel.getName());
		mPhoneText.setText(mOrderDetailModel.getPhone());
		mAddrText.setText(mOrderDetailModel.getAddr());
		mStatusText.setText(mOrderDetailModel.getStatusDes());
		if(mOrderDetailModel.getStatusCode() == Constants.ORDER_STATUS_FINISH){
			img_share.setVisibility(View.VISIBLE);
		}
		mGoodPriceText.setText(Util.formatPrice(mOrderDetailModel.getGoodPrice()));
		mDiscountText.setText(Util.formatPrice(mOrderDetailModel.getDiscount()));
		mShipPriceText.setText(Util.formatPrice(mOrderDetailModel.getShipment()));
		mTotalPriceText.setText(Util.formatPrice(mOrderDetailModel.getTotalCost()));
		// The formatted coupon amount gets a leading minus sign, so whatever formatPrice returns
		// is shown as a deduction.
		mCouponText.setText("-" + Util.formatPrice(mOrderDetailModel.getCouponAmount()));

		LayoutInflater tempInfalter = LayoutInflater.from(this);
		ArrayList<ChartItem> tempList = mOrderDetailModel.getGoodsList();
		// One OrderItemLayout is inflated for each goods entry and appended to the item container
		// in list order.
		for (ChartItem item : tempList) {
			OrderItemLayout tempLayout = (OrderItemLayout) tempInfalter.inflate(R.layout.order_item_layout, null, false);
			tempLayout.setItem(item);
			mItemLayout.addView(tempLayout);
		}
	}
	private ImageView img_share;
	private PopupWindow popWindow;
	private LinearLayout order_detail_layout;
	private String price;
	private String From;
	private String encodeid;
	private boolean mIsRegister;
	private String mUid;
	private String mToken;
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_topbar_left_back:
		case R.id.back_title:
			finish();
			break;
		case R.id.img_share:
			// The popup is anchored to the page's root layout. It carries the encoded id from the
			// intent, which ends up in the shared link.
			showPopWindow(this, order_detail_layout, this.encodeid);
			break;
		default:
			break;
		}
	}
	/**
	 * 弹出pop的方法
	 * @param context
	 * @param parent
	 * @param encodeid
	 */
	private void showPopWindow(Context context, View parent, final String encodeid) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE);
		View vPopWindow = inflater.inflate(R.layout.share_popwindow, null, false);
		// The window is full width, content height and focusable. A new window is built on every
		// share click and stored in popWindow so the close button can dismiss it.
		popWindow = new PopupWindow(vPopWindow, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
		popWindow.setAnimationStyle(R.style.PopupAnimation);
		// A background drawable is set because on older Android versions a PopupWindow only closes
		// on outside touches when it has one.
		popWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.app_icon));
		popWindow.setOutsideTouchable(true);
		popWindow.setFocusable(true);
		Button okButton = (Button) vPopWindow.findViewById(R.id.button1);
		
		LinearLayout ll_user_sina_weibo = (LinearLayout)vPopWindow.findViewById(R.id.ll_user_sina_weibo);
		LinearLayout ll_user_wechat = (LinearLayout)vPopWindow.findViewById(R.id.ll_user_wechat);
		LinearLayout ll_user_wechat_moment = (LinearLayout)vPopWindow.findViewById(R.id.ll_user_wechat_moment);
		LinearLayout ll_user_qq = (LinearLayout)vPopWindow.findViewById(R.id.ll_user_qq);
		
		// Each platform row calls showShare with that platform's name. These handlers do not
		// dismiss the popup; only button1 does.
		ll_user_sina_weibo.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showShare(SinaWeibo.NAME, encodeid);
			}
		});
		ll_user_wechat.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showShare(Wechat.NAME,encodeid);
			}
		});
		ll_user_wechat_moment.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showShare(WechatMoments.NAME, encodeid);
			}
		});
		ll_user_qq.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showShare(QQ.NAME, encodeid);
			}
		});
		okButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				popWindow.dismiss();
			}
		});

		// The popup is placed at the bottom centre of the window that holds the parent view, with
		// no offset.
		popWindow.showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

	}
	/**
	 * 分享需要的属性
	 * @param platform
	 * @param encodeid
	 */
	private void showShare(String platform, String encodeid) {

		OnekeyShare oks = new OnekeyShare();
		StringBuilder tempContent = new StringBuilder();
		// Share content comes from this activity's own fetch. If it has not reached status 3, no
		// title or link is set and the text is empty.
		if (mGetShareContenOnline) {
			oks.setTitle(mShareGREModel.getTitle());
			tempContent.append(mShareGREModel.getContent());
			// QQ and Sina Weibo get the link twice: appended to the text after a newline, and as
			// the title link. Other platforms get it as the share URL. The link is the model URL
			// plus ?orderid= and the encoded id; for encodeid ab12 it ends in ?orderid=ab12.
			if (platform.contentEquals(QQ.NAME) || platform.contentEquals(SinaWeibo.NAME)) {
				tempContent.append("\n").append(mShareGREModel.getURL());
				oks.setTitleUrl(mShareGREModel.getURL() + "?" + "orderid=" + encodeid);
			} else {
				oks.setUrl(mShareGREModel.getURL() + "?" + "orderid=" + encodeid);
			}
			oks.setImageUrl(mShareGREModel.getImage());
		}
		oks.setText(tempContent.toString());
		oks.setSilent(true);
		oks.setDialogMode();

		oks.disableSSOWhenAuthorize();

		// In the shown callers this is always one of the four platform names passed from the popup
		// rows.
		if (platform != null) {
			oks.setPlatform(platform);
		}
		oks.show(this);
	}

}
