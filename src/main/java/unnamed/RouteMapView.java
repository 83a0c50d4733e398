/*
 * Map holder that fits the camera, with zero padding, to the bounds given through setCameraUpdate
 * after each layout pass.
 */
package unnamed;

import android.content.Context;

import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.model.LatLngBounds;

public class RouteMapView extends MapFragmentHolder {
    private LatLngBounds cameraBounds;

    public RouteMapView(Context context, GoogleMapOptions options) {
        super(context, options);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        GoogleMapWrapper map = getMap();
        // The camera moves only once the map is available and super.onLayout has sized the view.
        if (map != null) {
            map.moveCamera(CameraUpdates.newLatLngBounds(cameraBounds, 0));
        }
    }

    public void setCameraUpdate(LatLngBounds bounds) {
        this.cameraBounds = bounds;
    }
}
