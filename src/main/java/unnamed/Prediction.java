package unnamed;

import com.google.gson.annotations.SerializedName;

public class Prediction {
    @SerializedName(value = "terms")
    private Term[] terms;

    @SerializedName(value = "place_id")
    public String placeId;

    /**
     * Joins every term except the last with ", "; a single term is the main text itself.
     */
    public String getMainText() {
        StringBuilder mainText = new StringBuilder();
        boolean first = true;
        for(int i = 0; i < Math.max(terms.length - 1, 1); ++i) {
            if (first) first = false; else mainText.append(", ");
            mainText.append(terms[i].value);
        }
        return mainText.toString();
    }

    public String getSecondaryText() {
        // A single term is treated as main text only, so there is no secondary text.
        if (terms.length == 1) return null;
        return terms[terms.length - 1].value;
    }
}
