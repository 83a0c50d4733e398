/*
 * Holds a place whose coordinates and label are known up front, so getPosition hands back an
 * already-completed future and no lookup runs. The label serves as both the name and the resolving
 * message. The Parcelable pair writes latitude, longitude and name, and reads them back in that
 * same order.
 */
package com.jallebex.richtigtanken.search.locations;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.jallebex.richtigtanken.R;

/**
 * A place with known coordinates and label, such as an end of a stored route.
 */
public class FixedLocation implements ILocation
{
	public static final Parcelable.Creator<FixedLocation> CREATOR = new Parcelable.Creator<FixedLocation>()
	{
		@Override
		public FixedLocation createFromParcel( Parcel in )
		{
			// Java evaluates the arguments left to right, so the first readDouble is the latitude
			// and the second the longitude, matching writeToParcel; reordering either side would
			// swap them.
			return new FixedLocation( new LatLng( in.readDouble(), in.readDouble() ), in.readString() );
		}

		@Override
		public FixedLocation[] newArray( int size )
		{
			return new FixedLocation[size];
		}
	};

	private final LatLng latLng;
	private final String name;

	public FixedLocation( LatLng latLng, String name )
	{
		this.latLng = latLng;
		this.name = name;
	}

	@Override
	public ListenableFuture<LatLng> getPosition()
	{
		return Futures.immediateFuture( latLng );
	}

	@Override
	public String getDescription()
	{
		return name;
	}

	@Override
	public String getName()
	{
		return name;
	}

	@Override
	public int getIconResId()
	{
		return R.drawable.ic_qu_place_small;
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel( Parcel dest, int flags )
	{
		dest.writeDouble( latLng.latitude );
		dest.writeDouble( latLng.longitude );
		dest.writeString( name );
	}
}
