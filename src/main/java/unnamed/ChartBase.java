package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

/**
 * A chart view with a time x axis, left and right value axes and one data renderer. It lays out
 * the content area, maps values to pixels and lets the user drag and pinch the viewport.
 */
public abstract class ChartBase<T extends LineData> extends View
{
	/**
	 * The subclass must set this in init(), because setData calls it.
	 */
	protected DataRenderer renderer;
	protected ChartAnimator animator;
	protected ViewPortHandler mViewPortHandler;
	protected T data;
	/**
	 * The x range of the data (xChartMax - xChartMin).
	 */
	protected float axisRange;

	private float xChartMin;
	private float xChartMax;
	private float yChartMin;
	private float yChartMax;

	private TimeAxis xAxis;
	private YAxis axisLeft;
	private YAxis axisRight;
	private ValueTransformer leftTransformer;
	private ValueTransformer rightTransformer;
	private TimeAxisRenderer xAxisRenderer;
	private YAxisRenderer axisRendererLeft;
	private YAxisRenderer axisRendererRight;

	private String description;
	private Paint descriptionPaint;
	private int maxVisibleCount = 100;

	private boolean touchEnabled = true;
	private boolean dragEnabled = true;
	private boolean scaleEnabled = true;
	private boolean pinchZoom;
	private ScaleGestureDetector scaleDetector;
	private float lastTouchX;
	private float lastTouchY;

	public ChartBase( Context context )
	{
		super( context );
		init();
	}

	public ChartBase( Context context, AttributeSet attrs )
	{
		super( context, attrs );
		init();
	}

	public ChartBase( Context context, AttributeSet attrs, int defStyle )
	{
		super( context, attrs, defStyle );
		init();
	}

	/**
	 * Creates the viewport, axes, transformers and axis renderers; subclasses add the data
	 * renderer after calling this.
	 */
	protected void init()
	{
		mViewPortHandler = new ViewPortHandler();
		animator = new ChartAnimator();
		xAxis = new TimeAxis();
		axisLeft = new YAxis( YAxis.AxisPosition.LEFT );
		axisRight = new YAxis( YAxis.AxisPosition.RIGHT );
		// Both transformers share the viewport handler, so inset and touch changes reach both.
		leftTransformer = new ValueTransformer( mViewPortHandler );
		rightTransformer = new ValueTransformer( mViewPortHandler );
		// The x axis draws with the left transformer. prepareMatrices gives both transformers the
		// same value range.
		xAxisRenderer = new TimeAxisRenderer( mViewPortHandler, xAxis, leftTransformer );
		axisRendererLeft = new YAxisRenderer( mViewPortHandler, axisLeft, leftTransformer );
		axisRendererRight = new YAxisRenderer( mViewPortHandler, axisRight, rightTransformer );

		descriptionPaint = new Paint( Paint.ANTI_ALIAS_FLAG );
		descriptionPaint.setColor( Color.BLACK );
		descriptionPaint.setTextAlign( Paint.Align.RIGHT );
		descriptionPaint.setTextSize( ChartUtils.convertDpToPixel( 9f ) );

		// getContext() is available here because init() runs after the super constructor.
		scaleDetector = new ScaleGestureDetector( getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener()
		{
			@Override
			public boolean onScale( ScaleGestureDetector detector )
			{
				return zoomBy( detector );
			}
		} );
	}

	/**
	 * The x range comes from the data; the y range gets 10 % space above and below (at least 0.1
	 * when all values are equal), so the price line does not touch the edges.
	 */
	protected void calcMinMax()
	{
		xChartMin = data.getXMin();
		xChartMax = data.getXMax();
		// This is 0 when every point has the same x value.
		axisRange = Math.abs( xChartMax - xChartMin );

		float min = data.getYMin();
		float max = data.getYMax();
		// For example, prices from 1.50 to 1.70 give space 0.02 and a range of 1.48 to 1.72.
		float space = ( max - min ) * 0.1f;
		if ( space == 0 )
			space = Math.max( Math.abs( max ) * 0.1f, 0.1f );
		yChartMin = min - space;
		yChartMax = max + space;
	}

	public void setData( T data )
	{
		this.data = data;
		// The range must be computed first, because calculateOffsets measures the y labels over
		// it.
		calcMinMax();
		renderer.initBuffers();
		calculateOffsets();
		invalidate();
	}

	@Override
	protected void onSizeChanged( int w, int h, int oldw, int oldh )
	{
		super.onSizeChanged( w, h, oldw, oldh );
		// The size is only known from here on. Offsets skipped during an earlier setData are
		// computed now.
		mViewPortHandler.setDimensions( w, h );
		calculateOffsets();
	}

