/*
 * Immutable holder for one string, set at construction and returned by getValue.
 */
package unnamed;

public class VendorChangedEvent {
    private final String value;

    public VendorChangedEvent(String s) {
        value = s;
    }

    public String getValue() {
        return value;
    }
}
