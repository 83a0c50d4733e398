package unnamed;

/**
 * Utility that provides the Haversine function.
 */

class Haversine
{
    /**
     * Computes the Haversine of theta.
     */
    private static double hav(double theta)
    {
        // hav(θ) = sin²(θ/2); θ is in radians.
        double sin = Math.sin(theta * 0.5);
        return sin * sin;
    }

    /**
     * Computes the Haversine result.
     * @param lat1 The first latitude.
     * @param lat2 The second latitude.
     * @param dLng The delta longitude.
     * @return Haversine(d/r) where d is the great-circle distance between
     *      the two points and r is the earth radius.
     */
    static double haversine(double lat1, double lat2, double dLng)
    {
        // All arguments are in radians.
        return hav(lat1 - lat2) + hav(dLng) * Math.cos(lat1) * Math.cos(lat2);
    }

    /**
     * Inverse of the Haversine: returns the central angle for a haversine value.
     */
    static double centralAngle(double h) {
        // h = 0 gives 0, and h = 1 gives π (antipodal points).
        return 2 * Math.asin(Math.sqrt(h));
    }
}
