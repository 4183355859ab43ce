/*
 * Shows a pull-to-refresh list of subjects with a banner pager as its header, both filled from
 * SubjectModel for the current area. If ApplicationManager has no area yet, AreaModel is asked
 * first, and subjects load once its event reports success. Results come back as ModelUpdateEvent
 * on the main thread, but only while the fragment is resumed and registered. A background
 * scheduler advances the banner by bumping currentItem and posting to a main-thread Handler.
 * Tapping a row or banner puts a list or web detail fragment, chosen by detailtype 1 or 2, into
 * subject_activity_layout on the back stack.
 */
package cc.pelnotra.androidapp;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import cc.pelnotra.androidapp.customview.DecoratorViewPager;
import cc.pelnotra.androidapp.customview.SubjectListviewAdapter;
import cc.pelnotra.androidapp.event.ModelUpdateEvent;
import cc.pelnotra.androidapp.http.HttpClientWrapper;
import cc.pelnotra.androidapp.model.AreaModel;
import cc.pelnotra.androidapp.model.SubjectBinnerItemInfo;
import cc.pelnotra.androidapp.model.SubjectListItemInfo;
import cc.pelnotra.androidapp.model.SubjectModel;
import cc.pelnotra.baseframe.util.InProgress;

import com.android.volley.toolbox.NetworkImageView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * 类说明 专题界面的显示和操作
 * 
 */
public class SubjectFragment extends Fragment {

	private Activity context;
	private View subjectLayout;
	private SubjectModel subjectModel;
	private PullToRefreshListView pull_refresh_list;
	private ArrayList<SubjectListItemInfo> subjectlistItemList;
	private ArrayList<SubjectBinnerItemInfo> subjectBinnerItemList;
	private InProgress inProgress;
	private DecoratorViewPager mViewPager;
	private ArrayList<ImageView> dots;
	private ViewGroup viewGroup;
	/**
	 * Index of the banner page to show; written by the scheduler thread in ViewPagerTask and by
	 * the page-change listener on the main thread.
	 */
	private int currentItem;
	private ArrayList<NetworkImageView> images;
	/**
	 * Set in onStart and cleared in onStop, so the auto-advance task idles while the fragment is
	 * not visible.
	 */
	private boolean running = true;
	/**
	 * Position of the dot that currently has the focused drawable, so the next page change can
	 * reset it.
	 */
	private int oldPosition = 0;
	private AreaModel mAreaModel;
	private String Area_CurrentID;
	private ScheduledExecutorService scheduledExecutorService;
	private View topview;
	private ListView actualListView;
	/**
	 * These static fields keep the most recently opened detail fragments, replaced on every row or
	 * banner tap.
	 */
	public static SubjectItemContentListFragment subjectItemContentListFragment;
	public static SubjectItemContentWebFragment subjectItemContentWebFragment;
	/**
	 * The scheduler thread may not touch views, so ViewPagerTask sends an empty message here and
	 * the page switch runs on this handler's thread, reading currentItem at that moment.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			mViewPager.setCurrentItem(currentItem);
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		subjectLayout = inflater.inflate(R.layout.activity_subject, container,
				false);
		context = getActivity();
		pull_refresh_list = (PullToRefreshListView) subjectLayout
				.findViewById(R.id.pull_refresh_list);
		// The inner ListView is the one that takes the banner header, the adapter and the item
		// click listener.
		actualListView = pull_refresh_list.getRefreshableView();
		registerForContextMenu(actualListView);
		topview = LayoutInflater.from(context).inflate(
				R.layout.subject_viewpager, null);
		viewGroup = (ViewGroup) topview.findViewById(R.id.viewGroup);
		mViewPager = (DecoratorViewPager) topview.findViewById(R.id.vp);
		inProgress = new InProgress(context);
		// The dialog stays up until a subject result, success or error, arrives in
		// handleSubjectListviewEvent.
		inProgress.show();
		actualListView.addHeaderView(topview);
		subjectModel = new SubjectModel(context);
		dots = new ArrayList<ImageView>();
		// With no area known yet, the subject load waits for the AREA success event handled in
		// handleAreaUpdateEvent.
		if (ApplicationManager.Area_CurrentID == null) {
			mAreaModel = new AreaModel(context);
			mAreaModel.update();
		} else {
			Area_CurrentID = ApplicationManager.Area_CurrentID;
			subjectModel.update(Area_CurrentID);
		}
		pull_refresh_list
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// The label shows the date and time of this pull, abbreviated, on the
						// refresh header.
						String label = DateUtils.formatDateTime(context,
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);

						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(label);

						// A pull reloads subjects for the same area held in Area_CurrentID; the
						// result comes back as a SUBJECT event.
						subjectModel.update(Area_CurrentID);
					}
				});
		/** 利用ScheduledExecutorService实现图片轮播效果 **/
		scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
		// The first tick comes 2 seconds after the view is created, then 4 seconds after each run
		// ends.
		scheduledExecutorService.scheduleWithFixedDelay(new ViewPagerTask(), 2,
				4, TimeUnit.SECONDS);
		return subjectLayout;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Registration is tied to onResume and onPause, so events posted while paused do not reach
		// this fragment.
		EventBus.getDefault().register(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		EventBus.getDefault().unregister(this);
	}

