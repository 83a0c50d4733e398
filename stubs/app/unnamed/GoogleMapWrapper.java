// Stand-in for Google Maps' GoogleMap (Play Services maps, not on Maven Central). It draws no map
// (no tiles): it keeps the camera, padding and overlays, draws the overlays plainly on its view,
// answers projections from its view's size, and fires the registered listeners. Test hooks:
// getMarkers, getCircles, getPolylines, performMapClick,
// performMapLongClick, performMyLocationButtonClick, showInfoWindow, performInfoWindowClick.
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;

import com.google.android.gms.location.FusedLocationProviderApi;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GoogleMapWrapper
{
	public interface MapLongClickListener
	{
		void onMapLongPress( LatLng latLng );
	}

	public interface MyLocationButtonListener
	{
		/** @return true when the click is consumed, so the map does not move to the location */
		boolean onMyLocationButtonClick();
	}

	/** A tap on the map; the argument may be null. */
	public interface MapClickListener
	{
		void onMapClick( LatLng latLng );
	}

	/** Called once, when the map is first laid out. */
	public interface MapLoadedListener
	{
		void onMapLoaded();
	}

	/** A click on a marker's info window. */
	public interface InfoWindowClickListener
	{
		void onInfoWindowClick( MapMarker marker );
	}

	public interface InfoWindowAdapter
	{
		View getInfoWindow( MapMarker marker );

		View getInfoContents( MapMarker marker );
	}

	public interface CameraIdleListener
	{
		void onCameraIdle( CameraPosition position );
	}

	public interface SnapshotListener
	{
		void onSnapshotReady( Bitmap bitmap );
	}

	private final Handler mainHandler = new Handler( Looper.getMainLooper() );
	private final View view;
	private final List<MapMarker> markers = Collections.synchronizedList( new ArrayList<MapMarker>() );
	private final List<MapCircle> circles = Collections.synchronizedList( new ArrayList<MapCircle>() );
	private final List<MapPolyline> polylines = Collections.synchronizedList( new ArrayList<MapPolyline>() );
	private final int[] padding = new int[4];
	private volatile CameraPosition camera;
	private boolean laidOut, idlePending, myLocationEnabled, locationActive;
	private LocationSource locationSource;
	private volatile Location myLocation;
	private final LocationSource.OnLocationChangedListener locationCallback = location -> myLocation = location;

	private MapLongClickListener longClickListener;
	private MyLocationButtonListener myLocationButtonListener;
	private MapClickListener mapClickListener;
	private MapLoadedListener mapLoadedListener;
	private InfoWindowClickListener infoWindowClickListener;
	private InfoWindowAdapter infoWindowAdapter;
	private CameraIdleListener cameraIdleListener;

	GoogleMapWrapper( View view, CameraPosition camera )
	{
		this.view = view;
		this.camera = camera;
	}

	/** Called by the map view after each layout pass; the first one with a size loads the map. */
	void onViewLaidOut()
	{
		if ( laidOut || view.getWidth() == 0 || view.getHeight() == 0 )
			return;
		laidOut = true;
		postCameraIdle();
		if ( mapLoadedListener != null )
			mainHandler.post( this::fireMapLoaded );
	}

	private void fireMapLoaded()
	{
		MapLoadedListener listener = mapLoadedListener;
		mapLoadedListener = null;
		if ( listener != null )
			listener.onMapLoaded();
	}

	private synchronized void postCameraIdle()
	{
		if ( idlePending )
			return;
		idlePending = true;
		mainHandler.post( () ->
		{
			synchronized ( GoogleMapWrapper.this )
			{
				idlePending = false;
			}
			if ( cameraIdleListener != null )
				cameraIdleListener.onCameraIdle( camera );
		} );
	}

	public void moveCamera( CameraUpdate update )
	{
		camera = update.resolve( camera, getProjection() );
		invalidate();
		postCameraIdle();
	}

	/** Moves at once; the idle callback follows as after moveCamera. */
	public void animateCamera( CameraUpdate update )
	{
		moveCamera( update );
	}

	public CameraPosition getCameraPosition()
	{
		return camera;
	}

	/** A snapshot of the current camera, view size (the screen's before layout), padding and density. */
	public Projection getProjection()
	{
		int width = view.getWidth(), height = view.getHeight();
		DisplayMetrics metrics = view.getResources().getDisplayMetrics();
		// Before layout the screen size is used, so newLatLngBounds fits to the screen; Google
		// Maps instead throws when that update meets a map with no size.
		if ( width == 0 || height == 0 )
		{
			width = metrics.widthPixels;
			height = metrics.heightPixels;
		}
		synchronized ( padding )
		{
			return new Projection( camera, width, height, padding.clone(), metrics.density );
		}
	}

	public void setPadding( int left, int top, int right, int bottom )
	{
		synchronized ( padding )
		{
			padding[0] = left;
			padding[1] = top;
			padding[2] = right;
			padding[3] = bottom;
		}
	}

	public MapMarker addMarker( MarkerOptions options )
	{
		MapMarker marker = new MapMarker( this, options );
		markers.add( marker );
		invalidate();
		return marker;
	}

	public MapCircle addCircle( CircleOptions options )
	{
		MapCircle circle = new MapCircle( this, options );
		circles.add( circle );
		invalidate();
		return circle;
	}

	public MapPolyline addPolyline( PolylineOptions options )
	{
		MapPolyline polyline = new MapPolyline( this, options );
		polylines.add( polyline );
		invalidate();
		return polyline;
	}

	void remove( Object overlay )
	{
		markers.remove( overlay );
		circles.remove( overlay );
		polylines.remove( overlay );
		invalidate();
	}

	/** Removes every marker, circle and polyline. */
	public void clear()
	{
		markers.clear();
		circles.clear();
		polylines.clear();
		invalidate();
	}

	/** Redraws the view; overlays may change on any thread. */
	void invalidate()
	{
		view.postInvalidate();
	}

	/**
	 * Draws what the app put on the map, plainly: circles (radius in px from metres at their
	 * latitude), polylines, then each visible marker's icon at its position and anchor.
	 */
	void draw( Canvas canvas )
	{
		Projection projection = getProjection();
		Paint paint = new Paint( Paint.ANTI_ALIAS_FLAG );
		for ( MapCircle circle : getCircles() )
		{
			LatLng center = circle.getCenter();
			Point c = projection.toScreenLocation( center );
			// One metre east is 1 / (111319.49 cos(latitude)) degrees of longitude.
			double east = circle.getRadius() / ( 111319.49 * Math.cos( Math.toRadians( center.latitude ) ) );
			float radius = projection.toScreenLocation( new LatLng( center.latitude, center.longitude + east ) ).x - c.x;
			paint.setStyle( Paint.Style.FILL );
			paint.setColor( circle.getFillColor() );
			canvas.drawCircle( c.x, c.y, radius, paint );
			paint.setStyle( Paint.Style.STROKE );
			paint.setStrokeWidth( circle.getStrokeWidth() );
			paint.setColor( circle.getStrokeColor() );
			canvas.drawCircle( c.x, c.y, radius, paint );
		}
		for ( MapPolyline polyline : getPolylines() )
		{
			Path path = new Path();
			for ( LatLng point : polyline.getPoints() )
			{
				Point p = projection.toScreenLocation( point );
				if ( path.isEmpty() )
					path.moveTo( p.x, p.y );
				else
					path.lineTo( p.x, p.y );
			}
			paint.setStyle( Paint.Style.STROKE );
			paint.setStrokeWidth( polyline.getWidth() );
			paint.setColor( polyline.getColor() );
			canvas.drawPath( path, paint );
		}
		for ( MapMarker marker : getMarkers() )
		{
			Bitmap bitmap = marker.getIcon() == null ? null : marker.getIcon().getBitmap();
			if ( !marker.isVisible() || bitmap == null )
				continue;
			Point p = projection.toScreenLocation( marker.getPosition() );
			canvas.drawBitmap( bitmap, p.x - marker.getAnchorU() * bitmap.getWidth(), p.y - marker.getAnchorV() * bitmap.getHeight(), null );
		}
	}

	/**
	 * The map's location source; it is active while set and my-location is enabled, and is told
	 * deactivate when replaced.
	 */
	public void setLocationSource( LocationSource source )
	{
		if ( locationActive )
		{
			locationActive = false;
			locationSource.deactivate();
		}
		locationSource = source;
		updateLocationSource();
	}

	public void setMyLocationEnabled( boolean enabled )
	{
		myLocationEnabled = enabled;
		updateLocationSource();
	}

	private void updateLocationSource()
	{
		boolean active = locationSource != null && myLocationEnabled;
		if ( active == locationActive )
			return;
		locationActive = active;
		if ( active )
			locationSource.activate( locationCallback );
		else
			locationSource.deactivate();
	}

	/**
	 * The location from the location source, or without a source the newest last-known fix of
	 * the platform's providers.
	 */
	public Location getMyLocation()
	{
		if ( locationSource != null )
			return myLocation;
		return FusedLocationProviderApi.getNewestFix( view.getContext() );
	}

	/** Draws the map view into a bitmap of its size, delivered on the main looper. */
	public void takeSnapshot( final SnapshotListener listener )
	{
		mainHandler.post( () ->
		{
			Bitmap bitmap = Bitmap.createBitmap( Math.max( 1, view.getWidth() ), Math.max( 1, view.getHeight() ), Bitmap.Config.ARGB_8888 );
			view.draw( new Canvas( bitmap ) );
			listener.onSnapshotReady( bitmap );
		} );
	}

	public void setMyLocationButtonListener( MyLocationButtonListener listener )
	{
		myLocationButtonListener = listener;
	}

	public void setMapLongClickListener( MapLongClickListener listener )
	{
		longClickListener = listener;
	}

	/** One-shot; posted at once when the map is already laid out. */
	public void setMapLoadedListener( MapLoadedListener listener )
	{
		mapLoadedListener = listener;
		if ( laidOut && listener != null )
			mainHandler.post( this::fireMapLoaded );
	}

	public void setOnMapClickListener( MapClickListener listener )
	{
		mapClickListener = listener;
	}

	public void setInfoWindowAdapter( InfoWindowAdapter adapter )
	{
		infoWindowAdapter = adapter;
	}

	public void setOnCameraIdleListener( CameraIdleListener listener )
	{
		cameraIdleListener = listener;
	}

	public void setOnInfoWindowClickListener( InfoWindowClickListener listener )
	{
		infoWindowClickListener = listener;
	}

	// Test hooks: what the map holds, and the user actions a real map would report.

	public List<MapMarker> getMarkers()
	{
		synchronized ( markers )
		{
			return new ArrayList<>( markers );
		}
	}

	public List<MapCircle> getCircles()
	{
		synchronized ( circles )
		{
			return new ArrayList<>( circles );
		}
	}

	public List<MapPolyline> getPolylines()
	{
		synchronized ( polylines )
		{
			return new ArrayList<>( polylines );
		}
	}

	public void performMapClick( LatLng latLng )
	{
		if ( mapClickListener != null )
			mapClickListener.onMapClick( latLng );
	}

	public void performMapLongClick( LatLng latLng )
	{
		if ( longClickListener != null )
			longClickListener.onMapLongPress( latLng );
	}

	/** Without a listener that consumes the click, the camera moves to the known location. */
	public void performMyLocationButtonClick()
	{
		if ( myLocationButtonListener != null && myLocationButtonListener.onMyLocationButtonClick() )
			return;
		Location location = getMyLocation();
		if ( location != null )
			moveCamera( CameraUpdates.newLatLng( new LatLng( location.getLatitude(), location.getLongitude() ) ) );
	}

	/** The view the adapter gives for the marker's info window (getInfoWindow, else getInfoContents), or null. */
	public View showInfoWindow( MapMarker marker )
	{
		if ( infoWindowAdapter == null )
			return null;
		View window = infoWindowAdapter.getInfoWindow( marker );
		// When both give null, this returns null; Google Maps then shows its default window with
		// the marker's title and snippet.
		return window != null ? window : infoWindowAdapter.getInfoContents( marker );
	}

	public void performInfoWindowClick( MapMarker marker )
	{
		if ( infoWindowClickListener != null )
			infoWindowClickListener.onInfoWindowClick( marker );
	}
}
