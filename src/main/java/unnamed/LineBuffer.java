package unnamed;

import java.util.List;

/**
 * Line segments of a stepped line in value coordinates, 4 floats (x0, y0, x1, y1) each: from
 * every point a horizontal step to the next point's x, then a vertical step to its y.
 */
public class LineBuffer
{
	public final float[] buffer;
	private int index;
	private float phaseX = 1f;
	private float phaseY = 1f;
	private int from;
	private int to;

	public LineBuffer( int entryCount )
	{
		// Each gap between two points takes two segments of 4 floats, so n points need (n - 1) * 8
		// floats. Fewer than two points give an empty buffer.
		buffer = new float[Math.max( 0, entryCount - 1 ) * 8];
	}

	public void setPhases( float phaseX, float phaseY )
	{
		this.phaseX = phaseX;
		this.phaseY = phaseY;
	}

	/**
	 * First index to draw from.
	 */
	public void setMinX( int from )
	{
		this.from = from;
	}

	/**
	 * Last index to draw to (inclusive).
	 */
	public void setMaxX( int to )
	{
		this.to = to;
	}

	public void feed( List<ChartValue> values )
	{
		// Reset so that size() counts only this feed.
		index = 0;
		// Clamped to the last index because each step also reads j + 1. Example: from 2, to 6,
		// phaseX 0.5 give last 4, so steps 2->3 and 3->4.
		int last = Math.min( from + (int) Math.ceil( ( to - from ) * phaseX ), values.size() - 1 );
		for ( int j = from; j < last; j++ )
		{
			ChartValue e = values.get( j );
			ChartValue next = values.get( j + 1 );
			float y = e.getY() * phaseY;
			float nextY = next.getY() * phaseY;
			add( e.getX(), y, next.getX(), y );
			// The vertical step sits at the next point's x.
			add( next.getX(), y, next.getX(), nextY );
		}
	}

	private void add( float x0, float y0, float x1, float y1 )
	{
		buffer[index++] = x0;
		buffer[index++] = y0;
		buffer[index++] = x1;
		buffer[index++] = y1;
	}

	/**
	 * The number of floats written by the last feed.
	 */
	public int size()
	{
		return index;
	}
}
