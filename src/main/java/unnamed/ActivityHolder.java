/*
 * Immutable wrapper that carries one Activity, set at construction and returned unchanged.
 */
package unnamed;

import android.app.Activity;

public class ActivityHolder {
    private final Activity activity;

    public ActivityHolder(Activity activity) {
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }
}
