/*
 * Connects the map wrapper's callbacks to station clustering and marker display. Station lists
 * arrive through setStations, setStationsNear or updateStations. When the camera stops,
 * onCameraIdle takes a projection snapshot and prunes markers outside the view. In NEAREST or
 * ROUTE mode it also filters the stored list to the visible region and restarts asynchronous
 * clustering. restartLoading cancels the previous future, and results reach LoadCallback on the
 * main thread executor, which passes them to MarkerRenderer. Tapping a multi-station marker opens
 * a list dialog, while a single-station marker shows an info window and stays hidden until the
 * next map click.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;
import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.jallebex.richtigtanken.Application;
import com.jallebex.richtigtanken.R;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CancellationException;

/**
 * Class for adding points to the Google Map.
 */
public class StationMapController implements
		GoogleMapWrapper.InfoWindowAdapter, GoogleMapWrapper.MapClickListener,
		GoogleMapWrapper.CameraIdleListener,
		GoogleMapWrapper.InfoWindowClickListener {

	private final LoadCallback loadCallback = new LoadCallback();
	private final MarkerCache markerCache;
	private final MarkerRenderer markerRenderer;
	private final GoogleMapWrapper map;
	private final Context context;
	/**
	 * The filter reads mapState when it is applied. Because Collections2.filter returns a live
	 * view, filtering happens when restartLoading copies it into an array, using the projection
	 * current at that moment.
	 */
	private final Predicate<GasStation> stationFilter = new Predicate<GasStation>() {
		@Override
		public boolean apply(GasStation input) {
			return mapState.getVisibleRegion().latLngBounds.contains(
					input.getCoordinates());
		}
	};

	private Projection mapState;
	private MapMarker selectedMarker;
	private Collection<GasStation> visibleStations;
	private List<GasStation> stationList;
	/**
	 * This starts as an already cancelled future, so the first cancel in restartLoading has
	 * nothing to stop.
	 */
	private ListenableFuture<MapCluster[]> loadTask = Futures.immediateCancelledFuture();
	private final ClusterBuilder stationLoader;

	public StationMapController(Context context, GoogleMapWrapper map) {
		this.context = context;
		this.markerCache = new MarkerCache(map);
		this.map = map;
		
		map.setOnMapClickListener(this);
		map.setInfoWindowAdapter(StationMapController.this);
		map.setOnCameraIdleListener(this);
		map.setOnInfoWindowClickListener(this);

		stationLoader = new ClusterBuilder(context);
		markerRenderer = new MarkerRenderer(markerCache);
	}

	/**
	 * Cancelling first stops a superseded clustering result from reaching onSuccess; it arrives in
	 * onFailure as a CancellationException instead. visibleStations must be non-null when this is
	 * called.
	 */
	private synchronized void restartLoading() {
		loadTask.cancel(true);
		loadTask = stationLoader.clusterAsync(visibleStations.toArray(new GasStation[visibleStations.size()]),
				mapState);
		Futures.addCallback(loadTask, loadCallback, AddressResolver.MAIN_THREAD_EXECUTOR);
	}

	@Override
	public View getInfoWindow(MapMarker marker) {
		// This restores any marker hidden by an earlier selection before a new one is handled.
		onMapClick(null);
		MapCluster cluster = markerCache.getCluster(marker);
		if(cluster.getStations().size() > 1) {
			List<GasStation> stations = cluster.getStations();
			final GasStation[] stationArray = stations.toArray(new GasStation[stations.size()]);
			// The dialog shows stations in StationRowBinder.comparator order. A tap posts
			// StationRefs with this sorted array and the tapped index, so both must use the same
			// order.
			Arrays.sort(stationArray, StationRowBinder.comparator);
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setAdapter(new BaseAdapter() {
				
				@Override
				public int getCount() {
					return stationArray.length;
				}

				@Override
				public Object getItem(int position) {
					return stationArray[position];
				}

				@Override
				public long getItemId(int position) {
					return position;
				}

				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					View root = LayoutInflater
							.from(context)
							.inflate(AppSettings.isOldStyle() ? R.layout.station_list_item_old
									: R.layout.station_list_item,
									parent, false);
					root.setId(position + 1);
					ListItemBuilder view = new ListItemBuilder((ViewGroup) root.findViewById(R.id.container));

					GasStation station = stationArray[position];
					
					StationRowBinder.bindStation(station, view, true);
					return root;
				}
			}, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Application.post(new StationRefs(stationArray, which, null));
				}
			});
			builder.show();
			return null;
		}
		selectedMarker = marker;
		// The marker is hidden while its info window is shown. onMapClick makes it visible again.
		marker.setVisible(false);
		View ret = LayoutInflater.from(context).inflate(
				R.layout.station_info_window, null);
		ret.findViewById(R.id.container).setVisibility(View.VISIBLE);

		ViewGroup container = (ViewGroup) ret.findViewById(R.id.container);
		ListItemBuilder view = new ListItemBuilder(container);

		GasStation station = cluster.getStations().get(0);
		StationRowBinder.bindStation(station, view, true);
		return ret;
	}

	@Override
	public View getInfoContents(MapMarker marker) {
		return null;
	}

	@Override
	public synchronized void onCameraIdle(CameraPosition position) {
		mapState = map.getProjection();
		markerCache.removeOutside(mapState
				.getVisibleRegion().latLngBounds);
		// Only NEAREST and ROUTE re-cluster on camera moves. Other route types just get the
		// pruning above.
		switch (Application.getInstance(RouteServiceManager.class).getRouteService().getType()) {
			case NEAREST:
			case ROUTE:
				if(stationList != null) {
					visibleStations = Collections2.filter(stationList, stationFilter);
					restartLoading();
				}
				break;
			default:
				break;
		}
		LatLngBounds bounds = mapState.getVisibleRegion().latLngBounds;
		// The visible bounds are posted as a northeast/southwest LatLngSpan on every camera idle,
		// whatever the route type.
		Application.post(new LatLngSpan(bounds.northeast, bounds.southwest));
	}

	@Override
	public void onMapClick(LatLng pos) {
		if (selectedMarker != null) {
			selectedMarker.setVisible(true);
			selectedMarker = null;
		}
	}
	
	public synchronized void setStations(List<GasStation> stations) {
		stationList = stations;
		visibleStations = stations;
		// All markers are dropped here, but loading does not restart. New markers appear only
		// after the next camera idle or updateStations.
		markerCache.clear();
	}
	
	public synchronized void setStationsNear(List<GasStation> stations, LatLng center, double radius) {
		stationList = stations;
		visibleStations = stations;
		// Only markers farther than the radius from the center are removed. Nearer markers stay
		// until clustering replaces them.
		markerCache.removeFarther(center, radius);
	}
	
	public synchronized void updateStations(List<GasStation> stations) {
		// Before the first camera idle there is no projection, so the stations are not stored and
		// nothing loads.
		if(mapState == null)
			return;
		stationList = stations;
		visibleStations = stations;
		markerCache.removeOutside(mapState.getVisibleRegion().latLngBounds);
		restartLoading();
	}

	@Override
	public void onInfoWindowClick(MapMarker marker) {
		MapCluster cluster = markerCache.getCluster(marker);
		if(cluster != null && cluster.getStations().size() == 1) {
			GasStation station = cluster.getStations().get(0);
			Application.post(new StationRefs(station));
		}
	}
	
	final class LoadCallback implements FutureCallback<MapCluster[]> {

		private LoadCallback() {
		}

		@Override
		public void onFailure(Throwable error) {
			// Cancellation is expected whenever restartLoading supersedes a task, so it is
			// ignored. Other errors are only printed.
			if(error instanceof CancellationException)
				return;
			error.printStackTrace();
		}

		@Override
		public synchronized void onSuccess(MapCluster[] clusters) {
			// This runs on the main thread executor given in restartLoading, which is where
			// markers are changed.
			markerRenderer.update(clusters);
		}
		
	}
}
