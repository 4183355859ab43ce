/*
 * Holds a single int status that defaults to 0 when unset.
 */
package cc.pelnotra.androidapp.event;

public class MainListViewScrollEvent {

	public int status;
}
