package unnamed;

/**
 * DTO from Google directions API
 */
public class DirectionsResponse {
    /**
     * Null until JSON mapping fills it.
     */
    @JsonName(value = "routes")
    public final Route[] routes = null;
}
