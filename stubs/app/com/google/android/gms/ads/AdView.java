// Stand-in for the Google Mobile Ads AdView (Play Services ads, not on Maven Central): an empty
// view that loads and shows no ads and makes no network calls.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout
{
	public AdView( Context context )
	{
		super( context );
	}

	public void setAdSize( AdSize adSize )
	{
	}

	public void setAdUnitId( String adUnitId )
	{
	}

	public void loadAd( AdRequest request )
	{
	}

	public void pause()
	{
	}

	public void resume()
	{
	}

	public void destroy()
	{
	}
}
