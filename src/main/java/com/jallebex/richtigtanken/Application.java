/*
 * Process-wide Application that doubles as a service locator and event hub. A static
 * class-to-instance map holds this Application and an AppLifecycleTracker from construction, and
 * getInstance fills in the remaining services through initServices on its first miss. Static post,
 * register and unregister forward to one shared Guava EventBus. The shared Gson maps
 * UpperCamelCase field names, reads LatLng from lat/lng members, and decodes LatLng arrays from
 * encoded polyline strings.
 */
package com.jallebex.richtigtanken;

import com.google.android.gms.maps.model.LatLng;

import java.lang.reflect.Type;
import java.util.ArrayList;

import unnamed.Diagnostics;
import com.google.common.eventbus.EventBus;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.common.collect.ClassToInstanceMap;
import com.google.common.collect.MutableClassToInstanceMap;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import unnamed.AppLifecycleTracker;
import unnamed.PriceAlertService;
import unnamed.ConnectivityMonitor;
import unnamed.RequestManager;
import unnamed.FavoritesService;
import unnamed.FuelTypeSelector;
import unnamed.LocationTracker;
import unnamed.StationCache;
import unnamed.StationService;
import unnamed.PriceStatsService;
import unnamed.VendorSelector;
import unnamed.RouteServiceManager;

public final class Application extends android.app.Application
{
	private static final ClassToInstanceMap<Object> instances = MutableClassToInstanceMap.create();
	private static final EventBus eventBus = new EventBus();

	public static final Gson gson = new GsonBuilder()
		.setFieldNamingPolicy( FieldNamingPolicy.UPPER_CAMEL_CASE )
		.registerTypeAdapter(LatLng.class, new JsonDeserializer<LatLng>() {
			@Override
			public LatLng deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
			{
				JsonObject obj = json.getAsJsonObject();
				// Reads the lower-case "lat" and "lng" members by name, since the naming policy
				// only renames mapped fields; a missing member makes get return null and the call
				// fail.
				return new LatLng( obj.get( "lat" ).getAsDouble(), obj.get( "lng" ).getAsDouble() );
			}
		} )
		.registerTypeAdapter(LatLng[].class, new JsonDeserializer<LatLng[]>() {
			@Override
			public LatLng[] deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
			{
				// Decodes the encoded polyline format: each point is a pair of signed deltas from
				// the previous point in units of 1e-5 degrees; for example, the string "??" gives
				// a single point at 0,0.
				String encoded = json.getAsString();
				ArrayList<LatLng> poly = new ArrayList<>();
				int index = 0, len = encoded.length();
				int lat = 0, lng = 0;

				while (index < len)
				{
					int b, shift = 0, result = 0;
					do
					{
						// Each char minus 63 is a 6-bit chunk: the low 5 bits carry payload, least
						// significant chunk first, and bit 0x20 says another chunk follows.
						b = encoded.charAt( index++ ) - 63;
						result |= (b & 0x1f) << shift;
						shift += 5;
					}
					while (b >= 0x20);
					// Undoes the sign folding: a set lowest bit marks a negative value stored
					// inverted, so result 3 gives ~1 = -2 and result 2 gives 1.
					int dlat = ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));
					// The running totals persist across points because each pair is relative to
					// the previous point.
					lat += dlat;

					shift = 0;
					result = 0;
					do
					{
						// A string that ends inside a pair makes charAt throw
						// StringIndexOutOfBoundsException.
						b = encoded.charAt( index++ ) - 63;
						result |= (b & 0x1f) << shift;
						shift += 5;
					}
					while (b >= 0x20);
					int dlng = ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));
					lng += dlng;

					// The totals are 1e-5 degree units, so 3850000 becomes 38.5.
					LatLng ll = new LatLng( lat / 100000d, lng / 100000d );
					poly.add( ll );
				}

				return poly.toArray( new LatLng[poly.size()] );
			}
		} )
		.create();

	{
		// Runs when the platform constructs the Application, leaving exactly two entries;
		// initServices treats a size of two as not yet initialised.
		instances.put( Application.class, this );
		instances.put( AppLifecycleTracker.class, new AppLifecycleTracker() );
	}

	/**
	 * On a miss it runs initServices and looks again, so a class that is still not registered
	 * yields null.
	 */
	public static <T> T getInstance( Class<T> clazz )
	{
		Object object = instances.getInstance( clazz );
		if (object == null)
		{
			initServices();
			object = instances.getInstance( clazz );
		}
		return (T) object;
	}

	public static synchronized void initServices()
	{
		// More than the two construction entries means services already exist, so repeat calls
		// return at once; synchronized stops two concurrent first misses from building them twice.
		if (instances.size() > 2)
			return;

		// Application is already in the map, so this lookup cannot miss and recurse back into
		// initServices.
		Application app = getInstance( Application.class );
		Diagnostics.init( app );
		PriceAlertService.register( app );

		// Once the first entry is added the size exceeds two, so a service constructor that asks
		// getInstance for a later service re-enters, returns early and receives null.
		instances.put( RequestManager.class, new RequestManager() );
		instances.put( ConnectivityMonitor.class, new ConnectivityMonitor() );
		instances.put( FuelTypeSelector.class, new FuelTypeSelector() );
		instances.put( VendorSelector.class, new VendorSelector() );
		instances.put( PriceStatsService.class, new PriceStatsService() );
		instances.put( StationService.class, new StationService() );
		instances.put( FavoritesService.class, new FavoritesService() );
		instances.put( LocationTracker.class, new LocationTracker() );
		instances.put( RouteServiceManager.class, new RouteServiceManager() );
		instances.put( StationCache.class, new StationCache() );
	}

	public static void post( Object event )
	{
		eventBus.post( event );
	}

	public static void unregister( Object object )
	{
		eventBus.unregister( object );
	}

	public static void register( Object object )
	{
		eventBus.register( object );
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
	}
}
