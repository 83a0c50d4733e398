package unnamed;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.JsonAdapter;

/**
 * The body of a route search, written by RouteRequestTypeAdapter. A null vendor means all vendors.
 */
@JsonAdapter(RouteRequestTypeAdapter.class)
public final class RouteRequestBody
{
	/**
	 * Must not be null: the adapter reads its latitude and longitude directly.
	 */
	private final LatLng coordinates;
	private final String vendorName;
	private final String fuelTypeName;
	private final int takeCount;
	/**
	 * Must not be null: the adapter iterates it, and an empty array is written as [].
	 */
	private final String[] wayPoints;
	private final int maxDistance;

	public RouteRequestBody( LatLng coordinates, String vendorName, String fuelTypeName, int takeCount, String[] wayPoints, int maxDistance )
	{
		this.coordinates = coordinates;
		this.vendorName = vendorName;
		this.fuelTypeName = fuelTypeName;
		this.takeCount = takeCount;
		this.wayPoints = wayPoints;
		this.maxDistance = maxDistance;
	}

	public LatLng getCoordinates()
	{
		return coordinates;
	}

	public String getVendorName()
	{
		return vendorName;
	}

	public String getFuelTypeName()
	{
		return fuelTypeName;
	}

	public int getTakeCount()
	{
		return takeCount;
	}

	/**
	 * One encoded polyline per route step, in step order.
	 */
	public String[] getWayPoints()
	{
		return wayPoints;
	}

	/**
	 * Metres from the route.
	 */
	public int getMaxDistance()
	{
		return maxDistance;
	}
}
