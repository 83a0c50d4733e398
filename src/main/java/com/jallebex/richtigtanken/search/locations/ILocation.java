package com.jallebex.richtigtanken.search.locations;

import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;
import com.google.common.util.concurrent.ListenableFuture;

/**
 * A place the user picked: the device location, a map point, a history entry or a search result.
 */
public interface ILocation extends Parcelable
{
	/**
	 * Completes once the coordinates are known.
	 */
	ListenableFuture<LatLng> getPosition();

	/**
	 * The message shown while the position is resolved.
	 */
	String getDescription();

	/**
	 * The label shown for the place and stored in the route history.
	 */
	String getName();

	/**
	 * The drawable resource shown as this place's icon.
	 */
	int getIconResId();
}
