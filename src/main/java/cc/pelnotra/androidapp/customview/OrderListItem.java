/*
 * Renders one order in the order list and lets a finished order be shared. setupItem copies the
 * order's id, status, cost and encodeid into fields and fills the views. A tap on the row posts
 * those fields as a CheckOrderEvent. The share icon opens a bottom popup whose four platform
 * entries each call showShare with the order's encodeid. Share text, title, link and image come
 * from the static share model and flag on OrderListFragment, read at share time.
 */
package cc.pelnotra.androidapp.customview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cc.pelnotra.androidapp.R;
import cc.pelnotra.androidapp.activity.OrderListFragment;
import cc.pelnotra.androidapp.beans.ChartItem;
import cc.pelnotra.androidapp.beans.OrderInfo;
import cc.pelnotra.androidapp.utils.Constants;
import cc.pelnotra.androidapp.event.CheckOrderEvent;
import cc.pelnotra.androidapp.http.HttpClientWrapper;
import cc.pelnotra.androidapp.model.EventModel;
import cc.pelnotra.androidapp.utils.Util;

import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.android.volley.toolbox.NetworkImageView;

import de.greenrobot.event.EventBus;

public class OrderListItem extends LinearLayout implements View.OnClickListener{

	private TextView mIdText;
	private TextView mStatusText;
	private TextView mPriceText;
	private TextView mTimeCostText;
	private TextView mOrderTimeText;
	/**
	 * Values from the last setupItem that onClick copies into the CheckOrderEvent.
	 */
	private String mID;
	private int mStatus;
	private float mPrice;
	private String encodeid;
	private NetworkImageView mImage1;
	private NetworkImageView mImage2;
	private NetworkImageView mImage3;
	private ImageView img_share;
	private EventModel mEventModel;
	private Context context;
	/**
	 * Holds the most recently shown popup so its close button can dismiss it; each showPopWindow
	 * call replaces it.
	 */
	private PopupWindow popWindow;
	private FrameLayout orderlist_activity_layout;
	public OrderListItem(Context context) {
		this(context, null);
	}
	
