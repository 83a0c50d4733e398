package unnamed;

/**
 * Turns a chart value into the text shown for it.
 */
public interface ChartValueFormatter
{
	/**
	 * The renderer passes the y value of each drawn point.
	 */
	String getFormattedValue( float value );
}
