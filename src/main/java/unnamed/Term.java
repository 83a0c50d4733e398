/*
 * Gson target for one autocomplete term; value is its text.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

class Term {
    @SerializedName(value = "value")
    public String value;
}