	/**
	 * Leaves room around the content for the value labels (left), the major time labels (above)
	 * and the minor ones (below), then sets up the value-to-pixel matrices.
	 */
	private void calculateOffsets()
	{
		// Whichever of setData and onSizeChanged comes second does the work.
		if ( data == null || mViewPortHandler.getChartWidth() <= 0 || mViewPortHandler.getChartHeight() <= 0 )
			return;

		// The x label size must be measured first, because it sets every inset below.
		xAxisRenderer.computeLabelSize();
		float margin = ChartUtils.convertDpToPixel( 4f );
		// Each side gets the wider of its y labels and half a time label; a disabled axis counts
		// as 0.
		float left = Math.max( yLabelWidth( axisLeft, axisRendererLeft ), xAxis.labelWidth / 2f );
		float right = Math.max( yLabelWidth( axisRight, axisRendererRight ), xAxis.labelWidth / 2f );
		// With a 4 dp margin, the top inset is the label height plus 8 dp and the bottom inset the
		// label height plus 10.4 dp.
		float top = xAxis.labelHeight + margin * 2;
		float bottom = xAxis.labelHeight + margin * 1.6f + margin;
		mViewPortHandler.setContentInset( left, top, right, bottom );

		prepareMatrices();
	}

	/**
	 * The room the labels of an enabled axis need, from the labels of the full y range.
	 */
	private float yLabelWidth( YAxis axis, YAxisRenderer axisRenderer )
	{
		if ( !axis.isEnabled() || !axis.isDrawLabels() )
			return 0;

		// Fills axis.entryCount and the labels that are measured below.
		axisRenderer.computeAxisRange( yChartMin, yChartMax );
		Paint paint = new Paint();
		paint.setTypeface( axis.getTypeface() );
		paint.setTextSize( axis.getTextSize() );
		float width = 0;
		for ( int i = 0; i < axis.entryCount; i++ )
			width = Math.max( width, ChartUtils.calcTextWidth( paint, axis.getLabel( i ) ) );
		// The label offset applies on both sides of the text.
		return width + axis.getLabelXOffset() * 2;
	}

	private void prepareMatrices()
	{
		// Both axes map the same y range, so left and right labels mark the same values.
		float yRange = yChartMax - yChartMin;
		leftTransformer.prepareOffsetMatrix( axisLeft.isInverted() );
		leftTransformer.prepareValuePxMatrix( xChartMin, axisRange, yRange, yChartMin );
		rightTransformer.prepareOffsetMatrix( axisRight.isInverted() );
		rightTransformer.prepareValuePxMatrix( xChartMin, axisRange, yRange, yChartMin );
	}

	@Override
	protected void onDraw( Canvas canvas )
	{
		super.onDraw( canvas );
		if ( data == null || mViewPortHandler.getContentWidth() <= 0 )
			return;

		// Axis entries are refreshed on every frame, before any axis drawing reads them.
		axisRendererLeft.computeAxisRange( yChartMin, yChartMax );
		if ( axisRight.isEnabled() )
			axisRendererRight.computeAxisRange( yChartMin, yChartMax );

		xAxisRenderer.drawAxisLine( canvas );
		axisRendererLeft.renderAxisLine( canvas );
		if ( axisRight.isEnabled() )
			axisRendererRight.renderAxisLine( canvas );

		// Grid, limit lines and data are clipped to the content. Circles, labels and values come
		// after the restore and may reach into the margins.
		int save = canvas.save();
		canvas.clipRect( mViewPortHandler.getContentRect() );
		// Also computes the ticks and shades the opening hours, which the labels below rely on.
		xAxisRenderer.drawGridLines( canvas );
		axisRendererLeft.renderGridLines( canvas );
		if ( axisRight.isEnabled() )
			axisRendererRight.renderGridLines( canvas );
		xAxisRenderer.drawLimitLines( canvas );
		axisRendererLeft.renderLimitLines( canvas );
		if ( axisRight.isEnabled() )
			axisRendererRight.renderLimitLines( canvas );
		renderer.drawData( canvas );
		canvas.restoreToCount( save );

		renderer.drawCircles( canvas );
		xAxisRenderer.drawAxisLabel( canvas );
		axisRendererLeft.renderAxisLabels( canvas );
		if ( axisRight.isEnabled() )
			axisRendererRight.renderAxisLabels( canvas );
		renderer.drawValues( canvas );

		// The text ends at the right inset edge, 2 dp above the bottom of the view.
		if ( description != null && !description.isEmpty() )
			canvas.drawText( description, getWidth() - mViewPortHandler.getOffsetRight(), getHeight() - ChartUtils.convertDpToPixel( 2f ), descriptionPaint );
	}

