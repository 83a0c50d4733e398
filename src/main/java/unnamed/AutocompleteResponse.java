package unnamed;

/**
 * Holds the predictions list from an autocomplete JSON response.
 */
public class AutocompleteResponse {
    @JsonName(value = "predictions")
    public Prediction[] predictions;
}
