/*
 * Tracks the app's foreground state through activity lifecycle callbacks that the constructor
 * registers on the Application. The first activity creation runs one-time service setup and the
 * launch-count rating prompt, while every creation applies the chosen theme. A count of started
 * activities turns connectivity listening on when the first one starts and off when the last one
 * stops. The most recently resumed activity is held weakly so it is not kept alive, and the
 * selected screen is stored here and announces each change as an event.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.jallebex.richtigtanken.R;

import java.lang.ref.WeakReference;

public final class AppLifecycleTracker {

	/**
	 * Started minus stopped activities; zero means none is visible.
	 */
	private int startedActivityCount = 0;
	/**
	 * Weak so a finished activity can be collected; get() returns null after clear() or
	 * collection.
	 */
	private WeakReference<Activity> currentActivity = new WeakReference<>(null);
	private boolean initialized;
	private Screen screen = Screen.NONE;

	public enum Screen {
		NONE,
		MAP,
		STATIONS,
		FAVORITES;

		/**
		 * Maps a tab position to a screen: 0 MAP, 1 STATIONS, 2 FAVORITES; any other value, e.g.
		 * -1 or 3, gives NONE.
		 */
		public static Screen fromIndex(int tab) {
			switch (tab) {
				case 0:
					return MAP;
				case 1:
					return STATIONS;
				case 2:
					return FAVORITES;
				default:
					return NONE;
			}
		}
	}

	private final Application.ActivityLifecycleCallbacks lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
		@Override
		public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
			// Runs on every creation, before the once-only guard, so each activity gets the theme;
			// with both settings off the activity keeps its default theme.
			if (AppSettings.isDarkTheme() || AppSettings.isOldStyle())
				activity.setTheme(AppSettings.isDarkTheme() ? (AppSettings.isOldStyle() ? R.style.Theme_JallebexDark_Old : R.style.Theme_JallebexDark) : (AppSettings.isOldStyle() ? R.style.Theme_Jallebex_Old : R.style.Theme_Jallebex));
			if (initialized)
				return;
			com.jallebex.richtigtanken.Application.initServices();
			com.jallebex.richtigtanken.Application.post(new ActivityHolder(activity));
			initialized = true;
			// Handle the Rate this app - Dialog
			final int launchCount = AppSettings.getStartCount();
			// -1 marks the prompt as done, so the count stops growing. Example: stored 49 is saved
			// as 50 with no dialog; on the next launch, stored 50 is saved as 51, the dialog
			// shows, and then -1 is stored.
			if (launchCount != -1)
				AppSettings.setStartCount(launchCount + 1);
			if (launchCount >= 50) {
				new AlertDialog.Builder(activity).setTitle(R.string.rating_dialog_title)
						.setMessage(R.string.rating_dialog_message)
						.setCancelable(true)
						.setNegativeButton(R.string.rating_dialog_negative_button, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
							}
						})
						.setPositiveButton(R.string.rating_dialog_positive_button, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								final String appPackageName = activity.getApplicationContext().getPackageName();
								activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
							}
						})
						.create()
						.show();
				// Stored right after show(), so the prompt appears once whichever button is
				// pressed or if it is cancelled.
				AppSettings.setStartCount(-1);
			}
		}

		@Override
		public void onActivityStarted(Activity activity) {
			// Only the step from no started activity to one requests a location and starts network
			// listening.
			if (startedActivityCount == 0) {
				com.jallebex.richtigtanken.Application.post(new LocationRequested());
				com.jallebex.richtigtanken.Application.getInstance(ConnectivityMonitor.class).setListening(true);
			}
			startedActivityCount++;
		}

		@Override
		public void onActivityResumed(Activity activity) {
			currentActivity = new WeakReference<>(activity);
		}

		@Override
		public void onActivityPaused(Activity activity) {

		}

		@Override
		public void onActivityStopped(Activity activity) {
			// Clears only if the stopping activity is still the current one, because a newer
			// activity may already have resumed before the old one stops.
			if (currentActivity.get() == activity)
				currentActivity.clear();
			startedActivityCount--;
			// Stops listening when the last started activity stops.
			if (startedActivityCount == 0)
				com.jallebex.richtigtanken.Application.getInstance(ConnectivityMonitor.class).setListening(false);
		}

		@Override
		public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

		}

		@Override
		public void onActivityDestroyed(Activity activity) {

		}
	};

	public AppLifecycleTracker() {
		com.jallebex.richtigtanken.Application.getInstance(com.jallebex.richtigtanken.Application.class).registerActivityLifecycleCallbacks(lifecycleCallbacks);
	}

	public Activity getActivity() {
		return currentActivity.get();
	}

	public void setScreen(int screen) {
		setScreen(Screen.fromIndex(screen));
	}

	public void setScreen(Screen screen) {
		// Posts a ScreenChangedEvent only on a real change, so setting the same screen again posts
		// nothing.
		if (this.screen != screen) {
			this.screen = screen;
			com.jallebex.richtigtanken.Application.post(new ScreenChangedEvent());
		}
	}

	public Screen getScreen() {
		return screen;
	}

}
