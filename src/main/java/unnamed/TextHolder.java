/*
 * Mutable holder with one public text field, which is null after construction.
 */
package unnamed;

public class TextHolder {
    public String text;

    public TextHolder() {
    }
}
