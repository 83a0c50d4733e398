package unnamed;

import android.view.Window;

/**
 * An activity whose screen can be captured for feedback.
 */
public interface FeedbackHost
{
	/**
	 * Matches Activity.getWindow, so an activity implements this without extra code.
	 */
	Window getWindow();
}
