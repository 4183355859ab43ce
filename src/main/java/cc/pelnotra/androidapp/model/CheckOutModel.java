/*
 * Reads the cart directly from DBManager for checkout, with no caching: every call queries the
 * database again, and getTotalPrice makes one list query plus one total query per item.
 */
package cc.pelnotra.androidapp.model;

import android.content.Context;

import cc.pelnotra.androidapp.beans.ChartItem;
import cc.pelnotra.androidapp.sqlite.DBManager;

import java.util.ArrayList;

public class CheckOutModel extends BaseModel{

	public CheckOutModel(Context context) {
		super(context);
	}
	
	public float getTotalPrice() {
		float totalPrice = 0;
		ArrayList<ChartItem> chartItemList = DBManager.getInstance().getAllItemInChart();
		for (int i = 0; i < chartItemList.size(); i++) {
			totalPrice += DBManager.getInstance().getItemTotalPrice(chartItemList.get(i).getIid());
		}
		return totalPrice;
	}
	
	public ArrayList<ChartItem> getChartItemList() {
		return DBManager.getInstance().getAllItemInChart();
	}
	
	/**
	 * Empties the same table as ChartModel.clearDatabase; a ChartModel's cached list keeps its
	 * items until it reloads.
	 */
	public void clearChart() {
		DBManager.getInstance().clearTable();
	}
}
