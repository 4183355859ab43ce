/*
 * Shows the item grid for a subject whose detailtype is 1, using the shorttitle and detailurl from
 * its arguments. ItemModel fetches items from detailurl, and a SUBJECT_ITEM event fills the grid
 * on success. The loading dialog shown at creation, and any pull-down refresh, end on success or
 * on either error status. The back arrow and title pop this fragment off the back stack.
 */
package cc.pelnotra.androidapp;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cc.pelnotra.androidapp.activity.BackHandledFragment;
import cc.pelnotra.androidapp.customview.ItemAdapter;
import cc.pelnotra.androidapp.event.ModelUpdateEvent;
import cc.pelnotra.androidapp.model.ItemModel;
import cc.pelnotra.baseframe.util.InProgress;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import de.greenrobot.event.EventBus;

/**
 * 类说明 专题界面的显示和操作
 * 
 */
public class SubjectItemContentListFragment extends BackHandledFragment
		implements View.OnClickListener {

	private Activity context;
	private View subjectlistlayout;
	private ItemModel mItemModel;
	private PullToRefreshScrollView mPullRefreshScrollView;
	private ScrollView scrollview_typeitems;
	private TextView subjectcontent_tv_title;
	private GridView mGridView;
	private ItemAdapter mItemAdapter;
	private RelativeLayout activity_layout;
	private InProgress inProgress;
	private String detailurl;
	/**
	 * False until onBackPressed has popped the back stack once; afterwards back presses are no
	 * longer consumed here.
	 */
	private boolean hadIntercept = false;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		subjectlistlayout = inflater.inflate(
				R.layout.activity_subject_item_content_list, container, false);
		context = getActivity();
		String shorttitle = getArguments().getString("shorttitle");
		detailurl = getArguments().getString("detailurl");
		ImageView iv_topbar_left_back = (ImageView) subjectlistlayout
				.findViewById(R.id.subjectItemList_iv_topbar_left_back);
		iv_topbar_left_back.setOnClickListener(this);
		TextView back_title = (TextView) subjectlistlayout
				.findViewById(R.id.back_title);
		back_title.setOnClickListener(this);
		activity_layout = (RelativeLayout) subjectlistlayout
				.findViewById(R.id.subjectItemList_activity_layout);
		mPullRefreshScrollView = (PullToRefreshScrollView) subjectlistlayout
				.findViewById(R.id.pull_refresh_scrollview);
		// Only a pull from the top triggers a refresh; there is no load-more from the bottom.
		mPullRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		scrollview_typeitems = (ScrollView) subjectlistlayout
				.findViewById(R.id.subjectItemList_scrollview_typeitems);
		mGridView = (GridView) subjectlistlayout
				.findViewById(R.id.subjecttype_content);
		subjectcontent_tv_title = (TextView) subjectlistlayout
				.findViewById(R.id.subjectItemList_tv_title);
		subjectcontent_tv_title.setText(shorttitle);
		initModels();
		// The load starts here, but its result is delivered only after onResume registers with
		// EventBus.
		mItemModel.subjectupdate(detailurl);
		inProgress = new InProgress(context);
		inProgress.show();
		return subjectlistlayout;
	}

	private void initModels() {
		mItemModel = new ItemModel(context);
	}

	@Override
	public void onResume() {
		super.onResume();
		EventBus.getDefault().register(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		EventBus.getDefault().unregister(this);
	}

	public void onEventMainThread(ModelUpdateEvent event) {
		switch (event.currentMode) {
		case ModelUpdateEvent.SUBJECT_ITEM:
			handlesubjectUpdateEvent(event.status);
			// The refresh listener is attached only once the first SUBJECT_ITEM event arrives, so
			// a pull before that runs no reload. It is reattached on every later event.
			mPullRefreshScrollView
					.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
						@Override
						public void onRefresh(
								PullToRefreshBase<ScrollView> refreshView) {
							// A refresh reloads the same detailurl and ends through the next
							// SUBJECT_ITEM event.
							mItemModel.subjectupdate(detailurl);
						}
					});
			break;
		default:
			break;
		}
	}

	private void handlesubjectUpdateEvent(int status) {
		switch (status) {
		case ModelUpdateEvent.UPDATE_STATUS_SUCCESS:
			// A fresh adapter per success replaces whatever the grid showed before.
			mItemAdapter = new ItemAdapter(mItemModel.getItemList());
			mGridView.setAdapter(mItemAdapter);
			if (inProgress != null) {
				inProgress.dismiss();
			}
			mPullRefreshScrollView.onRefreshComplete();
			break;
		case ModelUpdateEvent.UPDATE_STATUS_NETWORK_ERROR:
		case ModelUpdateEvent.UPDATE_STATUS_RESULT_ERROR:
			if (inProgress != null) {
				inProgress.dismiss();
			}
			mPullRefreshScrollView.onRefreshComplete();
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.subjectItemList_iv_topbar_left_back:
		case R.id.back_title:
			getFragmentManager().popBackStack();
			break;
		}
	}

	@Override
	public boolean onBackPressed() {
		// The first call pops the back stack and returns true to mark the press as handled. Every
		// later call returns false and leaves the press to the caller.
		boolean result = true;
		if (hadIntercept) {
			result = false;
		} else {
			getFragmentManager().popBackStack();
			hadIntercept = true;
		}
		return result;
	}
}
