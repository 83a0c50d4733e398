/*
 * Receiver of a price value given as a double.
 */
package unnamed;

public interface PriceDisplay {
    void setPrice(double price);
}
