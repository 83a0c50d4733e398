package unnamed;

import com.google.android.gms.maps.model.LatLng;
import com.google.common.eventbus.Subscribe;
import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.jallebex.richtigtanken.Application;
import com.jallebex.richtigtanken.R;
import com.squareup.okhttp.Request;

/**
 * One search mode (nearest, window or route). RouteServiceManager keeps a single one active:
 * while registered it sends its request through StationService.loadStations on every change of
 * fuel type, vendor or station count, and whenever it is reloaded.
 */
public abstract class SearchSource
{
	public enum SearchType
	{
		NEAREST,
		ROUTE,
		WINDOW
	}

	protected static final String STATIONS_URL = "https://api.fuel-prices.example/api/v1/stations/";

	/**
	 * Stations asked for; each MoreStationsEvent adds addCount.
	 */
	protected int takeCount;
	/**
	 * Fixed for the search's lifetime, like the starting takeCount from the settings.
	 */
	private final int addCount;

	protected SearchSource( int takeCount, int addCount )
	{
		this.takeCount = takeCount;
		this.addCount = addCount;
	}

	public abstract SearchType getType();

	/**
	 * The station search request; all searches share the tag, so a new one replaces the running
	 * one.
	 */
	public abstract Request createRequest( String tag );

	/**
	 * The badge of the mode's drawer item, or null for none.
	 */
	public abstract String getDistanceText();

	public abstract int getIconResId();

	/**
	 * What is searched: the place, the window or the route.
	 */
	public abstract ListenableFuture<String> getTitle();

	public void register()
	{
		// Registered before reload, so a LoadingStateEvent posted meanwhile already reaches this
		// source.
		Application.register( this );
		reload();
		// The info lines show the new mode's status and title.
		Application.post( new SearchRadius( 1 + 2 ) );
	}

	public void unregister()
	{
		// A running request is not cancelled here; the next search's request replaces it through
		// the shared tag.
		Application.unregister( this );
	}

	/**
	 * Loads the stations again; an incomplete search keeps the current list.
	 */
	public void reload()
	{
		if (!isIncomplete())
			Application.getInstance( StationService.class ).loadStations( this );
	}

	/**
	 * True while the search lacks what its request needs, such as a fuel type.
	 */
	public boolean isIncomplete()
	{
		// Subclasses widen this with ||, as NearestSearch does for a missing place.
		return getFuelType() == null;
	}

	public String getStatusText()
	{
		// Checked before isIncomplete(), since an incomplete search is otherwise reported as still
		// searching for a location.
		if (getFuelType() == null)
			return StringResources.getString( R.string.missing_fuel_type );
		if (isIncomplete())
			return StringResources.getString( R.string.searching_location );
		StationService stationService = Application.getInstance( StationService.class );
		if (stationService.isLoading())
			return StringResources.getString( R.string.loading_stations );
		// Uses the plural resource for the number of stations the service now holds.
		return StringResources.getPlural( R.plurals.stations, stationService.getStations().length );
	}

	protected static String getFuelType()
	{
		return Application.getInstance( FuelTypeSelector.class ).getFuelType();
	}

	protected static String getVendor()
	{
		return Application.getInstance( VendorSelector.class ).getVendorOrNull();
	}

	/**
	 * "?vendor=..." when a vendor is chosen, else empty.
	 */
	protected static String getVendorQuery()
	{
		String vendor = getVendor();
		// URL-encoded because the vendor becomes part of the query string.
		return vendor == null ? "" : "?vendor=" + DpUtils.urlEncode( vendor );
	}

	@Subscribe
	public void onMoreStations( MoreStationsEvent event )
	{
		// Grows with every event, without an upper bound; the larger count goes out with the
		// reload.
		takeCount += addCount;
		reload();
	}

	@Subscribe
	public void onFuelTypeChanged( FuelTypeChangedEvent event )
	{
		reload();
	}

	@Subscribe
	public void onVendorChanged( VendorChangedEvent event )
	{
		reload();
	}

	@Subscribe
	public void onLoadingStateChanged( LoadingStateEvent event )
	{
		// Posted, so line 1 is refreshed after the service has taken the new stations.
		AddressResolver.MAIN_THREAD_EXECUTOR.execute( () -> Application.post( new SearchRadius( 1 ) ) );
	}

	/**
	 * A picked place or the my-location button: once the place is resolved, a nearest search
	 * around it takes over.
	 */
	@Subscribe
	public void onLocationSearch( LocationSearchEvent event )
	{
		ListenableFuture<LatLng> position = AddressResolver.withProgressDialog( event.getLocation().getPosition(),
				event.getLocation().getDescription(), event.getContext() );
		Futures.addCallback( position, new FutureCallback<LatLng>()
		{
			@Override
			public void onSuccess( LatLng latLng )
			{
				// A new source each time, so its station count starts again from the
				// nearest-search setting.
				Application.getInstance( RouteServiceManager.class ).setRouteService( new NearestSearch( latLng ) );
			}

			@Override
			public void onFailure( Throwable throwable )
			{
				// Canceled or not found: the current search stays.
			}
		}, AddressResolver.MAIN_THREAD_EXECUTOR );
	}
}
