package unnamed;

import android.graphics.Color;
import android.graphics.Paint;

/**
 * Base of the axis renderers: the axis' value-to-pixel transformer and the paints for labels,
 * axis line, grid and limit lines.
 */
public abstract class AbstractRenderer extends AxisRange
{
	protected final ValueTransformer transformer;
	protected final Paint labelPaint = new Paint( Paint.ANTI_ALIAS_FLAG );
	protected final Paint axisLinePaint = new Paint();
	protected final Paint gridPaint = new Paint();
	protected final Paint boldGridPaint = new Paint();
	/**
	 * Limit lines set their own style on it.
	 */
	protected final Paint limitLinePaint = new Paint( Paint.ANTI_ALIAS_FLAG );
	/**
	 * Fills the opening-hour bands (translucent).
	 */
	protected final Paint bandPaint = new Paint( Paint.ANTI_ALIAS_FLAG );

	public AbstractRenderer( ViewPortHandler viewPort, ValueTransformer transformer )
	{
		super( viewPort );
		this.transformer = transformer;

		axisLinePaint.setColor( Color.BLACK );
		axisLinePaint.setStrokeWidth( 1f );
		axisLinePaint.setStyle( Paint.Style.STROKE );

		gridPaint.setColor( Color.GRAY );
		// Alpha 90 of 255 makes the grey grid about 35 % opaque.
		gridPaint.setAlpha( 90 );
		gridPaint.setStrokeWidth( 1f );
		gridPaint.setStyle( Paint.Style.STROKE );

		// The bold grid lines use the same style as the plain ones; only the Paint object is
		// separate.
		boldGridPaint.setColor( Color.GRAY );
		boldGridPaint.setAlpha( 90 );
		boldGridPaint.setStrokeWidth( 1f );
		boldGridPaint.setStyle( Paint.Style.STROKE );

		bandPaint.setStyle( Paint.Style.FILL );
		// Alpha 40 of 255 (about 16 %) keeps the green band faint. It is drawn before the data, so
		// the line stays on top.
		bandPaint.setColor( Color.argb( 40, 76, 175, 80 ) );
	}
}