	public void onEventMainThread(ModelUpdateEvent event) {
		// Only AREA and SUBJECT events are handled; other modes are ignored.
		switch (event.currentMode) {
		case ModelUpdateEvent.AREA:
			handleAreaUpdateEvent(event.status);
			break;
		case ModelUpdateEvent.SUBJECT:
			handleSubjectListviewEvent(event.status);
			break;
		default:
			break;
		}
	}

	// 返回区域模块的数据
	private void handleAreaUpdateEvent(int status) {
		switch (status) {
		// Only status 3 triggers the subject load. Other statuses leave the screen waiting. The
		// area is kept for pull-down reloads.
		case ModelUpdateEvent.UPDATE_STATUS_SUCCESS:
			// The area id is taken from the model rather than the event, which carries only mode
			// and status.
			Area_CurrentID = mAreaModel.getCurrentID();
			subjectModel.update(Area_CurrentID);
			break;
		default:
			break;
		}
	}

	/**
	 * List positions count two rows before the first data item, one of them the banner header
	 * added in onCreateView, so position 2 opens item 0 and position 5 opens item 3. Rows with a
	 * detailtype other than 1 or 2 open nothing. Both detail fragments read shorttitle and
	 * detailurl from the bundle.
	 */
	class subjectlistviewitemListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> arg0, View view, int position,
				long arg3) {
			Bundle bundle = new Bundle();
			bundle.putString("shorttitle",
					subjectlistItemList.get(position - 2).shorttitle);
			bundle.putString("detailurl",
					subjectlistItemList.get(position - 2).detailurl);
			if (subjectlistItemList.get(position - 2).detailtype == 1) {
				// replace plus addToBackStack lets the back press or the detail's back button
				// return to this list.
				FragmentTransaction ft = getFragmentManager().beginTransaction();
				subjectItemContentListFragment = new SubjectItemContentListFragment();
				subjectItemContentListFragment.setArguments(bundle);
				ft.replace(R.id.subject_activity_layout,
						subjectItemContentListFragment);
				ft.addToBackStack(null);
				ft.commit();
			}
			if (subjectlistItemList.get(position - 2).detailtype == 2) {
				FragmentTransaction ft = getFragmentManager().beginTransaction();
				subjectItemContentWebFragment = new SubjectItemContentWebFragment();
				subjectItemContentWebFragment.setArguments(bundle);
				ft.replace(R.id.subject_activity_layout,
						subjectItemContentWebFragment);
				ft.addToBackStack(null);
				ft.commit();
			}
		}
	}

	// 返回专题模块的数据
	private void handleSubjectListviewEvent(int status) {
		switch (status) {
		case ModelUpdateEvent.UPDATE_STATUS_SUCCESS:
			// Each success replaces both lists and rebuilds banner views, pager adapter and list
			// adapter from scratch.
			subjectlistItemList = subjectModel.getSubjectlistItemList();
			subjectBinnerItemList = subjectModel.getSubjectBinnerItemList();
			init(subjectBinnerItemList);
			// The adapter is set only after init, so images is filled before getCount is first
			// called.
			ViewPagerAdapter vadapter = new ViewPagerAdapter();
			mViewPager.setAdapter(vadapter);
			// 切换页面时更新圆点状态
			mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

				@Override
				public void onPageSelected(int position) {
					// dots has one entry per image after init, so pager positions index it
					// directly.
					dots.get(oldPosition).setBackgroundResource(R.drawable.dot_normal);
					dots.get(position).setBackgroundResource(R.drawable.dot_focused);
					oldPosition = position;
					// Syncing currentItem makes the auto-advance continue from a page the user
					// swiped to.
					currentItem = position;
				}

				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {

				}

				@Override
				public void onPageScrollStateChanged(int arg0) {

				}
			});
			SubjectListviewAdapter subjectListviewAdapter = new SubjectListviewAdapter(
					context, subjectlistItemList);
			actualListView.setAdapter(subjectListviewAdapter);
			actualListView.setOnItemClickListener(new subjectlistviewitemListener());

			subjectListviewAdapter.notifyDataSetChanged();
			if (inProgress != null) {
				inProgress.dismiss();
			}
			pull_refresh_list.onRefreshComplete();
			break;
		case ModelUpdateEvent.UPDATE_STATUS_NETWORK_ERROR:
		case ModelUpdateEvent.UPDATE_STATUS_RESULT_ERROR:
			// A failed load also ends the loading dialog and the pull.
			if (inProgress != null) {
				inProgress.dismiss();
			}
			pull_refresh_list.onRefreshComplete();
			break;
		default:
			break;
		}
	};

	/**
	 * 填充ViewPager的数据适配器
	 * 
	 */
	private class ViewPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			// Page count equals the banner count from the latest successful load.
			return images.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The page itself: after a refresh, images already holds the new banners.
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {

			// Pages are the cached NetworkImageViews built in init, in the same order as
			// subjectBinnerItemList, so the captured position picks the matching banner. As with
			// list rows, detailtype 1 opens the list fragment, 2 the web fragment, and other
			// values do nothing.
			images.get(position).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					bundle.putString("shorttitle",
							subjectBinnerItemList.get(position).shorttitle);
					bundle.putString("detailurl",
							subjectBinnerItemList.get(position).detailurl);

					if (subjectBinnerItemList.get(position).detailtype == 1) {
						FragmentTransaction ft = getFragmentManager()
								.beginTransaction();
						subjectItemContentListFragment = new SubjectItemContentListFragment();
						subjectItemContentListFragment.setArguments(bundle);
						ft.replace(R.id.subject_activity_layout,
								subjectItemContentListFragment);
						ft.addToBackStack(null);
						ft.commit();
					}
					if (subjectBinnerItemList.get(position).detailtype == 2) {
						FragmentTransaction ft = getFragmentManager()
								.beginTransaction();
						subjectItemContentWebFragment = new SubjectItemContentWebFragment();
						subjectItemContentWebFragment.setArguments(bundle);
						ft.replace(R.id.subject_activity_layout,
								subjectItemContentWebFragment);
						ft.addToBackStack(null);
						ft.commit();
					}
				}
			});
			// The same view object is added and returned, which is what isViewFromObject compares
			// against.
			container.addView(images.get(position));
			return images.get(position);
		}

	}

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageSelected(int position) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

	}

	// 初始化存放图片的数组，并添加相应的圆点
	private void init(List<SubjectBinnerItemInfo> list) {
		// Built anew on every successful load; each view fetches its imageurl through the shared
		// Volley image loader and shows default_pic until then.
		images = new ArrayList<NetworkImageView>();
		for (int i = 0; i < list.size(); i++) {
			NetworkImageView imageView = new NetworkImageView(context);
			imageView.setDefaultImageResId(R.drawable.default_pic);
			imageView.setImageUrl(list.get(i).imageurl,
					HttpClientWrapper.getInstance().getVolleyImageLoader());
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			images.add(imageView);
		}
		// Dots are built on the first successful load and again whenever the number of images
		// changes, one per image, the first one marked as the pager starts there.
		if (dots.size() != images.size()) {
			dots.clear();
			viewGroup.removeAllViews();
			oldPosition = 0;
			for (int i = 0; i < images.size(); i++) {
				ImageView dot = new ImageView(context);
				dot.setLayoutParams(new ViewGroup.LayoutParams(20, 20));
				dot.setPadding(10, 5, 10, 5);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						20, 20);
				lp.setMargins(15, 0, 15, 0);
				dot.setLayoutParams(lp);
				dot.setBackgroundResource(i == 0 ? R.drawable.dot_focused : R.drawable.dot_normal);
				dots.add(dot);
				viewGroup.addView(dots.get(i));
			}
		}
	}

	private class ViewPagerTask implements Runnable {
		@Override
		public void run() {
			// 图片未加载时跳过，避免异常终止轮播任务
			// A refresh may swap images on the main thread meanwhile, so this run reads it once.
			ArrayList<NetworkImageView> pages = images;
			if (running && pages != null && !pages.isEmpty()) {
				// The page wraps around: with 3 images and currentItem 2, the next value is (2 +
				// 1) % 3 = 0.
				currentItem = (currentItem + 1) % pages.size();
				handler.obtainMessage().sendToTarget(); // 通过Handler切换图片
			}
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Resumes auto-advance; the scheduler itself keeps running between onStop and onStart.
		running = true;
	}

	@Override
	public void onDestroyView() {
		// Each view creation starts its own scheduler, so each view's end stops it.
		scheduledExecutorService.shutdown();
		super.onDestroyView();
	}

	@Override
	public void onStop() {
		// Pauses auto-advance without stopping the scheduler, which is shut down only in
		// onDestroyView.
		running = false;
		super.onStop();
	}
}
