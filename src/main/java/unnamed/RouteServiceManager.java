/*
 * Holds the one active SearchSource and swaps it by unregistering the old source, registering the
 * new one and posting a RouteServiceChangedEvent. At construction it starts either with a fixed
 * WindowSearch or with a NearestSearch around the current position. Only in the second case does
 * it join the event bus, so its two @Subscribe handlers run only then. Those handlers reload the
 * current source on LocationRequested and, on an ActivityHolder event, resolve the device position
 * and replace the source with a NearestSearch there.
 */
package unnamed;

import com.google.android.gms.maps.model.LatLng;
import com.google.common.eventbus.Subscribe;
import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.jallebex.richtigtanken.Application;
import com.jallebex.richtigtanken.search.locations.ILocation;
import com.jallebex.richtigtanken.search.locations.MyLocation;

public final class RouteServiceManager {

    private SearchSource routeService;

    public RouteServiceManager() {

        if (AppSettings.isStartInWindow()) {
            // The window is given by two fixed corner coordinates.
            setRouteService(new WindowSearch(new LatLng(55.333434, 5.049508),
                                             new LatLng(47.120132, 16.321481)));
        } else {
            setRouteService(new NearestSearch(Application.getInstance(LocationTracker.class).getLatLngNow()));
            Application.register(this);
        }
    }

    public synchronized SearchSource getRouteService() {
        return routeService;
    }

    /**
     * Synchronized together with getRouteService. A null source only unregisters the old one and
     * posts no event.
     */
    public synchronized void setRouteService(SearchSource routeService) {
        if(this.routeService != null) this.routeService.unregister();
        this.routeService = routeService;
        if(this.routeService != null) {
            this.routeService.register();
            Application.post(new RouteServiceChangedEvent(this.routeService));
        }
    }

    @Subscribe
    public void on(LocationRequested event) {
        // Asks the current source to refresh itself; does nothing before a source is set.
        if (routeService != null) routeService.reload();
    }

    @Subscribe
    public void on(ActivityHolder activityHolder) {

        ILocation location = new MyLocation();
        ListenableFuture<LatLng> taskLatLng;
        FutureCallback<LatLng> callback;

        // With the no-location-message setting, the position is awaited without a dialog;
        // otherwise AddressResolver shows a progress dialog on the holder's activity. Both paths
        // install a NearestSearch on success and ignore failures.
        if(AppSettings.isNoLocationMessage()) {
            taskLatLng = location.getPosition();
            callback = new FutureCallback<LatLng>() {
                @Override
                public void onSuccess(LatLng latLng) {
                    Application.getInstance(RouteServiceManager.class).setRouteService(new NearestSearch(latLng));
                }

                @Override
                public void onFailure(Throwable throwable) {

                }
            };
        }
        else {
            taskLatLng = AddressResolver.withProgressDialog(location.getPosition(), location.getDescription(), activityHolder.getActivity());
            callback = new FutureCallback<LatLng>() {
                @Override
                public void onSuccess(LatLng latLng) {
                    Application.getInstance(RouteServiceManager.class).setRouteService(new NearestSearch(latLng));
                }

                @Override
                public void onFailure(Throwable throwable) {

                }
            };
        }

        Futures.addCallback(taskLatLng, callback);
    }
}
