/*
 * Builds the station search along a planned route. The request is a JSON POST to the route
 * endpoint. Its body carries the first leg's start location, the vendor, the fuel type, the take
 * count, every encoded polyline of the route and the route max distance from settings. The
 * distance text and the title also come from the first leg only, so the route must have at least
 * one leg.
 */
package unnamed;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.jallebex.richtigtanken.Application;
import com.jallebex.richtigtanken.R;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;

/**
 * The stations along a route (its first leg), at most the route max distance away from it.
 */
public class RouteSearch extends SearchSource
{
	private static final MediaType JSON_TYPE = MediaType.parse( "application/json; charset=utf-8" );
	private final Route route;

	public RouteSearch( Route route )
	{
		super( AppSettings.getRouteNumberStations(), AppSettings.getRouteAddStations() );
		this.route = route;
	}

	public Route getRouteSource()
	{
		return route;
	}

	@Override
	public SearchType getType()
	{
		return SearchType.ROUTE;
	}

	@Override
	public Request createRequest( String tag )
	{
		// Settings are read when the request is built, so a changed max distance applies to the
		// next request of this same search object.
		RouteRequestBody body = new RouteRequestBody( route.legs[0].startLocation, getVendor(), getFuelType(), takeCount,
				route.getEncodedPolylines(), AppSettings.getRouteMaxDistance() );
		return new Request.Builder()
				.url( STATIONS_URL + "route" )
				.post( RequestBody.create( JSON_TYPE, Application.gson.toJson( body ) ) )
				.tag( tag )
				.build();
	}

	/**
	 * The length of the route, as the directions answer writes it.
	 */
	@Override
	public String getDistanceText()
	{
		// This is the first leg's own display text, shown unchanged.
		return route.legs[0].distance.text;
	}

	@Override
	public int getIconResId()
	{
		return R.drawable.ic_drawer_route;
	}

	/**
	 * From where to where.
	 */
	@Override
	public ListenableFuture<String> getTitle()
	{
		return Futures.immediateFuture( StringResources.fmt( R.string.route_title, route.legs[0].startAddress, route.legs[0].endAddress ) );
	}
}
