// Stand-in for appcompat's AppCompatActivity: a framework Activity whose "support" action bar is
// the framework action bar, set from a toolbar. The themes must have no window action bar.
package unnamed;

import android.app.ActionBar;
import android.app.Activity;
import android.support.v7.widget.Toolbar;

public class ActionBarHost extends Activity
{
	/** The toolbar becomes the action bar, so options menus go to it. */
	public void setSupportActionBar( Toolbar toolbar )
	{
		setActionBar( toolbar );
	}

	/** The current action bar, or null when the activity has none. */
	public ActionBarAccess getActionBarAccess()
	{
		final ActionBar actionBar = getActionBar();
		return actionBar != null ? new ActionBarAccess( actionBar ) : null;
	}
}
