package unnamed;

/**
 * Animation phases of the chart; no animation is ever started, so both phases stay at 1 (all
 * drawn).
 */
public class ChartAnimator
{
	/**
	 * There are no setters, so both values stay 1 for the object's whole life.
	 */
	private float phaseX = 1f;
	private float phaseY = 1f;

	public float getPhaseX()
	{
		return phaseX;
	}

	public float getPhaseY()
	{
		return phaseY;
	}
}
