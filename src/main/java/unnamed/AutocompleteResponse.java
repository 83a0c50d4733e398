/*
 * Gson target for an autocomplete reply; predictions holds the parsed JSON array.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

public class AutocompleteResponse {
    @SerializedName(value = "predictions")
    public Prediction[] predictions;
}
