// Stand-in for the Google Mobile Ads AdSize (Play Services ads, not on Maven Central): a size in dp.
package com.google.android.gms.ads;

public final class AdSize
{
	/** The 320 x 50 dp banner. */
	public static final AdSize BANNER = new AdSize( 320, 50 );

	private final int width, height;

	public AdSize( int width, int height )
	{
		this.width = width;
		this.height = height;
	}

	public int getWidth()
	{
		return width;
	}

	public int getHeight()
	{
		return height;
	}
}
