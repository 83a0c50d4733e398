/*
 * Renders LineData through a LineChartRenderer that init creates with this view as its own
 * LineDataProvider. The view hands the renderer's provider calls its data, fill formatter and
 * highlight line width. calcMinMax widens a zero axis range, and setFillFormatter replaces a null
 * formatter with a default one.
 */
package com.jallebex.charting.chart;

import android.content.Context;
import android.util.AttributeSet;

import unnamed.ChartBase;
import unnamed.FillFormatter;
import unnamed.LineChartRenderer;
import unnamed.LineData;
import unnamed.LineDataProvider;

public class StepLineChart extends ChartBase<LineData> implements LineDataProvider
{
	private float highlightLineWidth = 3;
	private FillFormatter fillFormatter;
	
	public StepLineChart(Context context)
	{
		super(context);
	}

	public StepLineChart(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public StepLineChart(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	@Override
	protected void init()
	{
		super.init();

		renderer = new LineChartRenderer(this, animator, mViewPortHandler);
		fillFormatter = new ChartBase.DefaultFillFormatter();
	}

	@Override
	protected void calcMinMax()
	{
		super.calcMinMax();
		
		// When all values are equal the range comes out as 0, so it is widened to 1; for example,
		// entries all at 5 give a range of 1 instead of 0. With no entries it stays 0.
		if (axisRange == 0f && data.getEntryCount() > 0)
			axisRange = 1;
	}
	
	@Override
	public LineData getLineData()
	{
		return data;
	}

	@Override
	public FillFormatter getFillFormatter()
	{
		return fillFormatter;
	}
	
	public void setFillFormatter(FillFormatter formatter)
	{
		// Null falls back to a fresh default formatter, so getFillFormatter does not return null
		// after this call.
		if (formatter == null)
			formatter = new ChartBase.DefaultFillFormatter();

		fillFormatter = formatter;
	}

	/**
	 * Returns the stroke-width of the highlight indicator lines. This
	 * is set to 3f by default.
	 */
	public float getHighlightLineWidth()
	{
		return highlightLineWidth;
	}

	/**
	 * Sets the stroke-width of the highlight indicator lines.
	 */
	public void setHighlightLineWidth(float width)
	{
		highlightLineWidth = width;
	}
}
