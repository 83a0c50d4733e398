/*
 * Wraps a coordinate picked on the map in an already-completed future. Its label comes from a
 * string resource instead of being stored, so the parcel carries only the two coordinates and
 * every map point shows the same name.
 */
package com.jallebex.richtigtanken.search.locations;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.jallebex.richtigtanken.R;

import unnamed.StringResources;

/**
 * A point picked on the map; its name is not an address.
 */
public class MapLocation implements ILocation
{
	public static final Parcelable.Creator<MapLocation> CREATOR = new Parcelable.Creator<MapLocation>()
	{
		@Override
		public MapLocation createFromParcel( Parcel in )
		{
			// Reads latitude then longitude, the order writeToParcel writes them; the label needs
			// no restoring because getName rebuilds it from the resource.
			return new MapLocation( new LatLng( in.readDouble(), in.readDouble() ) );
		}

		@Override
		public MapLocation[] newArray( int size )
		{
			return new MapLocation[size];
		}
	};

	private final LatLng latLng;

	public MapLocation( LatLng latLng )
	{
		this.latLng = latLng;
	}

	@Override
	public ListenableFuture<LatLng> getPosition()
	{
		return Futures.immediateFuture( latLng );
	}

	@Override
	public String getDescription()
	{
		// The fixed label also serves as the resolving message, since the position is already
		// known.
		return getName();
	}

	@Override
	public String getName()
	{
		return StringResources.getString( R.string.map_location );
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
	}
}
