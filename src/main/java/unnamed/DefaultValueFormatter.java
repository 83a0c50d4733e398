/*
 * Formats floats with digit grouping and a fixed number of decimals, using a DecimalFormat built
 * once in the constructor.
 */
package unnamed;

import java.text.DecimalFormat;

public class DefaultValueFormatter implements ValueFormatter {
    private final DecimalFormat decimalFormat;

    public DefaultValueFormatter(int digits) {
        StringBuilder b = new StringBuilder();

        // digits 2 gives ".00" and the pattern "###,###,###,##0.00"; zero or negative digits give
        // no decimal point at all.
        for (int i = 0; i < digits; i++) {
            if (i == 0)
                b.append(".");

            b.append("0");
        }

        String format = "###,###,###,##0" + b.toString();

        decimalFormat = new DecimalFormat(format);
    }

    @Override
    public String format(float f) {
        return decimalFormat.format(f);
    }
}
