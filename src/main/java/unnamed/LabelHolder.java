package unnamed;

/**
 * Holds one string value that cannot be changed.
 */
public class LabelHolder {
    private final String value;

    public LabelHolder(String s) {
        value = s;
    }

    public String getValue() {
        return value;
    }
}
