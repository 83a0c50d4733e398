package unnamed;

/**
 * One route step, carrying its encoded polyline.
 */
class Step {
    @JsonName(value = "polyline")
    public EncodedPolyline polyline;
}
