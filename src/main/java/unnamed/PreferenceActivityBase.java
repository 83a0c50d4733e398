package unnamed;

import android.preference.PreferenceActivity;

/**
 * Base of the settings screen: the framework preference activity with its headers; the
 * subclass adds its own toolbar.
 */
public abstract class PreferenceActivityBase extends PreferenceActivity
{
}
