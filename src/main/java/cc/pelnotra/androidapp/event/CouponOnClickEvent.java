/*
 * Plain holder carrying a single string ID, with no behaviour of its own.
 */
package cc.pelnotra.androidapp.event;

public class CouponOnClickEvent {
	public String ID;
}
