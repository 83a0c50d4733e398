// Stand-in for a crash reporter (an outside service that can't be had): init only logs, so
// crashes keep the platform's default handling.
package unnamed;

import android.util.Log;

public final class Diagnostics
{
	private Diagnostics()
	{
	}

	public static void init( android.app.Application application )
	{
		Log.i( "Diagnostics", "crash reporting is not available; started for " + application.getPackageName() );
	}
}
