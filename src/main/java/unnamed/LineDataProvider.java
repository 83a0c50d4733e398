package unnamed;

/**
 * The chart as its line renderer sees it.
 */
public interface LineDataProvider
{
	LineData getLineData();

	FillFormatter getFillFormatter();

	/**
	 * Maps values to pixels for the given axis side.
	 */
	ValueTransformer getTransformer( YAxis.AxisPosition axis );

	float getYChartMax();

	float getYChartMin();

	float getXChartMax();

	/**
	 * Value texts are drawn only while fewer entries than this (times the x zoom) exist.
	 */
	int getMaxVisibleCount();
}
