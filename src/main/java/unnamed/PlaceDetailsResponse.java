package unnamed;

/**
 * Wraps the "result" field of a place details reply.
 */
public class PlaceDetailsResponse {
    @JsonName(value = "result")
    public PlaceResult result;
}
