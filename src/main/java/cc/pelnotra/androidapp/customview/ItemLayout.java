/*
 * Binds one product row and keeps its cart count in step with the rest of the app. setupItem fills
 * the views, builds mChartItem and restores the saved count from DBManager, and the add and remove
 * buttons then change that count. A count that reaches 1 or 0 is posted at once as ACTION_ADD or
 * ACTION_REMOVE. Other changes are merged by mHandler into one ACTION_UPDATE_COUNT sent 500 ms
 * after the last click. The scroll status decides when the image is fetched.
 */
package cc.pelnotra.androidapp.customview;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.pelnotra.androidapp.R;
import cc.pelnotra.androidapp.beans.ChartItem;
import cc.pelnotra.androidapp.beans.ItemInfo;
import cc.pelnotra.androidapp.event.ChartItemUpdateEvent;
import cc.pelnotra.androidapp.event.MainListViewScrollEvent;
import cc.pelnotra.androidapp.http.HttpClientWrapper;
import cc.pelnotra.androidapp.sqlite.DBManager;
import cc.pelnotra.androidapp.utils.Util;

import com.android.volley.toolbox.NetworkImageView;

import de.greenrobot.event.EventBus;

/**
 * Row view for one ItemInfo that lets the user change its cart count. It keeps its own ChartItem
 * copy and registers on EventBus in the constructor, so every constructed row receives count and
 * scroll events until it leaves the window.
 */
public class ItemLayout extends LinearLayout implements View.OnClickListener{
	
	private NetworkImageView mMainImage;
	private TextView mNameText;
	private TextView mSpecText;
	private TextView mPriceText;
	private TextView mSoldOut;
	private TextView mOriPriceText;
	private TextView mCountText;
	private ImageView mTag2;
	private ImageView mAddBtn;
	private ImageView mRemoveBtn;
	private ImageView img_arc;
	/**
	 * Source tag put on every event a row posts; onEventMainThread returns early on it, so rows
	 * never react to their own or each other's count events.
	 */
	private final short ITEM_COUNT_UPDATE_EVENT = 0;
	/**
	 * Stays null until the first setupItem, so clicks, count events and loadImage all require
	 * setupItem to have run.
	 */
	private ChartItem mChartItem;
	private RelativeLayout tv_item_layout;
	/**
	 * Inflates item_view with attachToRoot false so the caller adds the row itself; the cast
	 * requires that layout's root element to be an ItemLayout.
	 */
	public static ItemLayout inflate(ViewGroup parent) {
		return (ItemLayout) LayoutInflater.from(parent.getContext()).inflate(
				R.layout.item_view, parent, false);
	}
	
	public ItemLayout(Context context) {
		this(context, null);
	}
	
	public ItemLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ItemLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		// Children must be inflated into this view before initUI, otherwise every findViewById
		// there returns null.
		LayoutInflater.from(context).inflate(R.layout.item_layout_children, this, true);

		initUI();
		
