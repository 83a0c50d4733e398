/*
 * Immutable holder for one string, set at construction and returned by getValue.
 */
package unnamed;

public class FuelTypeChangedEvent {
    private final String value;

    public FuelTypeChangedEvent(String s) {
        value = s;
    }

    public String getValue() {
        return value;
    }
}
