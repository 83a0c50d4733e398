/*
 * Stands for the device's own position and keeps no state. Each getPosition call asks the
 * application's LocationTracker for its future, while the name and resolving message come from
 * string resources.
 */
package com.jallebex.richtigtanken.search.locations;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;
import com.google.common.util.concurrent.ListenableFuture;
import com.jallebex.richtigtanken.Application;
import com.jallebex.richtigtanken.R;

import unnamed.LocationTracker;
import unnamed.StringResources;

/**
 * The device location; its position is pending until the first GPS fix.
 */
public class MyLocation implements ILocation
{
	public static final Parcelable.Creator<MyLocation> CREATOR = new Parcelable.Creator<MyLocation>()
	{
		@Override
		public MyLocation createFromParcel( Parcel in )
		{
			// Nothing is written to the parcel, so a restored instance is simply a new one that
			// asks the tracker afresh.
			return new MyLocation();
		}

		@Override
		public MyLocation[] newArray( int size )
		{
			return new MyLocation[size];
		}
	};

	@Override
	public ListenableFuture<LatLng> getPosition()
	{
		return Application.getInstance( LocationTracker.class ).getLatLngFuture();
	}

	@Override
	public String getDescription()
	{
		// Unlike the other location kinds, this message differs from the name because the position
		// may take time to arrive.
		return StringResources.getString( R.string.searching_location );
	}

	@Override
	public String getName()
	{
		return StringResources.getString( R.string.my_location );
	}

	@Override
	public int getIconResId()
	{
		return R.drawable.ic_qu_yourlocation_s;
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel( Parcel dest, int flags )
	{
	}
}
