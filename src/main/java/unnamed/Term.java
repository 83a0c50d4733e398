package unnamed;

/**
 * One piece of a prediction's text, read from "value".
 */
class Term {
    @JsonName(value = "value")
    public String value;
}
