/*
 * Screen for choosing a start and an end location, showing route options between them and a list
 * of earlier routes. Tapping either text box opens SearchActivity with request code 1 or 2.
 * onActivityResult then passes the picked location to setStartLocation or setEndLocation, which
 * update the text and icon and call updateRoutes. updateRoutes loads routes into RoutesAdapter
 * once both ends are set and always reloads HistoryAdapter, which filters history by the one set
 * location or empties it when both are set. Picking a route saves it to history, installs a
 * RouteSearch for it and closes the activity, and both locations survive recreation through the
 * saved instance state.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.common.eventbus.Subscribe;
import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.jallebex.richtigtanken.Application;
import com.jallebex.richtigtanken.R;
import com.jallebex.richtigtanken.search.LocationFragment;
import com.jallebex.richtigtanken.search.SearchActivity;
import com.jallebex.richtigtanken.search.locations.ILocation;
import com.jallebex.richtigtanken.search.locations.MapLocation;
import com.jallebex.richtigtanken.search.locations.MyLocation;
import com.jallebex.richtigtanken.views.ItemsPresenterView;

public class RouteFragment extends Fragment {

    private final RoutesAdapter routesAdapter = new RoutesAdapter();

    private View connectionError;

    private ILocation startLocation;
    private ILocation endLocation;

    private TextView startText;
    private TextView endText;

    private ImageView startIcon;
    private ImageView endIcon;

    /**
     * Set from outside before the view is created. If it is present and there is no saved state,
     * it becomes the end location, with the device location as the start.
     */
    private LatLng currentPosition;

    /**
     * Created in onCreateView, so updateRoutes and the handlers that use it must not run before
     * the view exists.
     */
    private HistoryAdapter historyAdapter;

    /**
     * Resolves the start position first and only on success the end position, each with a progress
     * dialog, then loads routes between the two LatLngs. A failure at either step leaves the route
     * list as it was. The inner call reads endLocation when the start resolves, so an end changed
     * meanwhile is the one used.
     */
    private void updateRoutes() {

        if (startLocation != null && endLocation != null) {
            Futures.addCallback(AddressResolver.withProgressDialog(startLocation.getPosition(), startLocation.getDescription(), getActivity()),
                    new FutureCallback<LatLng>() {
                        @Override
                        public void onFailure(Throwable throwable) {

                        }

                        @Override
                        public void onSuccess(final LatLng start) {
                            Futures.addCallback(AddressResolver.withProgressDialog(endLocation.getPosition(), endLocation.getDescription(), getActivity()),
                                    new FutureCallback<LatLng>() {
                                        @Override
                                        public void onFailure(Throwable throwable) {

                                        }

                                        @Override
                                        public void onSuccess(LatLng end) {
                                            routesAdapter.loadRoutes(start, end);
                                        }
                                    });
                        }
                    }
            );
        }

        // Runs whether or not both locations are set, so the history list follows every non-null
        // change.
        historyAdapter.loadHistory(startLocation, endLocation);
    }

    private void setStartLocation(ILocation ilocation) {

        // Clearing resets the text and icon but skips updateRoutes, so routes and history keep
        // their previous state until a location is set again.
        if (ilocation == null) {
            startLocation = null;

            startText.setText(null);
            startIcon.setImageResource(R.drawable.ic_qu_place_small);
            return;
        }

        startLocation = ilocation;

        startText.setText(startLocation.getName());
        startIcon.setImageResource(startLocation.getIconResId());

        updateRoutes();
    }

    private void setEndLocation(ILocation ilocation) {

        // Same as the start setter; clearing does not reload routes or history.
        if (ilocation == null) {
            endLocation = null;

            endText.setText(null);
            endIcon.setImageResource(R.drawable.ic_qu_place_small);
            return;
        }

        endLocation = ilocation;

        endText.setText(endLocation.getName());
        endIcon.setImageResource(endLocation.getIconResId());

        updateRoutes();
    }

    public void setCurrentPosition(LatLng currentPosition) {
        this.currentPosition = currentPosition;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request codes 1 and 2 come from the start and end text boxes. The chosen location is
        // read from LocationFragment.takePendingLocation rather than from data.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1: {
                    setStartLocation(LocationFragment.takePendingLocation());
                    break;
                }
                case 2: {
                    setEndLocation(LocationFragment.takePendingLocation());
                    break;
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_route, container, false);

        connectionError = view.findViewById(R.id.missing_connection_error);

        // Sets the offline banner from the current state; later changes arrive through
        // onInternetConnectivityChangeEvent.
        connectionError.setVisibility(Application.getInstance(ConnectivityMonitor.class).isConnected() ? View.GONE : View.VISIBLE);

        startText = (TextView) view.findViewById(R.id.directions_startpoint_textbox);
        startText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), SearchActivity.class).addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

                startActivityForResult(intent, 1);
            }
        });

        startIcon = (ImageView) view.findViewById(R.id.directions_startpoint_icon);

        endText = (TextView) view.findViewById(R.id.directions_endpoint_textbox);
        endText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), SearchActivity.class).addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

                startActivityForResult(intent, 2);
            }
        });

        endIcon = (ImageView) view.findViewById(R.id.directions_endpoint_icon);

        // The swap clears both fields first. setStartLocation(end) then runs while endLocation is
        // null, so only the final setEndLocation loads routes with both ends set. Without the
        // clearing, the first call would load routes with the same location at both ends.
        view.findViewById(R.id.directions_swapwaypoints_icon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                ILocation start = startLocation;
                ILocation end = endLocation;

                setStartLocation(null);
                setEndLocation(null);

                setStartLocation(end);
                setEndLocation(start);
            }
        });

        ItemsPresenterView routes = (ItemsPresenterView) view.findViewById(R.id.routes);
        routes.setAdapter(routesAdapter);
        // Each route row hosts a map in map_container; its first child is paused and destroyed
        // when the row leaves the list.
        routes.setOnViewRemovedListener(new ItemsPresenterView.OnViewRemovedListener() {
            @Override
            public void onViewRemoved(View view) {
                FrameLayout container = (FrameLayout) view.findViewById(R.id.map_container);
                MapFragmentHolder child = (MapFragmentHolder) container.getChildAt(0);

                if (child != null) {
                    child.onPause();
                    child.onDestroy();
                }
            }
        });
        routes.setOnItemClickListener(new ItemsPresenterView.OnItemClickListener() {
            @Override
            public void onItemClick(ItemsPresenterView parent, View view, int position) {
                // RoutesAdapter.getView tagged the Route on this row.
                Route route = (Route) view.getTag(R.string.tag_route);

                // Saved with the current locations before the activity closes; saveRoute writes on
                // its own thread.
                historyAdapter.saveRoute(route, startLocation, endLocation);

                Application.getInstance(RouteServiceManager.class).setRouteService(new RouteSearch(route));

                final Activity activity = getActivity();
                if (activity != null) {
                    // Finishes with RESULT_CANCELED and no transition animation; the chosen route
                    // travels through RouteServiceManager, not through a result Intent.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            activity.setResult(Activity.RESULT_CANCELED);
                            activity.finish();
                            activity.overridePendingTransition(0, 0);
                        }
                    });
                }
            }
        });

        ItemsPresenterView history = (ItemsPresenterView) view.findViewById(R.id.history);

        // The constructor already loads the full history; the notifyDataSetChanged below repeats
        // that notice after the adapter is attached.
        historyAdapter = new HistoryAdapter(getActivity());
        history.setAdapter(historyAdapter);
        historyAdapter.notifyDataSetChanged();
        history.setOnItemClickListener(new ItemsPresenterView.OnItemClickListener() {
            @Override
            public void onItemClick(ItemsPresenterView parent, View view, int position) {

                RouteHistoryItem route = (RouteHistoryItem) view.getTag(R.string.tag_route);

                // Clearing first works as in the swap handler, so only the final call loads routes
                // with both ends set.
                setStartLocation(null);
                setEndLocation(null);

                setStartLocation(route.getStartLocation());
                setEndLocation(route.getEndLocation());
            }
        });

        history.setOnItemLongClickListener(new ItemsPresenterView.OnItemLongClickListener() {
            @Override
            public void onItemLongClick(ItemsPresenterView parent, final View view, final int position) {

                final RouteHistoryItem item = (RouteHistoryItem) view.getTag(R.string.tag_route);

                AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());

                // One-item menu; choosing delete removes the row from the database and the list at
                // once on this thread.
                builder.setItems(new String[]{StringResources.getString(R.string.action_delete)}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        historyAdapter.removeItem(item);
                    }
                });

                builder
                        .create()
                        .show();

            }
        });

        // Restoring or defaulting the locations goes through the setters, so routes and history
        // load for them here. When neither applies, only the constructor's full history shows.
        if (savedInstanceState != null) {
            setStartLocation(savedInstanceState.<ILocation>getParcelable("state:start"));
            setEndLocation(savedInstanceState.<ILocation>getParcelable("state:end"));
        } else if (currentPosition != null) {
            setStartLocation(new MyLocation());
            setEndLocation(new MapLocation(currentPosition));
        }

        // Stays on the application event bus for connectivity events until onDestroyView.
        Application.register(this);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Application.unregister(this);
    }

    @Subscribe
    public void onInternetConnectivityChangeEvent(ConnectivityChangeEvent connectivityChangeEvent) {
        connectionError.setVisibility(Application.getInstance(ConnectivityMonitor.class).isConnected() ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Stored under the same keys that onCreateView reads back; a null location is restored as
        // null and leaves that field cleared.
        outState.putParcelable("state:start", startLocation);
        outState.putParcelable("state:end", endLocation);
    }
}
