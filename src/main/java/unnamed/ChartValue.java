package unnamed;

/**
 * One chart point: y is the value (a price), x the time in epoch milliseconds.
 */
public class ChartValue
{
	private final float y;
	private final float x;

	/**
	 * The order is y first, then x.
	 */
	public ChartValue( float y, long x )
	{
		this.y = y;
		this.x = x;
	}

	public float getX()
	{
		return x;
	}

	public float getY()
	{
		return y;
	}
}
