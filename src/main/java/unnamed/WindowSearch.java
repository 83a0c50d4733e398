package unnamed;

import com.google.android.gms.maps.model.LatLng;
import com.google.common.eventbus.Subscribe;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.jallebex.richtigtanken.R;
import com.squareup.okhttp.Request;

import java.util.Locale;

/**
 * The stations inside a rectangle given by two opposite corners in either order. The rectangle
 * follows the visible map region.
 */
public class WindowSearch extends SearchSource
{
	/**
	 * Not final, because onVisibleRegion replaces both corners.
	 */
	private LatLng corner1;
	private LatLng corner2;

	public WindowSearch( LatLng corner1, LatLng corner2 )
	{
		// The settings are read once, when the search is built.
		super( AppSettings.getWindowNumberStations(), AppSettings.getWindowAddStations() );
		this.corner1 = corner1;
		this.corner2 = corner2;
	}

	@Override
	public SearchType getType()
	{
		return SearchType.WINDOW;
	}

	@Override
	public Request createRequest( String tag )
	{
		// %% gives a literal %, so %%20 puts an encoded space between latitude and longitude.
		// Locale.ENGLISH keeps a decimal point rather than a comma.
		String url = String.format( Locale.ENGLISH, STATIONS_URL + "window/%f%%20%f/%f%%20%f/%s/%d",
				corner1.latitude, corner1.longitude, corner2.latitude, corner2.longitude, getFuelType(), takeCount ) + getVendorQuery();
		return new Request.Builder().url( url ).tag( tag ).build();
	}

	/**
	 * The diagonal of the rectangle, in km.
	 */
	@Override
	public String getDistanceText()
	{
		// Metres divided by 1000, e.g. a diagonal of 3,500 m shows as 3.5 km.
		return StringResources.fmt( R.string.distance_km, GeoUtils.distanceBetween( corner1, corner2 ) / 1000 );
	}

	@Override
	public int getIconResId()
	{
		return R.drawable.ic_drawer_window;
	}

	@Override
	public ListenableFuture<String> getTitle()
	{
		return Futures.immediateFuture( StringResources.getString( R.string.search_title_window ) );
	}

	/**
	 * The map came to rest: search the region now visible.
	 */
	@Subscribe
	public void onVisibleRegion( LatLngSpan span )
	{
		// Both corners are replaced before reload, so the new request uses the new rectangle.
		corner1 = span.getStart();
		corner2 = span.getEnd();
		reload();
	}
}
