package unnamed;

/**
 * Holds the human-readable text of a distance or duration.
 */
public class TextValue {
    @JsonName(value = "text")
    public String text;
}
