/*
 * Gson target that keeps only the text member of a distance or duration object.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

public class TextValue {
    @SerializedName(value = "text")
    public String text;
}
