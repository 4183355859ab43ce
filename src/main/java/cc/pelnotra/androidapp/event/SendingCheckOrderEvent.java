/*
 * Holds an order's ID, price and status, like CheckOrderEvent without encodeid.
 */
package cc.pelnotra.androidapp.event;

public class SendingCheckOrderEvent {
	public String ID;
	public float price;
	public int status;
}
