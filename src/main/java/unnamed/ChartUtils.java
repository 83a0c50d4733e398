package unnamed;

import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Unit conversion, text measuring and rounding helpers of the chart.
 */
public final class ChartUtils
{
	/**
	 * Not instantiable; all members are static.
	 */
	private ChartUtils()
	{
	}

	/**
	 * Uses the system display density, so 1 dp is 2 px at density 2.
	 */
	public static float convertDpToPixel( float dp )
	{
		return dp * Resources.getSystem().getDisplayMetrics().density;
	}

	public static int calcTextWidth( Paint paint, String text )
	{
		// The cast drops the fraction, so 12.9 px of text counts as 12.
		return (int) paint.measureText( text );
	}

	/**
	 * Measures the inked glyph bounds of this text, so "ace" comes out lower than "Ag" at the same
	 * size.
	 */
	public static int calcTextHeight( Paint paint, String text )
	{
		Rect bounds = new Rect();
		paint.getTextBounds( text, 0, text.length(), bounds );
		return bounds.height();
	}

	/**
	 * Rounds a positive interval up to one significant digit, e.g. 0.13 -> 0.2, 4.2 -> 5.
	 */
	public static double getNiceInterval( double interval )
	{
		// The interval must be positive, since log10 of zero or a negative gives no usable
		// exponent. Example: 0.13 has log10 about -0.89, so the exponent is -1.
		int exponent = (int) Math.floor( Math.log10( interval ) );
		// Taking the absolute exponent keeps magnitude a whole power of ten, which a double holds
		// exactly; 0.13 gives 10 and digits 1.3.
		double magnitude = Math.pow( 10, Math.abs( exponent ) );
		double digits = exponent < 0 ? interval * magnitude : interval / magnitude;
		// The small tolerance keeps float noise (3.0000000001) from rounding up a whole digit.
		double digit = Math.ceil( digits - 1e-9 );
		return exponent < 0 ? digit / magnitude : digit * magnitude;
	}

	/**
	 * The next double above the value, so that a bound computed as a multiple still counts as
	 * reached after adding up the interval.
	 */
	public static double roundUp( double value )
	{
		return Math.nextUp( value );
	}
}
