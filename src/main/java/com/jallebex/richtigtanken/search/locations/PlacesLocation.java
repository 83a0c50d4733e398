/*
 * Keeps a place search result as its place id and text. The coordinates are not stored; each
 * getPosition call asks a new PlaceDetails for them by id. The text serves as both name and
 * resolving message, and the parcel carries the id and then the text.
 */
package com.jallebex.richtigtanken.search.locations;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;
import com.google.common.util.concurrent.ListenableFuture;
import com.jallebex.richtigtanken.R;

import unnamed.PlaceDetails;

/**
 * A place search result; its coordinates are fetched from the place details.
 */
public class PlacesLocation implements ILocation
{
	public static final Parcelable.Creator<PlacesLocation> CREATOR = new Parcelable.Creator<PlacesLocation>()
	{
		@Override
		public PlacesLocation createFromParcel( Parcel in )
		{
			// Reads the id first and the text second, matching writeToParcel; swapping either side
			// would look up the label as an id.
			return new PlacesLocation( in.readString(), in.readString() );
		}

		@Override
		public PlacesLocation[] newArray( int size )
		{
			return new PlacesLocation[size];
		}
	};

	private final String placeId;
	private final String description;

	public PlacesLocation( String placeId, String description )
	{
		this.placeId = placeId;
		this.description = description;
	}

	@Override
	public ListenableFuture<LatLng> getPosition()
	{
		return new PlaceDetails().fetchPlaceLocation( placeId );
	}

	@Override
	public String getDescription()
	{
		return description;
	}

	@Override
	public String getName()
	{
		return description;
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
		dest.writeString( placeId );
		dest.writeString( description );
	}
}
