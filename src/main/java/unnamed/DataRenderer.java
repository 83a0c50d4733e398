package unnamed;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

/**
 * Base of the renderers that draw the data sets (lines, circles, value texts).
 */
public abstract class DataRenderer extends AxisRange
{
	protected final ChartAnimator animator;
	/**
	 * Shared paint for lines and fills; each drawing step sets its own style and colour.
	 */
	protected final Paint renderPaint = new Paint( Paint.ANTI_ALIAS_FLAG );
	protected final Paint highlightPaint = new Paint( Paint.ANTI_ALIAS_FLAG );
	protected final Paint valuePaint = new Paint( Paint.ANTI_ALIAS_FLAG );

	/**
	 * Defaults: highlight lines are 2 px strokes, and value text is centred at 9 dp.
	 * applyValueTextStyle replaces the value colour and size for each set.
	 */
	public DataRenderer( ChartAnimator animator, ViewPortHandler viewPort )
	{
		super( viewPort );
		this.animator = animator;
		renderPaint.setStyle( Paint.Style.FILL );
		highlightPaint.setStyle( Paint.Style.STROKE );
		highlightPaint.setStrokeWidth( 2f );
		highlightPaint.setColor( Color.rgb( 255, 187, 115 ) );
		valuePaint.setColor( Color.rgb( 63, 63, 63 ) );
		valuePaint.setTextAlign( Paint.Align.CENTER );
		valuePaint.setTextSize( ChartUtils.convertDpToPixel( 9f ) );
	}

	/**
	 * Sets the value text colour and size of the data set on the value paint.
	 */
	protected void applyValueTextStyle( DataSet set )
	{
		valuePaint.setColor( set.getValueTextColor() );
		valuePaint.setTextSize( set.getValueTextSize() );
	}

	/**
	 * Sizes the per-set buffers; runs whenever the data is set.
	 */
	public abstract void initBuffers();

	/**
	 * Draws the lines and fills of the visible sets.
	 */
	public abstract void drawData( Canvas c );

	/**
	 * Draws crosshairs for the given highlights.
	 */
	public abstract void drawHighlighted( Canvas c, Highlight[] indices );

	/**
	 * Draws the value labels above the points.
	 */
	public abstract void drawValues( Canvas c );

	/**
	 * Draws a circle for each visible point.
	 */
	public abstract void drawCircles( Canvas c );
}
