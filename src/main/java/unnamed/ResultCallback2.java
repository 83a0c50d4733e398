package unnamed;

/**
 * Has a value path only; there is no failure method.
 */
public interface ResultCallback2<V> {
    void onResult(V value);
}
