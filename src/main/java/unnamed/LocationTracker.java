/*
 * Tracks two locations, the latest GPS fix and a manually chosen point, each with an address
 * future produced by reverse geocoding on one background thread. updateGpsLocation completes or
 * replaces latLngFuture, so callers that asked before the first fix get the position when it
 * arrives, and FirstGpsFixEvent is posted once. The manual location reaches the map through the
 * LocationSource from getLocationCallback, whose activate replays the current manual location at
 * once. A manual location with provider "EMPTY" marks a cleared choice.
 */
package unnamed;

import android.location.Address;
import android.location.Geocoder;
import android.location.Location;

import com.google.android.gms.maps.model.LatLng;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListeningExecutorService;
import com.google.common.util.concurrent.MoreExecutors;
import com.google.common.util.concurrent.SettableFuture;
import com.jallebex.richtigtanken.Application;
import com.jallebex.richtigtanken.R;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

public class LocationTracker {

    /**
     * A single thread, so geocoder calls run one at a time in submission order.
     */
    private final ListeningExecutorService executor = MoreExecutors.listeningDecorator(Executors.newSingleThreadExecutor());
    private final Geocoder geocoder = new Geocoder(Application.getInstance(Application.class));
    private Location manualLocation;
    private Location gpsLocation;
    /**
     * The address futures start as already-completed placeholder text, so getters never return
     * null.
     */
    private ListenableFuture<String> manualAddress = Futures.immediateFuture(StringResources.getString(R.string.not_defined));
    /**
     * Starts pending; getLatLngFuture hands it out before the first fix, and updateGpsLocation
     * sets it.
     */
    private ListenableFuture<LatLng> latLngFuture = SettableFuture.create();
    private ListenableFuture<String> gpsAddress = Futures.immediateFuture(StringResources.getString(R.string.searching_location));
    private LocationSource.OnLocationChangedListener callback;
    private final LocationSource locationCallback = new LocationSource() {
        @Override public void deactivate() {
            callback = null;
        }

        // Sends manualLocation right away; it stays null until setManualLocation has been called.
        @Override public void activate(OnLocationChangedListener callback) {
            LocationTracker.this.callback = callback;
            LocationTracker.this.callback.onLocationChanged(LocationTracker.this.manualLocation);
        }
    };

    /**
     * Joins the first match's address lines with newlines, so two lines give "line0\nline1". With
     * no match, or on an IOException, it falls back to latitude and longitude on two lines.
     */
    private ListenableFuture<String> reverseGeocode(final Location location) {
        return executor.submit(new Callable<String>() {
            public String getAddress() {
                try {
                    List<Address> list = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                    // At most one result was requested, so a size of 1 means a match.
                    if (list != null && list.size() == 1) {
                        Address address = list.get(0);
                        StringBuilder builder = new StringBuilder();
                        // getMaxAddressLineIndex is inclusive, hence <=.
                        for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                            if (builder.length() != 0) {
                                builder.append("\n");
                            }
                            builder.append(address.getAddressLine(i));
                        }
                        return builder.toString();
                    }
                } catch (IOException ignore) {
                }
                return location.getLatitude() + "\n" + location.getLongitude();
            }

            @Override public String call() {
                return getAddress();
            }
        });
    }

    /**
     * Returns null when no manual point is set or the choice was cleared.
     */
    public LatLng getLatLng() {
        if (manualLocation == null || manualLocation.getProvider().equals("EMPTY")) {
            return null;
        }
        return new LatLng(manualLocation.getLatitude(), manualLocation.getLongitude());
    }

    public synchronized void updateGpsLocation(Location location) {
        // True only for the first fix ever received.
        boolean fireEmpty = gpsLocation == null;
        gpsLocation = location;
        // After the first fix the settable future is done, so later fixes swap in a new completed
        // future instead of setting it again. Listeners attached earlier keep the first position.
        if (latLngFuture.isDone()) {
            latLngFuture = Futures.immediateFuture(new LatLng(gpsLocation.getLatitude(), gpsLocation.getLongitude()));
        } else {
            ((SettableFuture<LatLng>) latLngFuture).set(new LatLng(gpsLocation.getLatitude(), gpsLocation.getLongitude()));
        }
        gpsAddress = reverseGeocode(location);
        if (fireEmpty) {
            Application.post(new FirstGpsFixEvent());
        }
    }

    /**
     * A null latLng clears the choice: the location gets provider EMPTY and the address future
     * completes with null.
     */
    public void setManualLocation(LatLng latLng) {
        Location location = new Location(latLng == null ? "EMPTY" : "MANUAL");
        ListenableFuture<String> address;
        if (latLng != null) {
            location.setLatitude(latLng.latitude);
            location.setLongitude(latLng.longitude);
            address = reverseGeocode(location);
        } else {
            address = Futures.immediateFuture(null);
        }
        // The address is replaced before the location, and the active map listener, if any, is
        // told last.
        manualAddress = address;
        manualLocation = location;
        if (callback != null) {
            callback.onLocationChanged(location);
        }
    }

    public ListenableFuture<String> getManualAddress() {
        return manualAddress;
    }

    /**
     * Non-blocking; returns null until the first GPS fix.
     */
    public LatLng getLatLngNow() {
        ListenableFuture<LatLng> future = latLngFuture;
        if (future.isDone()) {
            return Futures.getUnchecked(future);
        }
        return null;
    }

    /**
     * Wrapped so that a caller cancelling its copy cannot cancel the shared future others wait on.
     */
    public ListenableFuture<LatLng> getLatLngFuture() {
        return Futures.nonCancellationPropagating(latLngFuture);
    }

    public ListenableFuture<String> getGpsAddress() {
        return gpsAddress;
    }

    public LocationSource getLocationCallback() {
        return locationCallback;
    }
}
