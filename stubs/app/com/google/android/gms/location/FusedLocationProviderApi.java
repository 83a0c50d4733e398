// Stand-in for Play Services' FusedLocationProviderApi (not on Maven Central): fixes come from
// the platform LocationManager of the client's context, over all its providers.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FusedLocationProviderApi
{
	private final Map<LocationListener, List<android.location.LocationListener>> registrations = new HashMap<>();

	private static LocationManager manager( Context context )
	{
		return (LocationManager) context.getSystemService( Context.LOCATION_SERVICE );
	}

	/** The newest last-known fix of any provider, or null. */
	public Location getLastLocation( GoogleApiClient client )
	{
		return getNewestFix( client.getContext() );
	}

	/** The same for a context; the map stand-in's location layer reads it too. */
	public static Location getNewestFix( Context context )
	{
		LocationManager manager = manager( context );
		Location newest = null;
		for ( String provider : manager.getProviders( false ) )
		{
			Location location = manager.getLastKnownLocation( provider );
			if ( location != null && ( newest == null || location.getTime() > newest.getTime() ) )
				newest = location;
		}
		return newest;
	}

	/**
	 * Forwards the fixes of every provider but the passive one to the listener on the main
	 * looper, replacing an earlier request of the same listener.
	 */
	public synchronized void requestLocationUpdates( GoogleApiClient client, LocationRequest request, final LocationListener listener )
	{
		removeLocationUpdates( client, listener );
		LocationManager manager = manager( client.getContext() );
		List<android.location.LocationListener> forwarders = new ArrayList<>();
		for ( String provider : manager.getProviders( false ) )
		{
			if ( LocationManager.PASSIVE_PROVIDER.equals( provider ) )
				continue;
			android.location.LocationListener forwarder = location -> listener.onLocationChanged( location );
			// Fixes arrive on the main looper whatever the calling thread; Play Services delivers
			// them on the caller's looper.
			manager.requestLocationUpdates( provider, request.getInterval(), 0, forwarder, Looper.getMainLooper() );
			forwarders.add( forwarder );
		}
		registrations.put( listener, forwarders );
	}

	public synchronized void removeLocationUpdates( GoogleApiClient client, LocationListener listener )
	{
		List<android.location.LocationListener> forwarders = registrations.remove( listener );
		if ( forwarders == null )
			return;
		LocationManager manager = manager( client.getContext() );
		for ( android.location.LocationListener forwarder : forwarders )
			manager.removeUpdates( forwarder );
	}
}
