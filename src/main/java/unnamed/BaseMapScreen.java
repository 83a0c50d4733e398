/*
 * Shows fuel stations on a map for whichever search the RouteServiceManager currently holds: a
 * nearest search draws the stations plus a radius circle, a route search draws them plus a
 * polyline, and a window search draws only the stations. refreshFromState does the drawing. It
 * runs when the map reports it has loaded, and again each time the station adapter's data set
 * changes, through an observer that is registered in onAttach and removed in onDetach. Long
 * presses, the my-location button and the options menu are turned into events posted on the
 * application bus. Subscriber methods here handle some of those events by opening
 * LocationRouteActivity with request code 1, and onActivityResult turns the chosen place into a
 * new nearest search. initMap and updateAdView run both when the view is created and on resume,
 * because the map may not be available the first time.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.common.eventbus.Subscribe;
import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.jallebex.richtigtanken.Application;
import com.jallebex.richtigtanken.R;
import com.jallebex.richtigtanken.search.LocationFragment;
import com.jallebex.richtigtanken.search.LocationRouteActivity;
import com.jallebex.richtigtanken.search.locations.ILocation;
import com.jallebex.richtigtanken.search.locations.MapLocation;
import com.jallebex.richtigtanken.search.locations.MyLocation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BaseMapScreen extends BaseMapFragment {

    private GoogleMapWrapper mapWrapper;

    private StationMapController clusterRenderer;

    private AdView adView;

    private final MapListener mapListener = new MapListener();

    private MapCircle radiusCircle;

    private MapPolyline routePolyline;

    private final DataObserver dataObserver = new DataObserver();

    /**
     * Turns on this fragment's options menu so onCreateOptionsMenu is called, and stores a
     * starting camera position in the arguments under the "MapOptions" key.
     */
    public BaseMapScreen() {
        setHasOptionsMenu(true);
        Bundle args = new Bundle();
        args.putParcelable("MapOptions", new GoogleMapOptions().camera(CameraPosition.fromLatLngZoom(new LatLng(51.165691, 10.451526), 5.5f)));
        setArguments(args);
    }

    /**
     * A single instance serves as the map's long-press, map-loaded and my-location-button
     * listener; initMap registers it on the wrapper.
     */
    class MapListener implements GoogleMapWrapper.MapLongClickListener, GoogleMapWrapper.MapLoadedListener,
            GoogleMapWrapper.MyLocationButtonListener {

        @Override
        public void onMapLoaded() {
            // The first draw waits for this callback; later redraws come from DataObserver.
            refreshFromState();
        }

        @Override
        public void onMapLongPress(final LatLng latLng) {
            // The dialog index is matched by position in the switch below: 0 starts a nearest
            // search at the pressed point, 1 opens the route picker with the point as destination,
            // and 2 starts a window search. The order of the string array must stay in step with
            // those cases.
            String[] items = StringResources.getStringArray(R.array.action_search_items);
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setItems(items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Object event;
                    switch (which) {
                        case 0:
                            // The route service is replaced with a fresh NearestSearch before the
                            // event is posted, so a refresh triggered in between already sees
                            // nearest mode.
                            Application.getInstance(RouteServiceManager.class).setRouteService(new NearestSearch());
                            event = new LocationSearchEvent(new MapLocation(latLng), getActivity());
                            break;
                        case 1:
                            // Nothing is posted for this choice; the picked route comes back later
                            // through onActivityResult under request code 1.
                            startActivityForResult(new Intent(getActivity(), LocationRouteActivity.class)
                                    .putExtra("destination", latLng)
                                    .addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION), 1);
                            return;
                        case 2:
                            event = new WindowSearchEvent();
                            break;
                        default:
                            return;
                    }
                    Application.post(event);
                }
            });
            builder.create().show();
        }

        @Override
        public boolean onMyLocationButtonClick() {
            Application.post(new LocationSearchEvent(new MyLocation(), getActivity()));
            // Returns true to report the click as handled by the posted search.
            return true;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initMap must run first, because updateAdView returns early while mapWrapper is null.
        initMap();
        updateAdView();
        if (savedInstanceState != null) {
            Location location = savedInstanceState.getParcelable("location");
            CameraPosition camera = savedInstanceState.getParcelable("camera");
            // The restore runs only when both values were saved. onSaveInstanceState can store a
            // null location, and in that case the camera is not restored either.
            if (location != null && camera != null) {
                mapWrapper.moveCamera(CameraUpdates.newCameraPosition(camera));
                Application.getInstance(LocationTracker.class).setManualLocation(
                        new LatLng(location.getLatitude(), location.getLongitude()));
            }
        }
    }

    /**
     * Redraws only once the map exists; the adapter can report changes before initMap has set
     * mapWrapper and clusterRenderer.
     */
    private class DataObserver extends DataSetObserver {
        @Override
        public void onChanged() {
            if (mapWrapper != null) {
                refreshFromState();
            }
        }
    }

    /**
     * Returns without drawing if the search has no location yet. Otherwise it fits the camera to
     * all stations with 40 dp padding and sets the circle radius to the farthest station's
     * distance from the search point. For example, stations at distances 1200 and 3400 give a
     * circle of radius 3400.
     */
    private void showNearest(final NearestSearch nearestService) {
        LatLng position = nearestService.getLocation();
        if (position == null) {
            return;
        }

        List<GasStation> gasStations = new ArrayList<>(Arrays.asList(Application.getInstance(StationService.class).getStations()));
        double maxDistance = 0;
        LatLngBounds.Builder bBuilder = LatLngBounds.builder();
        // LatLngBounds.Builder.build throws when no point was included, so the camera is only
        // moved when there are stations. With none, maxDistance stays 0 and the circle is removed.
        if (gasStations.size() > 0) {
            for (GasStation gasStation : gasStations) {
                maxDistance = Math.max(maxDistance, gasStation.distanceTo(position));
                bBuilder.include(gasStation.getCoordinates());
            }
            mapWrapper.animateCamera(CameraUpdates.newLatLngBounds(bBuilder.build(), (int) DpUtils.dpToPx(40, getActivity())));
        }
        clusterRenderer.setStationsNear(gasStations, position, maxDistance);
        if (maxDistance == 0) {
            clearCircle();
        } else if (radiusCircle == null) {
            radiusCircle = mapWrapper.addCircle(new CircleOptions()
                            .center(new LatLng(0, 0)).strokeColor(0xFF779000)
                            .strokeWidth(DpUtils.dpToPx(1, getActivity())).fillColor(0x11779000)
                            .radius(maxDistance).center(position)
            );
        } else {
            radiusCircle.setRadius(maxDistance);
            radiusCircle.setCenter(position);
        }
        // Nearest mode shows no route, so any polyline left from a route search is removed.
        clearRoute();
    }

    /**
     * The camera bounds take in both the stations and every route point, so the whole route stays
     * visible even where it has no stations nearby.
     */
    private void showRoute(final RouteSearch routeService) {
        List<LatLng> points = routeService.getRouteSource().getPoints();
        List<GasStation> gasStations = new ArrayList<>(Arrays.asList(Application.getInstance(StationService.class).getStations()));
        LatLngBounds.Builder bBuilder = LatLngBounds.builder();
        for (GasStation gasStation : gasStations) {
            bBuilder.include(gasStation.getCoordinates());
        }
        for (LatLng point : points) {
            bBuilder.include(point);
        }
        clusterRenderer.setStations(gasStations);
        mapWrapper.animateCamera(CameraUpdates.newLatLngBounds(bBuilder.build(), (int) DpUtils.dpToPx(40, getActivity())));

        // The polyline is created on the first route draw and afterwards only has its points
        // replaced. clearCircle then drops any leftover circle from nearest mode.
        if (routePolyline == null) {
            routePolyline = mapWrapper.addPolyline(new PolylineOptions()
                    .color(Color.BLUE)
                    .width(DpUtils.dpToPx(4, getActivity()))
                    .addAll(points)
            );
        } else {
            routePolyline.setPoints(points);
        }
        clearCircle();
    }


    /**
     * Safe to call repeatedly: it only wires listeners once, and leaves the map unset if getMap()
     * returns null, so onResume retries.
     */
    private void initMap() {
        if (mapWrapper == null) {
            mapWrapper = getMap();
            if (mapWrapper != null) {
                mapWrapper.setLocationSource(Application.getInstance(LocationTracker.class).getLocationCallback());
                mapWrapper.setMyLocationEnabled(true);
                mapWrapper.setMyLocationButtonListener(mapListener);
                mapWrapper.setMapLoadedListener(mapListener);
                mapWrapper.setMapLongClickListener(mapListener);
                clusterRenderer = new StationMapController(getActivity(), mapWrapper);
            }
        }
    }

    /**
     * Adds a bottom-centred banner sized from AdSize.BANNER in dp times the screen density, and
     * pads the map by the banner height so map controls are not hidden. For example, a 50 dp
     * banner at density 2.0 gives 100 px of padding.
     */
    private void updateAdView() {
        if (mapWrapper == null) {
            return;
        }
        ViewGroup parent = (ViewGroup) getView();
        if (parent == null) {
            return;
        }
        try {
            if (AppSettings.isShowAds()) {
                if (adView == null) {
                    float scale = StringResources.getDensity();
                    int adUnitHeight = Math.round(AdSize.BANNER.getHeight() * scale);
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                            Math.round(AdSize.BANNER.getWidth() * scale),
                            adUnitHeight,
                            Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL
                    );

                    adView = new AdView(getActivity());
                    adView.setAdSize(AdSize.BANNER);
                    adView.setAdUnitId(StringResources.getString(R.string.ad_unit_id));
                    adView.setLayoutParams(params);
                    adView.loadAd(new AdRequest.Builder().build());
                    parent.addView(adView);
                    mapWrapper.setPadding(0, 0, 0, adUnitHeight);
                }
                // A banner created for an earlier view hierarchy is moved out of its old parent
                // into the current root view. A banner created just above already has this parent,
                // so nothing happens in that case.
                ViewGroup adParent = (ViewGroup) adView.getParent();
                if (parent != adParent) {
                    if (adParent != null) {
                        adParent.removeView(adView);
                    }
                    parent.addView(adView);
                }
            } else if (adView != null) {
                parent.removeView(adView);
                adView = null;
                mapWrapper.setPadding(0, 0, 0, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
            adView = null;
        }
    }

    /**
     * Picks the drawing method from the search type. Each cast relies on getType matching the
     * concrete SearchSource class.
     */
    private synchronized void refreshFromState() {
        SearchSource routeService = Application.getInstance(RouteServiceManager.class).getRouteService();
        switch (routeService.getType()) {
            case NEAREST:
                showNearest((NearestSearch) routeService);
                break;
            case ROUTE:
                showRoute((RouteSearch) routeService);
                break;
            case WINDOW:
                showWindow();
                break;
        }
    }

    /**
     * Window mode only updates the station markers and clears both the circle and the route.
     */
    private void showWindow() {
        ArrayList<GasStation> gasStations = new ArrayList<>(Arrays.asList(Application.getInstance(StationService.class).getStations()));
        clusterRenderer.updateStations(gasStations);
        clearCircle();
        clearRoute();
    }

    private void clearRoute() {
        if (routePolyline != null) {
            routePolyline.remove();
            routePolyline = null;
        }
    }

    private void clearCircle() {
        if (radiusCircle != null) {
            radiusCircle.remove();
            radiusCircle = null;
        }
    }


    /**
     * All three ways of opening LocationRouteActivity use request code 1, so they share this
     * handler. The chosen location is taken from LocationFragment, resolved to a position behind a
     * progress dialog, and on success set as a new nearest search on the main-thread executor.
     * Failures leave the current search unchanged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1:
                    final ILocation location = LocationFragment.takePendingLocation();
                    if (location != null) {
                        ListenableFuture<LatLng> position = AddressResolver.withProgressDialog(
                                location.getPosition(), location.getDescription(), getActivity());

                        Futures.addCallback(position, new FutureCallback<LatLng>() {
                            @Override
                            public void onSuccess(LatLng result) {
                                Application.getInstance(RouteServiceManager.class).setRouteService(new NearestSearch(result));
                            }

                            @Override
                            public void onFailure(Throwable exception) {
                                // Do nothing
                            }
                        }, AddressResolver.MAIN_THREAD_EXECUTOR);
                    }
                    break;
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Registers for the @Subscribe methods below and for station data changes. onDetach undoes
        // both in the reverse order.
        Application.register(this);
        Application.getInstance(StationService.class).getAdapter().registerDataSetObserver(dataObserver);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.map, menu);
        MenuIconTinter.tint(getActivity(), menu.findItem(R.id.action_more_stations), R.color.toolbarIcons);
        MenuIconTinter.tint(getActivity(), menu.findItem(R.id.action_search), R.color.toolbarIcons);

        Activity activity = getActivity();
        if (activity != null) {
            // The hosting activity must implement ActionBarHost; any other activity makes this
            // cast throw.
            ActionBarAccess actionBarAccess = ((ActionBarHost) activity).getActionBarAccess();
            if (actionBarAccess != null) {
                actionBarAccess.setTitle(R.string.title_map);
                actionBarAccess.setSubtitle(R.string.subtitle);
            }
        }
    }

    @Override
    public void onDestroy() {
        // Releases the banner and detaches the tracker's location source from the map before the
        // fragment is destroyed.
        if (adView != null) {
            adView.destroy();
        }
        if (mapWrapper != null) {
            mapWrapper.setLocationSource(null);
        }
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        Application.getInstance(StationService.class).getAdapter().unregisterDataSetObserver(dataObserver);
        Application.unregister(this);
        super.onDetach();
    }

    @Subscribe
    public void onMapGoToMyLocationAction(ManualLocationEvent event) {
        // Ignored until the map exists. Otherwise it resolves the current device position behind a
        // progress dialog and animates the camera there on success.
        if (mapWrapper != null) {
            final ILocation location = new MyLocation();
            Futures.addCallback(AddressResolver.withProgressDialog(location.getPosition(),
                    location.getDescription(), getActivity()), new FutureCallback<LatLng>() {
                @Override
                public void onSuccess(LatLng result) {
                    mapWrapper.animateCamera(CameraUpdates.newLatLng(result));
                }

                @Override
                public void onFailure(Throwable exception) {
                    // Do nothing
                }
            });
        }
    }

    @Subscribe
    public void onMapStartNearestSearchAction(NearestSearchEvent event) {
        startActivityForResult(new Intent(getActivity(), LocationRouteActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION), 1);
    }

    @Subscribe
    public void onMapStartRouteSearchAction(RouteSearchEvent event) {
        startActivityForResult(new Intent(getActivity(), LocationRouteActivity.class)
                .putExtra("route", true)
                .addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION), 1);
    }

    /**
     * Starts a window search over exactly the map area currently visible, given by its north-east
     * and south-west corners.
     */
    @Subscribe
    public void onMapStartWindowSearchAction(WindowSearchEvent event) {
        LatLngBounds visibleBounds =
                mapWrapper.getProjection().getVisibleRegion().latLngBounds;
        Application.getInstance(RouteServiceManager.class).setRouteService(new WindowSearch(
                visibleBounds.northeast, visibleBounds.southwest
        ));
    }

    /**
     * Menu choices become bus events. NearestSearchEvent and ScreenshotEvent reach this fragment's
     * own subscribers, onMapStartNearestSearchAction and onTakeScreenShotAction.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Object event;
        switch (item.getItemId()) {
            case R.id.action_search:
                event = new NearestSearchEvent();
                break;
            case R.id.action_more_stations:
                event = new MoreStationsEvent();
                break;
            case R.id.action_feedback:
                event = new ScreenshotEvent();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        Application.post(event);
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (adView != null) {
            adView.pause();
        }
    }

    /**
     * Repeats initMap and updateAdView because either may have found no map or no view when
     * onViewCreated ran.
     */
    @Override
    public void onResume() {
        super.onResume();
        initMap();
        updateAdView();
        if (adView != null) {
            adView.resume();
        }
    }

    /**
     * These two entries are what onViewCreated reads back. getMyLocation may return null, and then
     * the restore is skipped entirely.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mapWrapper != null) {
            outState.putParcelable("location", mapWrapper.getMyLocation());
            outState.putParcelable("camera", mapWrapper.getCameraPosition());
        }
    }

    /**
     * Captures the map as a bitmap and hands it to the activity's feedback flow; the activity must
     * implement FeedbackHost.
     */
    @Subscribe
    public void onTakeScreenShotAction(ScreenshotEvent event) {
        if (mapWrapper != null) {
            mapWrapper.takeSnapshot(new GoogleMapWrapper.SnapshotListener() {
                @Override
                public void onSnapshotReady(Bitmap bitmap) {
                    DpUtils.sendFeedback((FeedbackHost) getActivity(), bitmap);
                }
            });
        }
    }
}
