/*
 * Home page showing the current area, a list of item types and a pull-to-refresh grid of items,
 * all driven by a chain of model updates reported through EventBus. Each resume reads the stored
 * uid and token, rebuilds the models and requests an area update. AREA success shows the area name
 * and requests types; TYPE success fills the type list and posts a SelectTypeEvent for the first
 * type; that event requests items; ITEM success fills the grid. It also applies chart item events
 * to ChartModel, shows app-update and push-message dialogs, and sends the feedback button to
 * feedback or registration depending on stored credentials.
 */
package cc.pelnotra.androidapp.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cc.pelnotra.androidapp.ApplicationManager;
import cc.pelnotra.androidapp.R;
import cc.pelnotra.androidapp.customview.ItemAdapter;
import cc.pelnotra.androidapp.customview.PushContentDialog;
import cc.pelnotra.androidapp.customview.TypeAdapter;
import cc.pelnotra.androidapp.event.ChartItemUpdateEvent;
import cc.pelnotra.androidapp.event.MainListViewScrollEvent;
import cc.pelnotra.androidapp.event.ModelUpdateEvent;
import cc.pelnotra.androidapp.event.PushMessageEvent;
import cc.pelnotra.androidapp.event.SelectTypeEvent;
import cc.pelnotra.androidapp.model.AddressModel;
import cc.pelnotra.androidapp.model.AppUpdateModel;
import cc.pelnotra.androidapp.model.AreaModel;
import cc.pelnotra.androidapp.model.BannerModel;
import cc.pelnotra.androidapp.model.ChartModel;
import cc.pelnotra.androidapp.model.ItemModel;
import cc.pelnotra.androidapp.model.PushMessageModel;
import cc.pelnotra.androidapp.model.StatusCheckModel;
import cc.pelnotra.androidapp.model.TypeModel;
import cc.pelnotra.baseframe.util.CusProgress;
import cc.pelnotra.baseframe.util.InProgress;
import cc.pelnotra.baseframe.util.SharePreferenceTools;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class StartFragment extends BackHandledFragment implements
		View.OnClickListener, AbsListView.OnScrollListener {
	// UI
	private Activity context;
	private View StartLayout;
	private TextView mAreaTextView;
	private GridView mGridView;
	private ListView type_items;
	private ScrollView scrollview_typeitems;
	private PullToRefreshScrollView mPullRefreshScrollView;
	private ImageView img_feedback;
	private RelativeLayout btn_Tofeedback;
	/**
	 * Public static, so other classes can reach the most recently created instance; reassigned on
	 * each feedback tap.
	 */
	public static FeekbackFragment feekbackFragment;
	public static HomepagerRegisterFragment registerFragment;

	// Model
	private static boolean mIsModelInitialized = false;
	/**
	 * Static models are reassigned by every initModels call, so all instances of this fragment
	 * share the latest ones.
	 */
	private static TypeModel mTypeModel;
	private static ItemModel mItemModel;
	private static ChartModel mChartModel;
	private static AreaModel mAreaModel;
	private static AppUpdateModel mAppUpdateModel;
	private static BannerModel mBannerModel;
	private AddressModel mAddressModel;
	private static ItemAdapter mItemAdapter;
	private static boolean mIsChartOpen = false;
	private static final String KEY_CHART_STATUS = "chart_status";
	private CusProgress mProgress;
	private InProgress minProgress;
	private boolean mIsRegister;
	private String mUid;
	private String mToken;
	/**
	 * Set by the first onBackPressed so that later presses fall through.
	 */
	private boolean hadIntercept;
	private LinearLayout ll_start_main;
	//推送
	private StatusCheckModel statusCheckModel;
	private PushContentDialog pdialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		StartLayout = inflater.inflate(R.layout.start_activity, container,
				false);
		context = this.getActivity();
		mAreaTextView = (TextView) StartLayout
				.findViewById(R.id.tv_homepager_title);
		type_items = (ListView) StartLayout.findViewById(R.id.type);
		mGridView = (GridView) StartLayout.findViewById(R.id.type_content);
		scrollview_typeitems=(ScrollView) StartLayout.findViewById(R.id.scrollview_typeitems);
		mPullRefreshScrollView = (PullToRefreshScrollView) StartLayout
				.findViewById(R.id.pull_refresh_scrollview);
		mPullRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		img_feedback = (ImageView) StartLayout.findViewById(R.id.img_feedback);
		img_feedback.setOnClickListener(this);
		btn_Tofeedback = (RelativeLayout) StartLayout
				.findViewById(R.id.btn_Tofeedback);
		btn_Tofeedback.setOnClickListener(this);
		ll_start_main=(LinearLayout) StartLayout.findViewById(R.id.ll_start_main);
		mProgress = new CusProgress(getActivity());
		// This full-screen progress is dismissed when the type list is built or a new type is
		// selected.
		mProgress.show();
		return StartLayout;
	}

	/**
	 * Runs on every resume, so each resume makes new model objects and a new area request,
	 * restarting the area, type and item chain.
	 */
	private void initModels() {
		mAreaModel = new AreaModel(context);
		mTypeModel = new TypeModel(context);
		mItemModel = new ItemModel(context);
		mChartModel = new ChartModel(context);
		mBannerModel = new BannerModel(context);
		mAppUpdateModel = new AppUpdateModel(context);
		mAddressModel = (AddressModel) AddressModel.getInstance(AddressModel.class);
		statusCheckModel = StatusCheckModel.getStatusCheckModel(context);
		mAreaModel.update();/**初始化区域城市信息 */
		// mIsModelInitialized is static and survives new fragment instances, so the app-update
		// check runs once per process rather than on every resume.
		if (!mIsModelInitialized) {
			mAppUpdateModel.update();/**检测是否需要更新 */
			mIsModelInitialized = true;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		EventBus.getDefault().register(this);
		// Both keys must be present; with either missing, mUid and mToken keep whatever they held
		// before.
		if (SharePreferenceTools.isContains("preference_uid")
				&& SharePreferenceTools.isContains("preference_token")) {
			mIsRegister = true;
			mUid = SharePreferenceTools.getString("preference_uid");
			mToken = SharePreferenceTools.getString("preference_token");
		}
		// Models start their requests after EventBus registration, so the replies can reach the
		// handlers below.
		initModels();
	}

	@Override
	public void onPause() {
		super.onPause();
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	public void onEventMainThread(ModelUpdateEvent event) {
		switch (event.currentMode) {
		case ModelUpdateEvent.AREA:
			handleAreaUpdateEvent(event.status);
			break;
		case ModelUpdateEvent.TYPE:
			handleTypeUpdateEvent(event.status);
			break;
		case ModelUpdateEvent.ITEM:
			handleItemUpdateEvent(event.status);
			break;
		case ModelUpdateEvent.APP_UPDATE:
			handleAppUpdateEvent(event.status);
			break;
		}
	}

	private String title;
	private String description;
	private String customContentString;

	/**
	 * Title and content are read from the PushMessageModel singleton, not from the event; the
	 * dialog appears only when both are non-null.
	 */
	public void onEventMainThread(PushMessageEvent event) {
		switch (event.currentMode) {
		case PushMessageEvent.PUSH_CONTENT:
			PushMessageModel mPushMessageModel = PushMessageModel
					.getInstance();
			title = mPushMessageModel.getTitle();
			description = mPushMessageModel.getContent();
			if (title != null && description != null)
				showPushDialog(title, description);
			break;
		}
	}

	private void handleAppUpdateEvent(int status) {
		switch (status) {
		case ModelUpdateEvent.UPDATE_STATUS_SUCCESS:
			if (mAppUpdateModel.shouldUpdate()) {
				showAppUpdateDialog();
			}
			break;
		}
	}

	private void showAppUpdateDialog() {
		StringBuilder msg = new StringBuilder("检测到新版本");
		msg.append(mAppUpdateModel.getNewVersion());
		msg.append("\n").append("是否要前往更新？");
		new AlertDialog.Builder(context).setTitle("更新").setMessage(msg.toString())
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						// Hands the model's URL to whichever app handles ACTION_VIEW for it.
						intent.setData(Uri.parse(mAppUpdateModel.getURL()));
						startActivity(intent);
						dialog.dismiss();
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int i) {
						dialog.dismiss();
					}
				}).show();
	}

	public void onEventMainThread(final SelectTypeEvent event) {
		// A selection equal to the last type ID is ignored, so tapping the current type again does
		// not reload items.
		if (!TextUtils.equals(mTypeModel.getLastTypeID(), event.ID)) {
			mTypeModel.setLastTypeID(event.ID);
			if (minProgress == null) {
				minProgress = new InProgress(context, null);
			}
			minProgress.show();
			mItemModel.update(mAreaModel.getCurrentID(), event.ID);
			// The refresh listener is replaced on each new selection, so a pull reloads the type
			// captured in this event for the area current at pull time.
			mPullRefreshScrollView
					.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

						@Override
						public void onRefresh(
								PullToRefreshBase<ScrollView> refreshView) {
							mItemModel.update(mAreaModel.getCurrentID(),
									event.ID);
						}
					});
			if (mProgress != null)
				mProgress.dismiss();
		}
	}

	private void handleItemUpdateEvent(int status) {
		switch (status) {
		case ModelUpdateEvent.UPDATE_STATUS_SUCCESS:
			mPullRefreshScrollView.getRefreshableView().scrollTo(0, 10);
			// A new adapter is built from the model's list on each success rather than updating
			// the old one.
			mItemAdapter = new ItemAdapter(mItemModel.getItemList());
			mGridView.setAdapter(mItemAdapter);
			if (minProgress != null) {
				minProgress.dismiss();
			}
			// Ends the pull indicator whether the load came from a pull or from a type selection.
			mPullRefreshScrollView.onRefreshComplete();
			break;
		}
	}

	public void onEventMainThread(ChartItemUpdateEvent event) {
		switch (event.action) {
		case ChartItemUpdateEvent.ACTION_ADD:
			mChartModel.addNewItemToDatabase(event.item);
			break;
		case ChartItemUpdateEvent.ACTION_REMOVE:
			mChartModel.removeItemFromDatabase(event.item);
			break;
		case ChartItemUpdateEvent.ACTION_UPDATE_COUNT:
			mChartModel.updateItemCount(event.item);
			break;
		case ChartItemUpdateEvent.ACTION_UPDATE_PRICE:
			mChartModel.updateItemPrice(event.item);
			break;
		}
		// Reloads chart data after every event, including actions that match no case.
		mChartModel.loadData();
	}

	private void handleTypeUpdateEvent(int status) {
		switch (status) {
		case ModelUpdateEvent.UPDATE_STATUS_SUCCESS:
			updateTypeUI();
			break;
		}
	}

	private void updateTypeUI() {
		final ArrayList<String> list = mTypeModel.getTypeIdList();
		ArrayList<String> namelist = new ArrayList<String>();
		// Names are added in ID order, so a list position indexes both namelist and list, which
		// the click handler relies on.
		for (int i = 0; i < list.size(); i++) {
			String id = list.get(i);

			String name = mTypeModel.getTypeName(id);
			namelist.add(name);
		}
		final TypeAdapter typeAdapter = new TypeAdapter(context, namelist);
		type_items.setAdapter(typeAdapter);
		// The first type, if any, is highlighted and loaded automatically through the
		// SelectTypeEvent handler below.
		typeAdapter.setSelectedPosition(0);

		// With no types, no event is posted and the grid keeps its previous adapter.
		if (!list.isEmpty()) {
			final SelectTypeEvent event = new SelectTypeEvent();
			event.ID = list.get(0);
			EventBus.getDefault().post(event);
		}
		type_items.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				typeAdapter.setSelectedPosition(arg2);
				typeAdapter.notifyDataSetInvalidated();

				SelectTypeEvent event = new SelectTypeEvent();
				event.ID = list.get(arg2);
				EventBus.getDefault().post(event);
			}
		});
		if (mProgress != null)
			mProgress.dismiss();
	}

	private void handleAreaUpdateEvent(int status) {
		switch (status) {
		case ModelUpdateEvent.UPDATE_STATUS_SUCCESS:
			updateAreaUI();
			// Types depend on the area, so the area ID is stored globally first and then used for
			// the type request.
			ApplicationManager.Area_CurrentID = mAreaModel.getCurrentID();
			mTypeModel.update(mAreaModel.getCurrentID());
			break;
		}
	}

	private void updateAreaUI() {
		mAreaTextView.setText(mAreaModel.getCurrentAreaName() + "附近");
		mAreaTextView.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		FragmentTransaction transaction;
		switch (v.getId()) {
		case R.id.img_feedback:
		case R.id.btn_Tofeedback:
		transaction = this.context
			.getFragmentManager().beginTransaction();
	// Both uid and token present leads to feedback; otherwise to registration. Either one replaces
	// homepage_main_layout and is added to the back stack, so back returns here.
	if (SharePreferenceTools.isContains("preference_uid")
			&& SharePreferenceTools.isContains("preference_token")) {
		// 用户已经注册，直接跳转处理页面
		feekbackFragment = new FeekbackFragment();
		transaction.replace(R.id.homepage_main_layout,
				feekbackFragment);
	} else {
		// 步入注册界面
		registerFragment = new HomepagerRegisterFragment();
		transaction.replace(R.id.homepage_main_layout,
				registerFragment);
	}
	transaction.addToBackStack(null);
	transaction.commit();
		break;
		
		default:
		break;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Rebroadcasts each list scroll-state change as a MainListViewScrollEvent for other
		// subscribers.
		MainListViewScrollEvent event = new MainListViewScrollEvent();
		event.status = scrollState;
		EventBus.getDefault().post(event);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}
	@Override
	public boolean onBackPressed() {
		// The first press finishes the activity and is consumed; later presses return false.
		if (hadIntercept) {
			return false;
		} else {
			getActivity().finish();
			hadIntercept = true;
			return true;
		}
	}
	private void showPushDialog(String title, String customContentString) {
		pdialog = PushContentDialog.getInstance(context,
				new comfirmclicklistener(), title, customContentString);
		pdialog.setContentView(R.layout.push_dialog);
		// The isShowing check keeps show from being called again on a dialog that is already
		// visible.
		if (!pdialog.isShowing()) {
			pdialog.show();
		}
	}
	/**
	 * Confirm button of the push dialog; it only dismisses the dialog if it is showing.
	 */
	class comfirmclicklistener implements View.OnClickListener {

		@Override
		public void onClick(View arg0) {
			if (pdialog.isShowing()) {
				pdialog.dismiss();
			}
		}
	}
}
