package unnamed;

import java.util.List;

/**
 * Circle centres in value coordinates, x/y pairs from index 0 for the entries from the first
 * index up to (excluding) the last one.
 */
public class CircleBuffer
{
	public final float[] buffer;
	private float phaseX = 1f;
	private float phaseY = 1f;
	private int from;
	private int to;

	public CircleBuffer( int size )
	{
		buffer = new float[size];
	}

	public void setPhases( float phaseX, float phaseY )
	{
		this.phaseX = phaseX;
		this.phaseY = phaseY;
	}

	public void setMinX( int from )
	{
		this.from = from;
	}

	public void setMaxX( int to )
	{
		this.to = to;
	}

	public void feed( List<ChartValue> values )
	{
		// The fed share of the range is rounded up. Example: from 10, to 20, phaseX 0.5 give end
		// 15, feeding entries 10 to 14.
		int end = (int) Math.ceil( from + ( to - from ) * phaseX );
		int index = 0;
		// The length check stops the loop once every pair slot is filled.
		for ( int i = from; i < end && index + 1 < buffer.length; i++ )
		{
			ChartValue e = values.get( i );
			buffer[index++] = e.getX();
			buffer[index++] = e.getY() * phaseY;
		}
	}
}
