// Stand-in for the Google Mobile Ads AdView (Play Services ads, not on Maven Central): an empty
// view that records its size, unit id and state and makes no network calls. Test hooks:
// getAdSize, getAdUnitId, isLoaded, isPaused, isDestroyed.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout
{
	private AdSize adSize;
	private String adUnitId;
	private boolean loaded, paused, destroyed;

	public AdView( Context context )
	{
		super( context );
	}

	public void setAdSize( AdSize adSize )
	{
		this.adSize = adSize;
	}

	public void setAdUnitId( String adUnitId )
	{
		this.adUnitId = adUnitId;
	}

	public void loadAd( AdRequest request )
	{
		loaded = true;
	}

	public void pause()
	{
		paused = true;
	}

	public void resume()
	{
		paused = false;
	}

	public void destroy()
	{
		destroyed = true;
	}

	public AdSize getAdSize()
	{
		return adSize;
	}

	public String getAdUnitId()
	{
		return adUnitId;
	}

	public boolean isLoaded()
	{
		return loaded;
	}

	public boolean isPaused()
	{
		return paused;
	}

	public boolean isDestroyed()
	{
		return destroyed;
	}
}
