/*
 * Holds currentMode, starting at -1, and the one constant SHOPPINGCARTS, 1.
 */
package cc.pelnotra.androidapp.event;

public class ShoppingCartsUpdateEvent {
	
	public static final  int SHOPPINGCARTS = 1;
	
	public int currentMode = -1;
}
