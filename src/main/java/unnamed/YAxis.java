/*
 * Holds one value axis's settings and the label values computed for it. The side is fixed at
 * construction. Enabled, grid lines and the value formatter can be changed; the other styling
 * getters return constants. YAxisRenderer writes entries, entryCount and decimals, and getLabel
 * then reads them back one index at a time.
 */
package unnamed;

import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Typeface;

import java.util.ArrayList;
import java.util.List;

/**
 * A value (y) axis on the left or right of the content; YAxisRenderer fills in its label
 * entries.
 */
public class YAxis
{
	public enum AxisPosition
	{
		LEFT, RIGHT
	}

	public enum LabelPosition
	{
		OUTSIDE_CHART, INSIDE_CHART
	}

	/**
	 * Label values; only the first entryCount are valid.
	 */
	public float[] entries = new float[0];
	public int entryCount;
	/**
	 * Decimals the labels need, for the default formatter.
	 */
	public int decimals;

	/**
	 * Final, so an axis stays on the side it was created for.
	 */
	private final AxisPosition position;
	private final List<LimitLine> limitLines = new ArrayList<>();
	private boolean enabled = true;
	private boolean drawGridLines = true;
	private ChartValueFormatter valueFormatter;

	public YAxis( AxisPosition position )
	{
		this.position = position;
	}

	public AxisPosition getPosition()
	{
		return position;
	}

	public LabelPosition getLabelPosition()
	{
		return LabelPosition.OUTSIDE_CHART;
	}

	public void setEnabled( boolean enabled )
	{
		this.enabled = enabled;
	}

	public boolean isEnabled()
	{
		return enabled;
	}

	public void setDrawGridLines( boolean drawGridLines )
	{
		this.drawGridLines = drawGridLines;
	}

	public boolean isDrawGridLines()
	{
		return drawGridLines;
	}

	public void setValueFormatter( ChartValueFormatter valueFormatter )
	{
		this.valueFormatter = valueFormatter;
	}

	/**
	 * The text of entry i, from the formatter or else with the computed decimals.
	 */
	public String getLabel( int i )
	{
		// With no formatter set, a new DefaultValueFormatter is made on each call from decimals as
		// it is at that moment, so decimals has to be written before labels are read.
		ChartValueFormatter formatter = valueFormatter != null ? valueFormatter : new DefaultValueFormatter( decimals );
		// i is not checked against entryCount, so callers must keep it below entryCount to get a
		// computed value.
		return formatter.getFormattedValue( entries[i] );
	}

	public int getLabelCount()
	{
		// Always six labels, whatever the value range.
		return 6;
	}

	public boolean isShowOnlyMinMax()
	{
		return false;
	}

	public boolean isDrawTopYLabelEntry()
	{
		return true;
	}

	public boolean isInverted()
	{
		return false;
	}

	public boolean isDrawLabels()
	{
		return true;
	}

	public boolean isDrawAxisLine()
	{
		return true;
	}

	public Typeface getTypeface()
	{
		return Typeface.DEFAULT;
	}

	public float getTextSize()
	{
		return ChartUtils.convertDpToPixel( 10f );
	}

	public int getTextColor()
	{
		return Color.BLACK;
	}

	public float getLabelXOffset()
	{
		return ChartUtils.convertDpToPixel( 5f );
	}

	public int getAxisLineColor()
	{
		return Color.GRAY;
	}

	public float getAxisLineWidth()
	{
		return ChartUtils.convertDpToPixel( 1f );
	}

	public int getGridColor()
	{
		return Color.LTGRAY;
	}

	public float getGridLineWidth()
	{
		return ChartUtils.convertDpToPixel( 0.5f );
	}

	public DashPathEffect getGridDashPathEffect()
	{
		return null;
	}

	public List<LimitLine> getLimitLines()
	{
		// Returns the list itself, so limit lines are added or removed through it.
		return limitLines;
	}
}
