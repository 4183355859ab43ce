/*
 * Holds a currentMode starting at -1 and the constant PUSH_CONTENT, 27.
 */
package cc.pelnotra.androidapp.event;

public class PushMessageEvent {
	
	public int currentMode = -1;
	public static final int PUSH_CONTENT = 27;

}
