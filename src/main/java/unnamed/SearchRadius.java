package unnamed;

public class SearchRadius {
    private final int radius;

    /**
     * The default radius is 7.
     */
    public SearchRadius() {
        this(7);
    }

    public SearchRadius(int i) {
        radius = i;
    }

    public int getRadius() {
        return radius;
    }
}
