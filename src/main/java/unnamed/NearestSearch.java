package unnamed;

import com.google.android.gms.maps.model.LatLng;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.jallebex.richtigtanken.Application;
import com.jallebex.richtigtanken.R;
import com.squareup.okhttp.Request;

import java.util.Locale;

/**
 * The stations nearest to a place. The place becomes the tracker's manual location, from which
 * the distances are measured; without a place nothing is searched yet.
 */
public class NearestSearch extends SearchSource
{
	private final LatLng location;

	public NearestSearch()
	{
		// Without a place the search is incomplete, so no request is sent.
		this( null );
	}

	public NearestSearch( LatLng location )
	{
		super( AppSettings.getNearestNumberStations(), AppSettings.getNearestAddStations() );
		this.location = location;
	}

	/**
	 * Null while the place is unknown.
	 */
	public LatLng getLocation()
	{
		return location;
	}

	@Override
	public SearchType getType()
	{
		return SearchType.NEAREST;
	}

	@Override
	public void register()
	{
		// Set before super.register(), so its first reload already measures distances from this
		// place.
		if (location != null)
			Application.getInstance( LocationTracker.class ).setManualLocation( location );
		super.register();
	}

	@Override
	public boolean isIncomplete()
	{
		return location == null || super.isIncomplete();
	}

	@Override
	public Request createRequest( String tag )
	{
		// Only reached for a complete search, so location is not null here. %%20 writes an encoded
		// space between latitude and longitude. Locale.ENGLISH keeps the decimal point, e.g.
		// nearest/52.520000%2013.405000/<fuel type>/10.
		String url = String.format( Locale.ENGLISH, STATIONS_URL + "nearest/%f%%20%f/%s/%d",
				location.latitude, location.longitude, getFuelType(), takeCount ) + getVendorQuery();
		return new Request.Builder().url( url ).tag( tag ).build();
	}

	/**
	 * The radius that holds the found stations, in km.
	 */
	@Override
	public String getDistanceText()
	{
		double radius = Application.getInstance( StationService.class ).getMaxDistance();
		// The distance is in metres, e.g. 2500 shows as 2.5 km. Zero or less gives no badge.
		return radius > 0 ? StringResources.fmt( R.string.distance_km, radius / 1000 ) : null;
	}

	@Override
	public int getIconResId()
	{
		return R.drawable.ic_drawer_nearest;
	}

	/**
	 * The address of the place.
	 */
	@Override
	public ListenableFuture<String> getTitle()
	{
		if (location == null)
			return Futures.immediateFuture( StringResources.getString( R.string.searching_location ) );
		return Application.getInstance( LocationTracker.class ).getManualAddress();
	}
}
