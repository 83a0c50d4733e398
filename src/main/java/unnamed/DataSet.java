package unnamed;

import android.graphics.Color;

import java.util.List;

/**
 * One line of the chart: its values (sorted by x) and how they are drawn. Sizes are set in dp and
 * read in pixels.
 */
public class DataSet
{
	private final List<ChartValue> values;
	private final String label;
	private ChartValueFormatter valueFormatter;
	private boolean drawStepped;
	/**
	 * Sizes are held in pixels, converted with the density at the time they are set.
	 */
	private float lineWidth = ChartUtils.convertDpToPixel( 1f );
	private int color = Color.rgb( 140, 234, 255 );
	private boolean drawFilled;
	private int fillColor = Color.rgb( 140, 234, 255 );
	private int fillAlpha = 85;
	private boolean drawCircles = true;
	private float circleRadius = ChartUtils.convertDpToPixel( 4f );
	private int valueTextColor = Color.BLACK;
	private boolean drawValues = true;
	private float valueTextSize = ChartUtils.convertDpToPixel( 9f );

	public DataSet( List<ChartValue> values, String label )
	{
		// The list is kept as given, not copied, and must stay sorted by x. initBuffers sizes the
		// buffers from its length at that time.
		this.values = values;
		this.label = label;
	}

	public List<ChartValue> getValues()
	{
		return values;
	}

	public int getEntryCount()
	{
		return values.size();
	}

	public float getYValue( int index )
	{
		return values.get( index ).getY();
	}

	/**
	 * Every set of this app belongs to the left axis.
	 */
	public YAxis.AxisPosition getAxisDependency()
	{
		return YAxis.AxisPosition.LEFT;
	}

	public boolean isVisible()
	{
		return true;
	}

	/**
	 * Relies on x order, so the first and last entries hold the extremes. An empty set gives 0.
	 */
	public float getXMin()
	{
		return values.isEmpty() ? 0 : values.get( 0 ).getX();
	}

	public float getXMax()
	{
		return values.isEmpty() ? 0 : values.get( values.size() - 1 ).getX();
	}

	public float getYMin()
	{
		// Starts from the largest float so any value lowers it. An empty set returns 0 instead.
		float min = Float.MAX_VALUE;
		for ( ChartValue value : values )
			min = Math.min( min, value.getY() );
		return values.isEmpty() ? 0 : min;
	}

	public float getYMax()
	{
		float max = -Float.MAX_VALUE;
		for ( ChartValue value : values )
			max = Math.max( max, value.getY() );
		return values.isEmpty() ? 0 : max;
	}

	/**
	 * The last index whose x is at or before minTime (0 if none), so the line enters the view
	 * from the left edge.
	 */
	public int getFirstVisibleIndex( long minTime )
	{
		// The loop stops at the first x after minTime. Example: xs 0, 10, 20 with minTime 15 give
		// 1, and minTime 5 gives 0.
		int index = 0;
		for ( int i = 0; i < values.size() && values.get( i ).getX() <= minTime; i++ )
			index = i;
		return index;
	}

	/**
	 * The first index whose x is at or after maxTime (the last index if none).
	 */
	public int getLastVisibleIndex( long maxTime )
	{
		// Example: xs 0, 10, 20 with maxTime 15 give 2, and maxTime 25 also gives 2. An empty set
		// gives 0.
		for ( int i = 0; i < values.size(); i++ )
		{
			if ( values.get( i ).getX() >= maxTime )
				return i;
		}
		return Math.max( 0, values.size() - 1 );
	}

	public void setValueFormatter( ChartValueFormatter formatter )
	{
		valueFormatter = formatter;
	}

	/**
	 * The set's formatter, or two decimals when none is set.
	 */
	public ChartValueFormatter getValueFormatter()
	{
		// Created on first use and kept, so later calls return the same instance.
		if ( valueFormatter == null )
			valueFormatter = new DefaultValueFormatter( 2 );
		return valueFormatter;
	}

	/**
	 * Kept for the caller; the renderer always draws steps.
	 */
	public void setDrawStepped( boolean drawStepped )
	{
		this.drawStepped = drawStepped;
	}

	public void setLineWidth( float dp )
	{
		lineWidth = ChartUtils.convertDpToPixel( dp );
	}

	public float getLineWidth()
	{
		return lineWidth;
	}

	public void setColor( int color )
	{
		this.color = color;
	}

	public int getColor()
	{
		return color;
	}

	public int getHighlightColor()
	{
		// Highlights take the line colour.
		return color;
	}

	public void setDrawFilled( boolean drawFilled )
	{
		this.drawFilled = drawFilled;
	}

	public boolean isDrawFilled()
	{
		return drawFilled;
	}

	public void setFillColor( int fillColor )
	{
		this.fillColor = fillColor;
	}

	public int getFillColor()
	{
		return fillColor;
	}

	public void setFillAlpha( int fillAlpha )
	{
		// Used as a Paint alpha from 0 (clear) to 255 (opaque). The default of 85 is a third.
		this.fillAlpha = fillAlpha;
	}

	public int getFillAlpha()
	{
		return fillAlpha;
	}

	public void setDrawCircles( boolean drawCircles )
	{
		this.drawCircles = drawCircles;
	}

	public boolean isDrawCircles()
	{
		return drawCircles;
	}

	public void setCircleSize( float dp )
	{
		circleRadius = ChartUtils.convertDpToPixel( dp );
	}

	public float getCircleRadius()
	{
		return circleRadius;
	}

	/**
	 * Circles take the line colour.
	 */
	public int getCircleColorForIndex( int index )
	{
		return color;
	}

	public boolean isDrawCircleHole()
	{
		// Always true, so holes are drawn unless the hole colour matches the circle colour.
		return true;
	}

	public int getCircleHoleColor()
	{
		return Color.WHITE;
	}

	public void setValueTextColor( int valueTextColor )
	{
		this.valueTextColor = valueTextColor;
	}

	public int getValueTextColor()
	{
		return valueTextColor;
	}

	public void setValueTextSize( float dp )
	{
		valueTextSize = ChartUtils.convertDpToPixel( dp );
	}

	public float getValueTextSize()
	{
		return valueTextSize;
	}

	public void setDrawValues( boolean drawValues )
	{
		this.drawValues = drawValues;
	}

	public boolean isDrawValues()
	{
		return drawValues;
	}
}