	@Override
	public boolean onTouchEvent( MotionEvent event )
	{
		if ( !touchEnabled || data == null )
			return super.onTouchEvent( event );

		// The detector sees every event first, so isInProgress below is current.
		if ( scaleEnabled )
			scaleDetector.onTouchEvent( event );

		switch ( event.getActionMasked() )
		{
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_POINTER_DOWN:
			case MotionEvent.ACTION_POINTER_UP:
				// Restart the drag from the pointer that now leads.
				int index = event.getActionMasked() == MotionEvent.ACTION_POINTER_UP && event.getActionIndex() == 0 ? 1 : 0;
				lastTouchX = event.getX( index );
				lastTouchY = event.getY( index );
				// A second finger starts a pinch, which the parent must not take away.
				if ( event.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN && getParent() != null )
					getParent().requestDisallowInterceptTouchEvent( true );
				break;
			case MotionEvent.ACTION_MOVE:
				float dx = event.getX() - lastTouchX;
				float dy = event.getY() - lastTouchY;
				// The last position is updated even when no drag happens, so a drag resuming after
				// a pinch does not jump.
				lastTouchX = event.getX();
				lastTouchY = event.getY();
				if ( dragEnabled && event.getPointerCount() == 1 && !scaleDetector.isInProgress() )
				{
					// A mostly sideways drag belongs to the chart, not to a scrolling parent.
					if ( Math.abs( dx ) > Math.abs( dy ) && getParent() != null )
						getParent().requestDisallowInterceptTouchEvent( true );
					// This works on a copy, so the handler's own matrix changes only through
					// refresh.
					Matrix matrix = new Matrix( mViewPortHandler.getTouchMatrix() );
					matrix.postTranslate( dx, dy );
					mViewPortHandler.refresh( matrix, this );
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// Every gesture ends by allowing the parent to intercept again.
				if ( getParent() != null )
					getParent().requestDisallowInterceptTouchEvent( false );
				break;
		}
		// Consuming every event keeps the following MOVE and UP events coming to this view.
		return true;
	}

	/**
	 * Pinch zoom at the gesture's focus; without pinch zoom x and y scale separately.
	 */
	private boolean zoomBy( ScaleGestureDetector detector )
	{
		float scaleX = detector.getScaleFactor();
		float scaleY = detector.getScaleFactor();
		if ( !pinchZoom )
		{
			// A previous span of 0 leaves that axis unscaled. For example, an x span going from
			// 200 to 300 px zooms x by 1.5.
			scaleX = detector.getPreviousSpanX() > 0 ? detector.getCurrentSpanX() / detector.getPreviousSpanX() : 1f;
			scaleY = detector.getPreviousSpanY() > 0 ? detector.getCurrentSpanY() / detector.getPreviousSpanY() : 1f;
		}
		// The touch matrix works on coordinates relative to the content's bottom left corner.
		float x = detector.getFocusX() - mViewPortHandler.getContentLeft();
		// For a focus inside the content, y is 0 or negative.
		float y = detector.getFocusY() - mViewPortHandler.getContentBottom();
		mViewPortHandler.refresh( mViewPortHandler.getZoomMatrix( scaleX, scaleY, x, y ), this );
		// Returning true makes the detector measure the next factor from this event.
		return true;
	}

	public ViewPortHandler getViewPortHandler()
	{
		return mViewPortHandler;
	}

	public TimeAxis getXAxis()
	{
		return xAxis;
	}

	public YAxis getAxisLeft()
	{
		return axisLeft;
	}

	public YAxis getAxisRight()
	{
		return axisRight;
	}

	public ValueTransformer getTransformer( YAxis.AxisPosition axis )
	{
		// Any position other than LEFT gives the right transformer.
		return axis == YAxis.AxisPosition.LEFT ? leftTransformer : rightTransformer;
	}

	public float getXChartMax()
	{
		return xChartMax;
	}

	public float getYChartMax()
	{
		return yChartMax;
	}

	public float getYChartMin()
	{
		return yChartMin;
	}

	public void setMaxVisibleValueCount( int count )
	{
		maxVisibleCount = count;
	}

	public int getMaxVisibleCount()
	{
		return maxVisibleCount;
	}

	/**
	 * Text drawn in the bottom right corner; null for none.
	 */
	public void setDescription( String description )
	{
		this.description = description;
	}

	public void setTouchEnabled( boolean enabled )
	{
		touchEnabled = enabled;
	}

	public void setDragEnabled( boolean enabled )
	{
		dragEnabled = enabled;
	}

	public void setScaleEnabled( boolean enabled )
	{
		scaleEnabled = enabled;
	}

	public void setPinchZoom( boolean enabled )
	{
		pinchZoom = enabled;
	}

	/**
	 * Closes the fill area at the bottom of the chart for positive values, at the top for
	 * negative ones and at zero for sets crossing it.
	 */
	public static class DefaultFillFormatter implements FillFormatter
	{
		@Override
		public float getFillLinePosition( DataSet dataSet, LineData data, float yChartMax, float yChartMin )
		{
			if ( dataSet.getYMin() >= 0 )
				return yChartMin;
			if ( dataSet.getYMax() <= 0 )
				return yChartMax;
			// A set with values on both sides of zero is filled to the zero line.
			return 0;
		}
	}
}
