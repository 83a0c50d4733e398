/*
 * Shows a Street View panorama at the "Latitude" and "Longitude" intent extras, each defaulting to
 * 0. The position is set only on first creation, because on recreation savedInstanceState is
 * non-null and the panorama keeps its restored view. If the panorama is not yet available, no
 * position is set.
 */
package com.jallebex.richtigtanken.details;

import android.app.Activity;
import android.os.Bundle;

import com.google.android.gms.maps.StreetViewPanoramaFragment;
import com.google.android.gms.maps.model.LatLng;
import com.jallebex.richtigtanken.R;

import com.google.android.gms.maps.StreetViewPanorama;

public class StreetViewActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_street_view);

		double lat = getIntent().getDoubleExtra( "Latitude", 0 );
		double lng = getIntent().getDoubleExtra( "Longitude", 0 );

		StreetViewPanoramaFragment streetViewPanoramaFragment = (StreetViewPanoramaFragment)
            getFragmentManager().findFragmentById( R.id.streetviewpanorama );
		StreetViewPanorama streetViewPanorama = streetViewPanoramaFragment.getStreetViewPanorama();

		if (streetViewPanorama != null && savedInstanceState == null)
		{
			streetViewPanorama.setPosition( new LatLng( lat, lng ) );
		}
	}
}
