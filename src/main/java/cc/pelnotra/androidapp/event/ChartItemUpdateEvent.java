/*
 * Plain holder pairing a ChartItem with source and action codes taken from the constants below.
 */
package cc.pelnotra.androidapp.event;

import cc.pelnotra.androidapp.beans.ChartItem;

public class ChartItemUpdateEvent {
	
	public static final int SOURCE_ITEM_LIST = 0;
	public static final int SOURCE_CHART_LIST = 1;

	public static final int ACTION_ADD = 0;
	public static final int ACTION_REMOVE = 1;
	public static final int ACTION_UPDATE_COUNT = 2;
	public static final int ACTION_UPDATE_PRICE = 3;

	/**
	 * Left unset, both codes default to 0, meaning SOURCE_ITEM_LIST and ACTION_ADD.
	 */
	public int source;
	public int action;
	public ChartItem item;
}
