package unnamed;

import android.graphics.Color;
import android.graphics.Typeface;

import java.util.ArrayList;
import java.util.List;

/**
 * The time (x) axis: major labels above the content, minor labels below, and the station whose
 * opening hours are shaded.
 */
public class TimeAxis
{
	/**
	 * Where the labels go; the renderer always draws both sides.
	 */
	public enum Position
	{
		/**
		 * The only constant, so setPosition cannot choose any other layout.
		 */
		BOTH_SIDED
	}

	/**
	 * Label size in pixels, written by TimeAxisRenderer.computeLabelSize.
	 */
	public int labelWidth = 1;
	/**
	 * Both sizes start at 1 and hold that value until the renderer measures the labels.
	 */
	public int labelHeight = 1;

	/**
	 * Stored by setPosition but not read by any getter here.
	 */
	private Position position = Position.BOTH_SIDED;
	private GasStation station;
	/**
	 * getLimitLines hands out this live list, so callers add and remove lines on it directly.
	 */
	private final List<LimitLine> limitLines = new ArrayList<>();

	public void setPosition( Position position )
	{
		this.position = position;
	}

	/**
	 * The station whose opening hours the axis shades.
	 */
	public void setStation( GasStation station )
	{
		this.station = station;
	}

	public GasStation getStation()
	{
		return station;
	}

	/**
	 * This flag and the three after it are fixed, with no setters, so the axis always draws.
	 */
	public boolean isEnabled()
	{
		return true;
	}

	public boolean isDrawGridLines()
	{
		return true;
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
		// Converted from dp on each call, so the size follows the display density.
		return ChartUtils.convertDpToPixel( 10f );
	}

	public int getTextColor()
	{
		return Color.BLACK;
	}

	public int getAxisLineColor()
	{
		return Color.GRAY;
	}

	public float getAxisLineWidth()
	{
		return ChartUtils.convertDpToPixel( 1f );
	}

	public float getGridLineWidth()
	{
		return ChartUtils.convertDpToPixel( 0.5f );
	}

	public List<LimitLine> getLimitLines()
	{
		return limitLines;
	}
}
