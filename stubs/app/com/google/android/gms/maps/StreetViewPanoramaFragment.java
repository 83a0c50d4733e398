// Stand-in for Google Maps' StreetViewPanoramaFragment (Play Services maps, not on Maven
// Central): an empty view holding a StreetViewPanorama that renders nothing.
package com.google.android.gms.maps;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class StreetViewPanoramaFragment extends Fragment
{
	private StreetViewPanorama panorama;

	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
	{
		return new FrameLayout( inflater.getContext() );
	}

	public StreetViewPanorama getStreetViewPanorama()
	{
		if ( panorama == null )
			panorama = new StreetViewPanorama();
		return panorama;
	}
}
