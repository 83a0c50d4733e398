package unnamed;

/**
 * Decides the y value on which a data set's fill area closes.
 */
public interface FillFormatter
{
	/**
	 * Returns a y in value coordinates, where the fill path closes.
	 */
	float getFillLinePosition( DataSet dataSet, LineData data, float yChartMax, float yChartMin );
}
