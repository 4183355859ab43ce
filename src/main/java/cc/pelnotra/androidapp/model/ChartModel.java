/*
 * Keeps an in-memory copy of the shopping cart read from DBManager and forwards edits to the
 * database. The constructor queues two loads on a Handler. Each load replaces the cached list and
 * then posts its own event, a DATABASE ModelUpdateEvent or a SHOPPINGCARTS
 * ShoppingCartsUpdateEvent, so the two kinds of subscriber can refresh separately. The update,
 * remove, add and clear methods write only to the database, so the cached list shows those changes
 * only after another load.
 */
package cc.pelnotra.androidapp.model;

import android.content.Context;
import android.os.Handler;

import cc.pelnotra.androidapp.beans.ChartItem;
import cc.pelnotra.androidapp.event.ModelUpdateEvent;
import cc.pelnotra.androidapp.event.ShoppingCartsUpdateEvent;
import cc.pelnotra.androidapp.sqlite.DBManager;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class ChartModel extends BaseModel{

	private ArrayList<ChartItem> mChartItemList;

	private Handler mLoadDataHandler;
	
	public ChartModel(Context context) {
		super(context);
		mChartItemList = new ArrayList<>();
		// A no-argument Handler binds to the looper of the constructing thread, so the model has
		// to be built on a thread with a Looper, and the queued database reads run later on that
		// same thread.
		mLoadDataHandler = new Handler();
		loadData();
		loadDatashopping();
	}
	
	public void loadData() {
		mLoadDataHandler.post(new Runnable() {
			
			@Override
			public void run() {
				// The list is replaced rather than updated in place, so a caller still holding an
				// earlier getChartItemList result keeps seeing the old items.
				mChartItemList = DBManager.getInstance().getAllItemInChart();
				ModelUpdateEvent modelUpdateEvent = new ModelUpdateEvent();
				modelUpdateEvent.currentMode = ModelUpdateEvent.DATABASE;
				EventBus.getDefault().post(modelUpdateEvent);
			}
		});
	}
	
	public void loadDatashopping() {
		mLoadDataHandler.post(new Runnable() {
			
			@Override
			public void run() {
				mChartItemList = DBManager.getInstance().getAllItemInChart();
				ShoppingCartsUpdateEvent shoppingCartsUpdateEvent = new ShoppingCartsUpdateEvent();
				shoppingCartsUpdateEvent.currentMode = ShoppingCartsUpdateEvent.SHOPPINGCARTS;
				EventBus.getDefault().post(shoppingCartsUpdateEvent);
			}
		});
	}
	
	public ArrayList<ChartItem> getChartItemList() {
		return mChartItemList;
	}
	
	public void updateItemPrice(ChartItem chartItem) {
		DBManager.getInstance().updateItemPrice(chartItem.getIid(), chartItem.getPrice());
	}
	
	public void updateItemCount(ChartItem chartItem) {
		DBManager.getInstance().updateItemCount(chartItem.getIid(), chartItem.getCount());
	}
	
	public void removeItemFromDatabase(ChartItem chartItem) {
		DBManager.getInstance().removeItem(chartItem.getIid());
	}
	
	public void addNewItemToDatabase(ChartItem chartItem) {
		DBManager.getInstance().addItem(chartItem);
	}
	
	public float getTotalPrice() {
		float totalPrice = 0;
		// Sums the per-item totals read from the database for each ID in the cached list; for two
		// cached items with totals 5.0 and 2.5 the result is 7.5, and items added since the last
		// load are not counted.
		for (int i = 0; i < mChartItemList.size(); i++) {
			totalPrice += DBManager.getInstance().getItemTotalPrice(mChartItemList.get(i).getIid());
		}
		return totalPrice;
	}
	
	public void clearDatabase() {
		DBManager.getInstance().clearTable();
	}
}
