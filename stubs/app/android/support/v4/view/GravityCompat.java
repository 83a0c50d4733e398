// Stand-in for support-v4's GravityCompat (not in the r7 jar): the relative START gravity.
package android.support.v4.view;

import android.view.Gravity;

public final class GravityCompat
{
	/** Leading edge; DrawerLayout resolves it against the layout direction. */
	public static final int START = Gravity.START;

	private GravityCompat()
	{
	}
}
