/*
 * Callback receiving one value, used by the AddressResolver callback helpers.
 */
package unnamed;

public interface ValueCallback<V> {
    void onResult(V value);
}
