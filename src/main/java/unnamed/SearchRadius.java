package unnamed;

public class SearchRadius {
    private final int lineMask;

    /**
     * The default mask 7 covers all three info lines.
     */
    public SearchRadius() {
        this(7);
    }

    public SearchRadius(int lineMask) {
        this.lineMask = lineMask;
    }

    public int getLineMask() {
        return lineMask;
    }
}
