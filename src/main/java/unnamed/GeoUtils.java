/*
 * Spherical geometry on LatLng points with a mean earth radius of 6371009 m: distanceBetween turns
 * a haversine central angle into meters, and polygonArea sums signed spherical excesses into
 * square meters.
 */
package unnamed;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

public class GeoUtils {
    /**
     * Returns the distance between two points on earth in meters.
     */
    public static double distanceBetween(LatLng from, LatLng to) {
        // earth radius in meters
        return angleBetween(from, to) * 6371009.0;
    }

    private static double centralAngle(double lat1, double lon1, double lat2, double lon2) {
        // The order of the longitudes does not matter, since hav is a squared sine and gives the
        // same value for a difference and its negation.
        return Haversine.centralAngle(Haversine.haversine(lat1, lat2, lon1 - lon2));
    }

    private static double angleBetween(LatLng from, LatLng to) {
        return centralAngle(Math.toRadians(from.latitude), Math.toRadians(from.longitude),
                Math.toRadians(to.latitude), Math.toRadians(to.longitude));
    }

    /**
     * Returns the signed area of a closed path on earth in square meters.
     */
    public static double polygonArea(List<LatLng> path) {
        int pathLength = path.size();
        // Fewer than three points enclose no area.
        if (pathLength < 3) return 0;

        // Starting from the last point closes the ring, so the first edge runs from the last point
        // to the first.
        LatLng a = path.get(pathLength - 1);

        // This is the tangent of half the colatitude; at the equator it is tan(pi/4) = 1.
        double tanLat = Math.tan((Math.PI / 2 - Math.toRadians(a.latitude)) / 2);
        double lng = Math.toRadians(a.longitude);

        double sum = 0;

        for (LatLng b : path) {
            double tanLat2 = Math.tan((Math.PI / 2 - Math.toRadians(b.latitude)) / 2);
            double lng2 = Math.toRadians(b.longitude);

            // Each edge adds the signed excess of the triangle it forms with the pole; the sign of
            // the total depends on the direction of the path.
            sum += triangleExcess(tanLat2, lng2, tanLat, lng);

            tanLat = tanLat2;
            lng = lng2;
        }

        // squared earth radius in meters
        double areaSquareMeters = sum * (6371009.0 * 6371009.0);
        return areaSquareMeters;
    }

    private static double triangleExcess(double tanLat2, double lng2, double tanLat, double lng)
    {
        double dLng = lng2 - lng;
        double tanProduct = tanLat * tanLat2;
        double y = tanProduct * Math.sin(dLng);
        double x = 1 + (tanProduct * Math.cos(dLng));
        return 2 * (Math.atan2(y, x));
    }
}
