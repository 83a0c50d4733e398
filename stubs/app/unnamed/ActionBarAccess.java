// Stand-in for appcompat's support ActionBar: delegates to the framework ActionBar.
package unnamed;

import android.app.ActionBar;

public class ActionBarAccess
{
	private final ActionBar actionBar;

	public ActionBarAccess( ActionBar actionBar )
	{
		this.actionBar = actionBar;
	}

	public void setTitle( int resId )
	{
		actionBar.setTitle( resId );
	}

	public void setSubtitle( int resId )
	{
		actionBar.setSubtitle( resId );
	}
}
