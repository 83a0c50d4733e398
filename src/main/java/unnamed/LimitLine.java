/*
 * Pairs an axis value with a label for a marker line. Every drawing attribute is fixed: a red line
 * one dp wide with no dash effect, and black filled 9 dp text aligned to the right.
 */
package unnamed;

import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;

/**
 * A labelled line at a fixed value of an axis.
 */
public class LimitLine
{
	public enum LabelAlignment
	{
		POS_LEFT, POS_RIGHT
	}

	private final float limit;
	private final String label;

	public LimitLine( float limit, String label )
	{
		this.limit = limit;
		this.label = label;
	}

	public float getLimit()
	{
		return limit;
	}

	public String getLabel()
	{
		return label;
	}

	public int getLineColor()
	{
		return Color.RED;
	}

	public float getLineWidth()
	{
		// Converted on each call, so the pixel width follows the current display density.
		return ChartUtils.convertDpToPixel( 1f );
	}

	public DashPathEffect getDashPathEffect()
	{
		return null;
	}

	public Paint.Style getTextStyle()
	{
		return Paint.Style.FILL;
	}

	public int getTextColor()
	{
		return Color.BLACK;
	}

	public float getTextSize()
	{
		return ChartUtils.convertDpToPixel( 9f );
	}

	public LabelAlignment getLabelPosition()
	{
		return LabelAlignment.POS_RIGHT;
	}
}
