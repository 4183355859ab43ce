/*
 * Lists the user's orders in a pull-to-refresh list, ten at a time, and opens an order's detail
 * screen on request. onCreateView starts the share-content fetch and the first page request, with
 * cursor "0" and size 10, and shows a progress dialog. Results arrive as ModelUpdateEvent while
 * the fragment is resumed. Both first-page and load-more results are appended to orderInfoList by
 * updataListInfo, and a pull from the bottom requests the page after the last shown order's id. A
 * CheckOrderEvent launches OrderDetailActivity with the chosen order's extras.
 */
package cc.pelnotra.androidapp.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cc.pelnotra.androidapp.ApplicationManager;
import cc.pelnotra.androidapp.R;
import cc.pelnotra.androidapp.beans.OrderInfo;
import cc.pelnotra.androidapp.customview.OrderListAdapter;
import cc.pelnotra.androidapp.customview.PullToRefreshBase;
import cc.pelnotra.androidapp.customview.PullToRefreshListView;
import cc.pelnotra.androidapp.event.CheckOrderEvent;
import cc.pelnotra.androidapp.event.ModelUpdateEvent;
import cc.pelnotra.androidapp.model.OrderListModel;
import cc.pelnotra.androidapp.model.ShareGREModel;
import cc.pelnotra.baseframe.util.InProgress;
import cc.pelnotra.baseframe.util.MToast;
import cc.pelnotra.baseframe.util.SharePreferenceTools;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class OrderListFragment extends BackHandledFragment implements OnClickListener {
	/**
	 * This is the one list the adapter is built over. updataListInfo only appends to it, so the
	 * adapter shows new rows after notifyDataSetChanged.
	 */
	private ArrayList<OrderInfo> orderInfoList = new ArrayList<OrderInfo>();
	private PullToRefreshListView pull_refresh_list;
	private ListView actualListView;
	private OrderListAdapter adapter;
	private OrderListModel mOrderListModel;
	private android.app.Activity context;
	/**
	 * Static so the order rows (OrderListItem) can read the share content and mGetShareContenOnline.
	 */
	public static ShareGREModel mShareGREModel;
	private String mUid;
	private String mToken;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		order_list_activity = inflater.inflate(R.layout.order_list_activity, container,false);
		context = getActivity();
		ImageView iv_topbar_left_back = (ImageView) order_list_activity.findViewById(R.id.iv_topbar_left_back);
		iv_topbar_left_back.setVisibility(View.VISIBLE);
		iv_topbar_left_back.setOnClickListener(this);
		TextView back_title = (TextView) order_list_activity.findViewById(R.id.back_title);
		back_title.setOnClickListener(this);
		mOrderListModel = new OrderListModel(context);
		// Replaced on each onCreateView. The share fetch uses the stored login, or two empty
		// strings when there is none.
		mShareGREModel = new ShareGREModel(context);
		if (SharePreferenceTools.isContains("preference_uid") && SharePreferenceTools.isContains("preference_token")) {
			mIsRegister = true;
			mUid = SharePreferenceTools.getString("preference_uid");
			mToken = SharePreferenceTools.getString("preference_token");
		}
		if (mIsRegister) {
			mShareGREModel.update(mUid, mToken);
		} else {
			mShareGREModel.update("", "");
		}

		pull_refresh_list = (PullToRefreshListView)order_list_activity. findViewById(R.id.lv_order_list);
		pull_refresh_list.setOnRefreshListener(mOnrefreshListener);
		actualListView = pull_refresh_list.getRefreshableView();
		// uid and token stay null when no login is stored, and are then passed as null to both the
		// first page and the load-more requests.
		if (SharePreferenceTools.isContains("preference_uid") && SharePreferenceTools.isContains("preference_token")) {
			uid = SharePreferenceTools.getString("preference_uid");
			token = SharePreferenceTools.getString("preference_token");
		}
		// The first page uses the area id from the application singleton, cursor "0" and page size
		// 10.
		mOrderListModel.update(ApplicationManager.getInstance().getAreaID(), uid, token,"0",10);
		mProgress = new InProgress(context, null);
		mProgress.show();
		return order_list_activity;
	}
	@Override
	public void onResume() {
		super.onResume();
		// The fragment is subscribed only while resumed, so list, load-more, share and order-click
		// events are handled only in the foreground.
		EventBus.getDefault().register(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		EventBus.getDefault().unregister(this);
	}

	public void onEventMainThread(ModelUpdateEvent tempEvent) {
		switch (tempEvent.currentMode) {
		case ModelUpdateEvent.SHAREGRE:
			handleShareGREEvent(tempEvent.status);
			break;
		case ModelUpdateEvent.ORDER_LIST:
			handleOrderListResponse(tempEvent.status);
			break;
		case ModelUpdateEvent.LOADMORE:
			loadMoreOrderListResponse(tempEvent.status);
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
	 * 点击查看订单的监听事件
	 * @param tempEvent
	 */
	public void onEventMainThread(CheckOrderEvent tempEvent) {
		// The extra keys match those OrderDetailActivity reads in onCreate. From "orderlist" makes
		// its back title point to the order list.
		Intent tempIntent = new Intent(context, OrderDetailActivity.class);
		tempIntent.putExtra("From", "orderlist");
		tempIntent.putExtra("id", tempEvent.ID);
		tempIntent.putExtra("price", tempEvent.price);
		tempIntent.putExtra("encodeid", tempEvent.encodeid);
		startActivity(tempIntent);
	}

	/**
	 * A result error clears every stored preference, login included, before closing the progress
	 * dialog. On success, updataListInfo closes the dialog.
	 */
	private void handleOrderListResponse(int tempStatus) {
		switch (tempStatus) {
		case ModelUpdateEvent.UPDATE_STATUS_NETWORK_ERROR:
			mProgress.dismiss();
			break;
		case ModelUpdateEvent.UPDATE_STATUS_RESULT_ERROR:
			SharePreferenceTools.clear();
			mProgress.dismiss();
			break;
		case ModelUpdateEvent.UPDATE_STATUS_SUCCESS:
			ArrayList<OrderInfo> frashList = mOrderListModel.getOrderInfoList();
			updataListInfo(frashList);
			break;
		default:
			break;
		}
	}

	private void loadMoreOrderListResponse(int tempStatus) {
		switch (tempStatus) {
		case ModelUpdateEvent.UPDATE_STATUS_NETWORK_ERROR:
			pull_refresh_list.onRefreshComplete();
			break;
		case ModelUpdateEvent.UPDATE_STATUS_RESULT_ERROR:
			SharePreferenceTools.clear();
			pull_refresh_list.onRefreshComplete();
			break;
		case ModelUpdateEvent.UPDATE_STATUS_SUCCESS:
			ArrayList<OrderInfo> MoreList = mOrderListModel.getOrderInfoList();
			// An empty page means there are no more orders: a toast says so, the pull indicator is
			// reset and the list is left unchanged.
			if (MoreList.size() == 0) {
				MToast.show(context, "没有更多的数据了");
				pull_refresh_list.onRefreshComplete();
			} else {
				updataListInfo(MoreList);
			}
			break;
		default:
			break;
		}
	}

	public static boolean mGetShareContenOnline;// 获取分享成功判断状态
	private boolean mIsRegister;
	/**
	 * Set by the first onBackPressed, so only that first press is consumed.
	 */
	private boolean hadIntercept;
	private View order_list_activity;
	private String uid;
	private String token;

	/**
	 * 刷新和加载更多的监听标志
	 */
	PullToRefreshBase.OnRefreshListener mOnrefreshListener = new PullToRefreshBase.OnRefreshListener() {
		@Override
		public void onRefresh() {
			// 点击刷新时，获取页面中的orderInforList用来更新UI
			if (pull_refresh_list.getRefreshType() == 1) {
				System.out.println("orderInfoList" + orderInfoList.size());
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				pull_refresh_list.onRefreshComplete();

			}
			// 加载更多
			if (pull_refresh_list.getRefreshType() == 2) {
				// With no order shown yet there is no last id to load after, so the pull just ends.
				if (orderInfoList.isEmpty()) {
					pull_refresh_list.onRefreshComplete();
				} else {
					// The last shown order's id is the cursor. If the last order has id 1052, the
					// request is load(area, uid, token, 1052, 10), and the result arrives as a
					// LOADMORE event.
					mOrderListModel.load(ApplicationManager.getInstance().getAreaID(), uid, token, orderInfoList.get(orderInfoList.size() - 1).getId(), 10);
				}
			}
		}
	};

	private InProgress mProgress;

	@Override

	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.iv_topbar_left_back:
		case R.id.back_title:
			getFragmentManager().popBackStack();
			break;
		default:
			break;
		}
	}

	/**
	 * 更新listview
	 */
	private void updataListInfo(ArrayList<OrderInfo> data) {
		// 防止orderInfoList重新实例化
		if (orderInfoList == null) {
			orderInfoList = new ArrayList<OrderInfo>();
		}
		// A null list is ignored entirely, which also leaves the refresh indicator and the
		// progress dialog as they are.
		if (data != null) {
			for (int i = 0; i < data.size(); i++) {
				orderInfoList.add(data.get(i));
			}
			// The adapter is created on the first non-null page and bound to orderInfoList itself,
			// so later pages only need notifyDataSetChanged.
			if (adapter == null) {
				adapter = new OrderListAdapter(orderInfoList, uid, token);
				actualListView.setAdapter(adapter);
			} else {
				adapter.notifyDataSetChanged();
			}
			pull_refresh_list.onRefreshComplete();
			if (mProgress != null) {
				mProgress.dismiss();
			}
		}
	}

	@Override
	public boolean onBackPressed() {
		// The first back press pops the back stack and reports the press as handled. Every later
		// press returns false so the host handles it.
		if (!hadIntercept) {
			getFragmentManager().popBackStack();
			hadIntercept = true;
			return true;
		} else
			return false;
	}
}