	public OrderListItem(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public OrderListItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		LayoutInflater.from(context).inflate(R.layout.order_list_children, this, true);
		initUI();
		// Kept for the popup and OnekeyShare.show, both of which run later on a click.
		this.context = context;
	}

	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The row click listener is set here, and this runs only when the view is inflated from
		// XML, as in inflate(); a row built in code gets no row click.
		setOnClickListener(this);
	}
	
	private void initUI() {
		mIdText = (TextView) findViewById(R.id.tv_order_list_id);
		mStatusText = (TextView) findViewById(R.id.tv_order_list_status);
		mPriceText = (TextView) findViewById(R.id.tv_order_list_price);
		mImage1 = (NetworkImageView) findViewById(R.id.iv_order_list_img1);
		mImage2 = (NetworkImageView) findViewById(R.id.iv_order_list_img2);
		mImage3 = (NetworkImageView) findViewById(R.id.iv_order_list_img3);
		mTimeCostText = (TextView) findViewById(R.id.tv_order_list_timecost);
		// Tilts the time-cost label 20 degrees clockwise.
		mTimeCostText.setRotation(20);
		mOrderTimeText = (TextView) findViewById(R.id.tv_order_list_order_time);
		img_share= (ImageView) findViewById(R.id.img_share);
		orderlist_activity_layout= (FrameLayout) findViewById(R.id.orderlist_activity_layout);

	}
	
	public void setupItem(final OrderInfo orderInfo, String uid, String token){
		mID = orderInfo.getId();
		mIdText.setText("订单号："+mID);
		mStatus = orderInfo.getStatus();
		mStatusText.setText(orderInfo.getStatusDes());
		// Only finished orders show the time cost and the share icon; the status colour is the
		// same in both branches.
		if(mStatus == Constants.ORDER_STATUS_FINISH){
			mStatusText.setTextColor(Color.parseColor("#9f9f9f"));
			String timecost = Util.longToSecondAndMinusString(orderInfo.getTimeCost());
			mTimeCostText.setText(timecost);
			mTimeCostText.setVisibility(LinearLayout.VISIBLE);
			img_share.setVisibility(VISIBLE);

		}else{
			mStatusText.setTextColor(Color.parseColor("#9f9f9f"));
			mTimeCostText.setVisibility(LinearLayout.GONE);
			img_share.setVisibility(GONE);
		}
		mOrderTimeText.setText(orderInfo.getOrderTime());
		mPrice = orderInfo.getCost();
		encodeid=orderInfo.getEncodeid();
		mPriceText.setText("实付金额：￥" +  Util.formatPrice(mPrice));
		// All three thumbnails are hidden first so a reused row shows none of the previous order's
		// images.
		mImage1.setVisibility(LinearLayout.GONE);
		mImage2.setVisibility(LinearLayout.GONE);
		mImage3.setVisibility(LinearLayout.GONE);
		// The listener is replaced on each bind and reads the encodeid from the orderInfo it
		// captured, so a reused row shares the order it currently shows.
		img_share.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				showPopWindow(context, orderlist_activity_layout,orderInfo.getEncodeid());
			}
		});

		// Only the first three items get a thumbnail: 5 items fill images 1 to 3, while 1 item
		// shows only image 1 and leaves the other two hidden.
		for (int i = 0; i < orderInfo.getItemList().size() && i <=2 ; i++) {
			ChartItem item = orderInfo.getItemList().get(i);

			if(i == 0){
				mImage1.setVisibility(LinearLayout.VISIBLE);
				mImage1.setImageUrl(item.getImg(), HttpClientWrapper.getInstance().getVolleyImageLoader());
				mImage1.setDefaultImageResId(R.drawable.default_pic);
			}else if(i == 1){
				mImage2.setVisibility(LinearLayout.VISIBLE);
				mImage2.setImageUrl(item.getImg(), HttpClientWrapper.getInstance().getVolleyImageLoader());
				mImage2.setDefaultImageResId(R.drawable.default_pic);
			}else if(i == 2){
				mImage3.setVisibility(LinearLayout.VISIBLE);
				mImage3.setImageUrl(item.getImg(), HttpClientWrapper.getInstance().getVolleyImageLoader());
				mImage3.setDefaultImageResId(R.drawable.default_pic);
			}
		}
	}

	/**
	 * Inflating order_list_view with attachToRoot false lets the caller add the row; the cast
	 * requires the layout's root to be an OrderListItem.
	 */
	public static OrderListItem inflate(ViewGroup parent) {
		return (OrderListItem) LayoutInflater.from(parent.getContext()).inflate(
				R.layout.order_list_view, parent, false);
	}
	
	public void onClick(View v) {
		// Posts the order fields from the last setupItem; what happens next is up to the event's
		// receiver.
		final CheckOrderEvent event = new CheckOrderEvent();
		event.ID = mID;
		event.status = mStatus;
		event.price = mPrice;
		event.encodeid=encodeid;
		EventBus.getDefault().post(event);
	}


	/**
	 * 分享弹出框
	 */
	private void showPopWindow(final Context context, View parent, final String encodeid) {
		// 一个自定义的布局，作为显示的内容
		View vPopWindow = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.share_popwindow, null, false);

		// Spans the screen width and wraps its content height; it is shown at the bottom centre of
		// orderlist_activity_layout's window below.
		popWindow = new PopupWindow(vPopWindow, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
		popWindow.setAnimationStyle(R.style.PopupAnimation);     //设置动画.
		popWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.app_icon));   //要为popwindow设置一个背景才有效
		popWindow.setOutsideTouchable(true);          //设置可以点击
		popWindow.setFocusable(true);

		Button okButton = (Button) vPopWindow.findViewById(R.id.button1);
		LinearLayout ll_user_sina_weibo = (LinearLayout) vPopWindow.findViewById(R.id.ll_user_sina_weibo);
		LinearLayout ll_user_wechat = (LinearLayout) vPopWindow.findViewById(R.id.ll_user_wechat);
		LinearLayout ll_user_wechat_moment = (LinearLayout) vPopWindow.findViewById(R.id.ll_user_wechat_moment);
		LinearLayout ll_user_qq = (LinearLayout) vPopWindow.findViewById(R.id.ll_user_qq);

		// Each platform entry shares the same encodeid to a different platform; the popup is
		// closed only by okButton or a touch outside.
		ll_user_sina_weibo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				showShare(SinaWeibo.NAME, encodeid);
			}
		});
		ll_user_wechat.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				showShare(Wechat.NAME, encodeid);
			}
		});
		ll_user_wechat_moment.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				showShare(WechatMoments.NAME, encodeid);
			}
		});
		ll_user_qq.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				showShare(QQ.NAME, encodeid);
			}
		});
		okButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popWindow.dismiss();
			}
		});
		popWindow.showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	private boolean mGetShareContenOnline;

	/**
	 * 分享内容
	 */
	private void showShare(String platform, String encodeid) {
		final OnekeyShare oks = new OnekeyShare();

		StringBuilder content = new StringBuilder();
		// With the static flag false, no title, link or image is set and the text stays empty, so
		// only the platform choice reaches OnekeyShare.
		if (OrderListFragment.mGetShareContenOnline) {
			oks.setTitle(OrderListFragment.mShareGREModel.getTitle());
			content.append(OrderListFragment.mShareGREModel.getContent());

			// QQ and Sina Weibo get the share link appended to the text and set as the title URL;
			// other platforms get it through setUrl. The order is added as the query string
			// ?orderid= plus encodeid, which requires the base URL to have no query part of its
			// own.
			if(platform.contentEquals(QQ.NAME) || platform.contentEquals(SinaWeibo.NAME)){
				content.append("\n").append(OrderListFragment.mShareGREModel.getURL());

				oks.setTitleUrl(OrderListFragment.mShareGREModel.getURL()+"?"+"orderid="+encodeid);
			}else{
				oks.setUrl(OrderListFragment.mShareGREModel.getURL()+"?"+"orderid="+encodeid);
			}
			oks.setImageUrl(OrderListFragment.mShareGREModel.getImage());
		}

		oks.setText(content.toString());
		oks.setSilent(true);
		oks.setDialogMode();
		oks.disableSSOWhenAuthorize();
		// Every caller in showPopWindow passes a platform constant, so the platform is always set
		// here.
		if(platform != null)
			oks.setPlatform(platform);
		oks.show(context);
	}

}
