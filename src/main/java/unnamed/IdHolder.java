package unnamed;

/**
 * Holds one string value that cannot be changed.
 */
public class IdHolder {
    private final String value;

    public IdHolder(String s) {
        value = s;
    }

    public String getValue() {
        return value;
    }
}
