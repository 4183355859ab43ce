/*
 * Mutable holder for one order, filled through setters. Its link to ChartItem is the item list:
 * callers either add to the list returned by getItemList or swap in a whole list with setItemList.
 */
package cc.pelnotra.androidapp.beans;

import java.util.ArrayList;

/**
 * 订单列表中的一个订单：订单号、状态码及其描述、下单时间、送达用时（秒）、实付金额、分享用的
 * encodeid 和订单中的商品。
 */
public class OrderInfo {
	private String id;
	private int status;
	private String statusDes;
	private String orderTime;
	private int timeCost;
	private float cost;
	private String encodeid;
	/**
	 * Starts as an empty list, so getItemList returns null only after setItemList(null).
	 */
	private ArrayList<ChartItem> itemList = new ArrayList<ChartItem>();

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getStatusDes() {
		return statusDes;
	}

	public void setStatusDes(String statusDes) {
		this.statusDes = statusDes;
	}

	public String getOrderTime() {
		return orderTime;
	}

	public void setOrderTime(String orderTime) {
		this.orderTime = orderTime;
	}

	public int getTimeCost() {
		return timeCost;
	}

	public void setTimeCost(int timeCost) {
		this.timeCost = timeCost;
	}

	public float getCost() {
		return cost;
	}

	public void setCost(float cost) {
		this.cost = cost;
	}

	public String getEncodeid() {
		return encodeid;
	}

	public void setEncodeid(String encodeid) {
		this.encodeid = encodeid;
	}

	/**
	 * Returns the stored list itself, not a copy, so items a caller adds show up in this order.
	 */
	public ArrayList<ChartItem> getItemList() {
		return itemList;
	}

	public void setItemList(ArrayList<ChartItem> itemList) {
		this.itemList = itemList;
	}
}
