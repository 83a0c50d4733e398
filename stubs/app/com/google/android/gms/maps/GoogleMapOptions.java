// Stand-in for Google Maps' GoogleMapOptions (Play Services maps, not on Maven Central): the
// initial camera and the lite-mode and map-toolbar flags, which are stored and have no effect here.
package com.google.android.gms.maps;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.CameraPosition;

public final class GoogleMapOptions implements Parcelable
{
	public static final Creator<GoogleMapOptions> CREATOR = new Creator<GoogleMapOptions>()
	{
		@Override
		public GoogleMapOptions createFromParcel( Parcel in )
		{
			GoogleMapOptions options = new GoogleMapOptions();
			if ( in.readInt() != 0 )
				options.camera = CameraPosition.CREATOR.createFromParcel( in );
			options.liteMode = in.readInt() != 0;
			options.mapToolbarEnabled = in.readInt() != 0;
			return options;
		}

		@Override
		public GoogleMapOptions[] newArray( int size )
		{
			return new GoogleMapOptions[size];
		}
	};

	private CameraPosition camera;
	private boolean liteMode, mapToolbarEnabled;

	public GoogleMapOptions camera( CameraPosition camera )
	{
		this.camera = camera;
		return this;
	}

	public GoogleMapOptions liteMode( boolean value )
	{
		liteMode = value;
		return this;
	}

	public GoogleMapOptions mapToolbarEnabled( boolean value )
	{
		mapToolbarEnabled = value;
		return this;
	}

	/** The initial camera, or null. */
	public CameraPosition getCamera()
	{
		return camera;
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel( Parcel dest, int flags )
	{
		dest.writeInt( camera == null ? 0 : 1 );
		if ( camera != null )
			camera.writeToParcel( dest, flags );
		dest.writeInt( liteMode ? 1 : 0 );
		dest.writeInt( mapToolbarEnabled ? 1 : 0 );
	}
}
