/*
 * Static helpers that reach the running Application and its Resources for code without a Context
 * at hand. Each call goes through that single instance, so these helpers work only once it exists.
 */
package unnamed;

import android.content.res.Resources;

import com.jallebex.richtigtanken.Application;

public abstract class StringResources {
    public static Application getApplication() {
        return Application.getInstance(Application.class);
    }

    public static String getString(int res) {
        return getApplication().getString(res);
    }

    public static String getPlural(int resId, int quantity) {
        // quantity is passed twice, once to choose the plural form and once as its format
        // argument.
        return getResources().getQuantityString(resId, quantity, quantity);
    }

    public static String plural(int resId, int quantity, Object... formatArgs) {
        return String.format(getPlural(resId, quantity), formatArgs);
    }

    public static String fmt(int resId, Object... formatArgs) {
        String string = getString(resId);
        return String.format(string, formatArgs);
    }

    public static float getDensity() {
        return getResources().getDisplayMetrics().density;
    }

    public static String[] getStringArray(int array) {
        return getResources().getStringArray(array);
    }

    private static Resources getResources() {
        return getApplication().getResources();
    }
}
