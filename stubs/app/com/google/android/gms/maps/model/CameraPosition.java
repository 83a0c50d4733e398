// Stand-in for Google Maps' CameraPosition (Play Services maps, not on Maven Central): an
// immutable, parcelable camera target and zoom level (no tilt or bearing).
package com.google.android.gms.maps.model;

import android.os.Parcel;
import android.os.Parcelable;

public final class CameraPosition implements Parcelable
{
	public static final Creator<CameraPosition> CREATOR = new Creator<CameraPosition>()
	{
		@Override
		public CameraPosition createFromParcel( Parcel in )
		{
			return new CameraPosition( LatLng.CREATOR.createFromParcel( in ), in.readFloat() );
		}

		@Override
		public CameraPosition[] newArray( int size )
		{
			return new CameraPosition[size];
		}
	};

	public final LatLng target;
	public final float zoom;

	/**
	 * A null target is accepted here, unlike the Maps class, which throws; equals, hashCode and
	 * writeToParcel then throw NullPointerException on it.
	 */
	public CameraPosition( LatLng target, float zoom )
	{
		this.target = target;
		this.zoom = zoom;
	}

	public static CameraPosition fromLatLngZoom( LatLng target, float zoom )
	{
		return new CameraPosition( target, zoom );
	}

	@Override
	public boolean equals( Object o )
	{
		return o instanceof CameraPosition && target.equals( ( (CameraPosition) o ).target )
				&& Float.compare( zoom, ( (CameraPosition) o ).zoom ) == 0;
	}

	@Override
	public int hashCode()
	{
		return 31 * target.hashCode() + Float.hashCode( zoom );
	}

	@Override
	public String toString()
	{
		return "CameraPosition{target=" + target + ", zoom=" + zoom + "}";
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel( Parcel dest, int flags )
	{
		target.writeToParcel( dest, flags );
		dest.writeFloat( zoom );
	}
}
