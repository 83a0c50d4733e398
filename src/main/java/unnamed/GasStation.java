/*
 * Holds one station's parsed data and is built from JSON by StationAdapter through the JsonAdapter
 * annotation. equals and hashCode depend on ouid alone. The price reads as NaN while the station
 * is closed, distances come from GeoUtils, and the price history is requested once and the same
 * future is reused.
 */
package unnamed;

import com.google.android.gms.maps.model.LatLng;
import com.google.common.base.Strings;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.gson.annotations.JsonAdapter;
import com.jallebex.richtigtanken.Application;

@JsonAdapter(StationAdapter.class)
public final class GasStation {

	private final String ouid;
	private final String name;
	private final LatLng coordinates;
	private final String vendor;
	private final double price;
	private final Calendars lastUpdate;
	private final boolean open;
	private final double closesIn;
	private final String street, address;
	private final OpeningHours[] openings;
	private final OpeningOverride[] overrides;
	private ListenableFuture<Price[]> cachedPriceHistory;

	/**
	 * Throws IllegalArgumentException when any required value is null; vendor, street and address
	 * may be null.
	 */
	public GasStation(String ouid, String name, LatLng coordinates, String vendor, Double price, Calendars lastUpdate, Boolean open, Double closesIn, String street, String address, OpeningHours[] openings, OpeningOverride[] overrides) {
		if (ouid == null || name == null || coordinates == null || price == null || lastUpdate == null || open == null || openings == null || overrides == null)
			throw new IllegalArgumentException();
		this.ouid = ouid;
		this.name = name;
		this.coordinates = coordinates;
		this.vendor = vendor;
		this.price = price;
		this.lastUpdate = lastUpdate;
		this.open = open;
		this.closesIn = closesIn;
		this.street = street;
		this.address = address;
		this.openings = openings;
		this.overrides = overrides;
	}

	public double distanceTo(LatLng location) {
		return GeoUtils.distanceBetween(location, coordinates);
	}

	public String getOuid() {
		return ouid;
	}

	public String getName() {
		return name;
	}

	public LatLng getCoordinates() {
		return coordinates;
	}

	public String getVendor() {
		return vendor;
	}

	public double getPrice() {
		// Closed stations report NaN, e.g. open=false with price 1.5 yields NaN, so callers must
		// check with Double.isNaN.
		return open ? price : Double.NaN;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;
		GasStation that = (GasStation) o;
		// Two stations with the same ouid are equal even if their price or opening data differ.
		return ouid.equals(that.ouid);
	}

	@Override
	public int hashCode() {
		return ouid.hashCode();
	}

	public Calendars getLastUpdate() {
		return lastUpdate;
	}

	public boolean isOpen() {
		return open;
	}

	public double getClosesIn() {
		return closesIn;
	}

	public String getStreet() {
		return street;
	}

	public String getAddress() {
		return address;
	}

	public OpeningHours[] getOpenings() {
		return openings;
	}

	public OpeningOverride[] getOverrides() {
		return overrides;
	}

	public String getDisplayName() {
		// Falls back to the name when the vendor is null or empty.
		return Strings.isNullOrEmpty(vendor) ? name : vendor;
	}

	/**
	 * Returns NaN when there is no LocationTracker instance or no current location.
	 */
	public double distanceToUser() {
		LocationTracker tracker = Application.getInstance(LocationTracker.class);
		if (tracker == null)
			return Double.NaN;
		LatLng location = tracker.getLatLngNow();
		if (location == null)
			return Double.NaN;
		return GeoUtils.distanceBetween(location, coordinates);
	}

	public ListenableFuture<Price[]> getPriceHistory() {
		// The first call starts the request; later calls return that same future, even a failed
		// one.
		if (cachedPriceHistory == null)
			cachedPriceHistory = PriceHistoryApi.getPriceHistory(this);
		return cachedPriceHistory;
	}

}
