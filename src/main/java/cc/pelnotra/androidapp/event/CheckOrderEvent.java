/*
 * Plain holder of an order's ID, encodeid, float price and status.
 */
package cc.pelnotra.androidapp.event;

public class CheckOrderEvent {
	public String ID;
	public float price;
	public String encodeid;
	public int status;
}