		EventBus.getDefault().register(this);
	}
	
	private void initUI() {
		mAddBtn = (ImageView) findViewById(R.id.iv_item_add);
		mRemoveBtn = (ImageView) findViewById(R.id.iv_item_remove);
		mCountText = (TextView) findViewById(R.id.tv_item_count);
		mMainImage = (NetworkImageView) findViewById(R.id.iv_item_main);
		mNameText = (TextView) findViewById(R.id.tv_item_name);
		mSpecText = (TextView) findViewById(R.id.tv_item_spec);
		mPriceText = (TextView) findViewById(R.id.tv_item_price);
		mSoldOut = (TextView) findViewById(R.id.tv_item_soldout);
		mTag2 = (ImageView) findViewById(R.id.iv_item_sell);
		mOriPriceText = (TextView) findViewById(R.id.tv_item_ori_price);
		img_arc=(ImageView) findViewById(R.id.img_arc);
		tv_item_layout= (RelativeLayout) findViewById(R.id.tv_item_layout);
		mAddBtn.setOnClickListener(this);
		mRemoveBtn.setOnClickListener(this);
		
	}
	
	public void onClick(View v) {
		// Both buttons start from mChartItem's count, and the method always ends by writing the
		// count to mCountText, even when a click at the limit or at zero left it unchanged.
		int count = mChartItem.getCount();
		
		final ChartItemUpdateEvent event = new ChartItemUpdateEvent();
		event.source = ITEM_COUNT_UPDATE_EVENT;
		switch (v.getId()) {
			case R.id.iv_item_add:
				// Limit 0 means no cap. The step from 0 to 1 is posted at once with ACTION_ADD;
				// later clicks only reschedule message 0, so clicking quickly from 1 to 4 yields a
				// single ACTION_UPDATE_COUNT carrying 4.
				if(mChartItem.getLimit() == 0){
					mChartItem.setCount(++count);
					
					if (mChartItem.getCount() == 1) {
						event.action = ChartItemUpdateEvent.ACTION_ADD;
						event.item = mChartItem;
						EventBus.getDefault().post(event);
						
						showRemoveButton(true);
					}else{					
						mHandler.removeMessages(0);
						mHandler.sendEmptyMessageDelayed(0, 500);
					}
				}else{
					if(count < mChartItem.getLimit()){
						mChartItem.setCount(++count);
						if (mChartItem.getCount() == 1) {
							event.action = ChartItemUpdateEvent.ACTION_ADD;
							event.item = mChartItem;
							EventBus.getDefault().post(event);
							
							showRemoveButton(true);
						}else{							
							mHandler.removeMessages(0);
							mHandler.sendEmptyMessageDelayed(0, 500);
						}
					}
					// Checked after the increment: with limit 3 and count 2, a click raises the
					// count to 3 and switches the add icon to add_item_nor; at 3, further clicks
					// change nothing.
					if(count == mChartItem.getLimit()){
						mAddBtn.setImageResource(R.drawable.add_item_nor);
					}
				}
			

				break;
			case R.id.iv_item_remove:
				 
				if (count > 0) {
					mChartItem.setCount(--count);
					// Any removal drops the row below its limit, so the add icon returns to
					// add_item_down, and a pending delayed update is cancelled before deciding
					// what to post.
					mAddBtn.setImageResource(R.drawable.add_item_down);
					mHandler.removeMessages(0);
					// Reaching 0 posts ACTION_REMOVE right away instead of a delayed update; going
					// from 3 to 2 reschedules the single ACTION_UPDATE_COUNT.
					if (count == 0) {
						event.action = ChartItemUpdateEvent.ACTION_REMOVE;
						event.item = mChartItem;
						EventBus.getDefault().post(event);
						
						showRemoveButton(false);
					}else{						
						mHandler.sendEmptyMessageDelayed(0, 500);
					}
				}
				break;
		}
		
		mCountText.setText(Integer.toString(count));
	}
	
	/**
	 * Rebinds a reused row. mChartItem is replaced with count 0, then the stored count is read
	 * back from DBManager. Status 0 and 1 load the image now, status 2 does not load the item's
	 * image, and any other status waits for a scroll event with status 0.
	 */
	public void setupItem(ItemInfo item, boolean shouldLoadImg){
		mNameText.setText(item.name + "  " + item.spec);
		mPriceText.setText(Util.formatPrice(item.price));
		String priceDesc = "元";
		priceDesc += TextUtils.isEmpty(item.unit)?"":"/"+item.unit;
	    mTag2.setVisibility(LinearLayout.INVISIBLE);
		for (int i = 0; i < item.tagList.size(); i++) {
			String tag = item.tagList.get(i);
			if(tag.contentEquals("sale")){

				mTag2.setVisibility(LinearLayout.VISIBLE);

			}
		}
		
		if(!Float.isNaN(item.originalPrice) && item.originalPrice != 0){
			mOriPriceText.setVisibility(LinearLayout.VISIBLE);
			mTag2.setVisibility(VISIBLE);
			mOriPriceText.setText(Util.formatPrice(item.originalPrice)+"元");
		}else{
		    mTag2.setVisibility(INVISIBLE);
			mOriPriceText.setVisibility(LinearLayout.INVISIBLE);
		}
		
		if(item.soldout == 1){
			mSoldOut.setVisibility(LinearLayout.VISIBLE);

		}else{
			mSoldOut.setVisibility(LinearLayout.GONE);
			
			mAddBtn.setVisibility(LinearLayout.VISIBLE);
			mCountText.setVisibility(LinearLayout.VISIBLE);
			mRemoveBtn.setVisibility(LinearLayout.VISIBLE);
			tv_item_layout.setVisibility(LinearLayout.VISIBLE);
		}
		// The limit tag wins over the discount tag: an item with limit 5 and an originalPrice
		// shows img_limit. This chain sets mTag2's final image and visibility.
		if(item.limit!=0){
			mTag2.setImageResource(R.drawable.img_limit);

			mTag2.setVisibility(LinearLayout.VISIBLE);
		}else if(!Float.isNaN(item.originalPrice) && item.originalPrice != 0){
			mTag2.setImageResource(R.drawable.sell);

			mTag2.setVisibility(LinearLayout.VISIBLE);
		}else{
			mTag2.setVisibility(LinearLayout.INVISIBLE);
		}


		mMainImage.setDefaultImageResId(R.drawable.default_pic);

		// Must be rebuilt before loadImage below, which reads the image URL from it.
		mChartItem = itemInfoToChartBean(item);
		
		if(mListViewStatus == 0 || mListViewStatus == 1){
			loadImage();
		}else if(mListViewStatus == 2){
			// An empty URL makes NetworkImageView cancel any earlier request and show the default
			// picture, so a recycled row drops the previous item's image until a scroll event with
			// status 0 loads the new one.
			mMainImage.setImageUrl("", HttpClientWrapper.getInstance().getVolleyImageLoader());
		}
		// The stored count replaces the 0 set by itemInfoToChartBean. showRemoveButton(true)
		// resets the add icon, so the limit check has to come after it: with limit 2 and 2 stored,
		// the row shows add_item_nor.
		int addCount = DBManager.getInstance().getItemCount(item.ID);
		if (addCount > 0) {
			showRemoveButton(true);
			if(item.limit == addCount){
				mAddBtn.setImageResource(R.drawable.add_item_nor);
			}
			mCountText.setText(Integer.toString(addCount));
			mChartItem.setCount(addCount);
		}else{
			showRemoveButton(false);
			mCountText.setText("");
			mChartItem.setCount(0);
		}
	}
	
	/**
	 * 通过EventBus返回到该事件
	 * @param event
	 */
	public void onEventMainThread (ChartItemUpdateEvent event) {
		if (event.source == ITEM_COUNT_UPDATE_EVENT) {
			return;
		}
		// Only events from other sources that carry this item's ID change the row; the posted
		// count is copied into mChartItem and shown.
		if(event.item.getIid().contentEquals(mChartItem.getIid())){
			int count = event.item.getCount();
			
			switch (event.action) {
				case ChartItemUpdateEvent.ACTION_ADD:
					showRemoveButton(true);
					mChartItem.setCount(count);
					mCountText.setText(Integer.toString(count));
					break;
				case ChartItemUpdateEvent.ACTION_REMOVE:
					mChartItem.setCount(count);
					mCountText.setText(Integer.toString(count));
					showRemoveButton(false);
					break;
				case ChartItemUpdateEvent.ACTION_UPDATE_COUNT:
					mChartItem.setCount(count);
					mCountText.setText(Integer.toString(count));
					break;
				default:
					break;
			}
		}
	}
	
	
	/**
	 * Both branches set the add icon to add_item_down, so every call clears an add_item_nor set
	 * earlier, and callers that need the limit icon set it afterwards. INVISIBLE keeps the space
	 * of the hidden views.
	 */
	private void showRemoveButton(boolean show){
		if(show){
			mCountText.setVisibility(LinearLayout.VISIBLE);
			mRemoveBtn.setVisibility(LinearLayout.VISIBLE);
			img_arc.setVisibility(LinearLayout.VISIBLE);
			 mAddBtn.setImageResource(R.drawable.add_item_down);
		}else{
			mCountText.setVisibility(LinearLayout.INVISIBLE);
			mRemoveBtn.setVisibility(LinearLayout.INVISIBLE);
			img_arc.setVisibility(LinearLayout.INVISIBLE);
			mAddBtn.setImageResource(R.drawable.add_item_down);
		}
	}
	
	/**
	 * Count starts at 0; setupItem overwrites it with the stored count.
	 */
	private ChartItem itemInfoToChartBean(ItemInfo item){
		ChartItem chart = new ChartItem();
		chart.setIid(item.ID);
		chart.setImg(item.img_url);
		chart.setSpec(item.spec);
		chart.setName(item.name);
		chart.setPrice(item.price);
		chart.setCount(0);
		chart.setLimit(item.limit);
		return chart;
	}
	
	// Posts a delayed count update so rapid clicks send only one update event
	private Handler mHandler = new Handler(){
		// A Handler made without a Looper argument runs on the thread that created the view. Each
		// message posts the current mChartItem count as ACTION_UPDATE_COUNT, tagged with the row
		// source.
		public void handleMessage(Message msg) {
			final ChartItemUpdateEvent event = new ChartItemUpdateEvent();
			event.action = ChartItemUpdateEvent.ACTION_UPDATE_COUNT;
			event.item = mChartItem;
			event.source = ITEM_COUNT_UPDATE_EVENT;
			EventBus.getDefault().post(event);
		};
	};
	
	public void loadImage(){
		mMainImage.setImageUrl(mChartItem.getImg(), HttpClientWrapper.getInstance().getVolleyImageLoader());
	}

	/**
	 * Starts at 1 so a new row loads its image in the first setupItem, before any scroll event
	 * arrives.
	 */
	private int mListViewStatus = 1;

	public void onEventMainThread(MainListViewScrollEvent event){
		mListViewStatus = event.status;
		// Every row stores the status, and status 0 fetches the current item's image at once.
		if(event.status == 0){
			loadImage();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// Balances the register in the constructor so a detached row stops receiving events.
		EventBus.getDefault().unregister(this);
		super.onDetachedFromWindow();
	}
}
