/*
 * Plain holder carrying one string ID, null until assigned.
 */
package cc.pelnotra.androidapp.event;

public class SelectTypeEvent {

	public String ID;
}
