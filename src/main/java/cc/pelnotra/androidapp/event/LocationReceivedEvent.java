/*
 * Wraps one LocationManager.LocationResultEntity in a public, mutable field.
 */
package cc.pelnotra.androidapp.event;

import cc.pelnotra.androidapp.utils.LocationManager;

public class LocationReceivedEvent {
	public LocationManager.LocationResultEntity entity;
}
