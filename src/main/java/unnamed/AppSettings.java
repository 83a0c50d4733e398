/*
 * Static accessors over the app's default SharedPreferences. Keys are either literal strings or
 * string resource ids resolved through StringResources, and both kinds address the same preference
 * file. The first access creates the preferences and a BackupManager and registers a change
 * listener. From then on, every change to the file calls dataChanged. Numeric settings stored as
 * strings are parsed with Integer.parseInt. The two sort orders are stored as booleans, where true
 * means Price and an unset key reads as Price.
 */
package unnamed;

import android.app.backup.BackupManager;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.common.collect.Iterables;
import com.google.common.collect.Sets;
import com.jallebex.richtigtanken.Application;
import com.jallebex.richtigtanken.R;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public abstract class AppSettings {
    /**
     * Assigned in getPrefs before the listener is registered, so the listener never runs while
     * this is null.
     */
    private static BackupManager backupManager;

    /**
     * Kept in a static field because SharedPreferences holds registered listeners only weakly;
     * without a strong reference it could be collected and stop firing.
     */
    private static final SharedPreferences.OnSharedPreferenceChangeListener preferenceChangeListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
        @Override
        public void onSharedPreferenceChanged(final SharedPreferences sharedPreferences, final String key) {
            // Fires for any key of the default preferences, including writes made outside this
            // class, and asks the backup service to schedule a backup.
            backupManager.dataChanged();
        }
    };
    private static SharedPreferences prefs;

    /**
     * Every getter and setter goes through here, so no separate init call is needed; it requires
     * the Application from StringResources to exist already.
     */
    private static SharedPreferences getPrefs() {
        if (prefs == null) {
            final Application instance = StringResources.getApplication();
            backupManager = new BackupManager(instance);
            prefs = PreferenceManager.getDefaultSharedPreferences(instance);
            prefs.registerOnSharedPreferenceChangeListener(preferenceChangeListener);
        }
        return prefs;
    }

    private static int getInt(String key, int def) {
        return getPrefs().getInt(key, def);
    }

    private static String getString(String key, String def) {
        return getPrefs().getString(key, def);
    }

    /**
     * Returns def itself when the key is absent, otherwise a copy, so callers can modify the
     * result without touching the set SharedPreferences handed out.
     */
    private static Set<String> getStringSet(String key, Set<String> def) {
        final Set<String> val = getPrefs().getStringSet(key, null);
        if (val == null)
            return def;
        return new HashSet<>(val);
    }

    public static void setStartCount(int count) {
        putIntRes(R.string.pref_key_start_count, count);
    }

    public static void setStationsSort(SortOrder value) {
        // Price is stored as true and any other order as false.
        putBoolean("stations:sort", value == SortOrder.Price);
    }

    public static void setFuelType(String value) {
        putString("fueltype", value);
    }

    public static void setFavoriteItems(Set<String> items) {
        putStringSet("favorites:items", items);
    }

    public static void setVendorCache(String[] items) {
        // Stored as a set, so duplicate vendors collapse and array order is lost; getVendorCache
        // returns them in hash-set order.
        putStringSet("vendor:cache", Sets.newHashSet(items));
    }

    private static boolean getBoolean(String key, boolean def) {
        return getPrefs().getBoolean(key, def);
    }

    /**
     * key is a string resource id whose resolved text is the real preference key, the same lookup
     * getIntRes uses.
     */
    private static void putIntRes(int key, int count) {
        getPrefs().edit().putInt(StringResources.getString(key), count).apply();
    }

    public static void setFavoritesSort(SortOrder value) {
        putBoolean("favorites:sort", value == SortOrder.Price);
    }

    public static void setVendor(String vendor) {
        putString("vendor", vendor);
    }

    /**
     * apply writes to disk asynchronously, but the next read already sees the new value.
     */
    private static void putString(String key, String value) {
        getPrefs().edit().putString(key, value).apply();
    }

    private static void putStringSet(String key, Set<String> value) {
        getPrefs().edit().putStringSet(key, value).apply();
    }

    private static void putBoolean(String key, boolean value) {
        getPrefs().edit().putBoolean(key, value).apply();
    }

    private static int getIntRes(int resId, int def) {
        return getInt(StringResources.getString(resId), def);
    }

    public static boolean isHighAccuracy() {
        return getBoolean(StringResources.getString(R.string.pref_key_high_accuracy), false);
    }

    public static boolean isOldStyle() {
        return getBoolean(StringResources.getString(R.string.pref_key_old_style), false);
    }

    public static boolean isDarkTheme() {
        return getBoolean(StringResources.getString(R.string.pref_key_dark_theme), false);
    }

    public static boolean isNoLocationMessage() {
        return getBoolean(StringResources.getString(R.string.pref_key_no_location_msg), false);
    }

    public static boolean isEndNearestOnMove() {
        return getBoolean(StringResources.getString(R.string.pref_key_end_nearest_on_move), false);
    }

    public static boolean isSdLogo() {
        return getBoolean(StringResources.getString(R.string.pref_key_sd_logo), false);
    }

    public static boolean isStartInWindow() {
        return getBoolean(StringResources.getString(R.string.pref_key_start_in_window), false);
    }

    public static boolean isShowAds() {
        // Among the boolean flags only this one, isFlip and isCluster default to true.
        return getBoolean(StringResources.getString(R.string.pref_key_show_ads), true);
    }

    public static boolean isFlip() {
        return getBoolean(StringResources.getString(R.string.pref_key_flip), true);
    }

    public static boolean isCluster() {
        return getBoolean(StringResources.getString(R.string.pref_key_cluster), true);
    }

    public static int getNearestNumberStations() {
        // The stored value is a string; a non-numeric string makes parseInt throw
        // NumberFormatException, as in the other count getters.
        return Integer.parseInt(getString(StringResources.getString(R.string.pref_key_nearest_number_stations), "10"));
    }

    public static int getNearestAddStations() {
        return Integer.parseInt(getString(StringResources.getString(R.string.pref_key_nearest_add_stations), "10"));
    }

    public static int getRouteNumberStations() {
        return Integer.parseInt(getString(StringResources.getString(R.string.pref_key_route_number_stations), "50"));
    }

    public static int getRouteAddStations() {
        return Integer.parseInt(getString(StringResources.getString(R.string.pref_key_route_add_stations), "20"));
    }

    public static int getRouteMaxDistance() {
        return Integer.parseInt(getString(StringResources.getString(R.string.pref_key_route_max_distance), "3000"));
    }

    public static int getWindowNumberStations() {
        return Integer.parseInt(getString(StringResources.getString(R.string.pref_key_window_number_stations), "50"));
    }

    public static int getWindowAddStations() {
        return Integer.parseInt(getString(StringResources.getString(R.string.pref_key_window_add_stations), "10"));
    }

    public static int getStartCount() {
        // Unlike the other counts this is stored as an int, written by setStartCount under the
        // same resource key.
        return getIntRes(R.string.pref_key_start_count, 0);
    }

    public static int getRotation() {
        return Integer.parseInt(getString(StringResources.getString(R.string.pref_key_rotation), "2"));
    }

    public static String getStartScreen() {
        // Literal key rather than a resource id; the raw string is returned unparsed.
        return getString("start_screen", "0");
    }

    public static Set<String> getDetails() {
        // Until a set is stored, every value from the details array counts as selected.
        return getStringSet(R.string.pref_key_details, Sets.newHashSet(StringResources.getStringArray(R.array.pref_values_details)));
    }

    public static Set<String> getFavorites() {
        return getStringSet("favorites:items", new HashSet<String>());
    }

    public static String getFuelType() {
        return getString("fueltype", null);
    }

    public static String[] getVendorCache() {
        // An absent cache yields an empty array, never null.
        return Iterables.toArray(getStringSet("vendor:cache", new HashSet<String>()), String.class);
    }

    public static String getVendor() {
        return getString("vendor", null);
    }

    private static Set<String> getStringSet(int key, Set<String> def) {
        return getStringSet(StringResources.getString(key), def);
    }

    /**
     * An unset key reads as true, so the default order is Price.
     */
    public static SortOrder getFavoritesSort() {
        if (getBoolean("favorites:sort", true))
            return SortOrder.Price;

        return SortOrder.Distance;
    }

    /**
     * The first call creates a random UUID and persists it, and later calls return that same id; a
     * stored string that is not a UUID makes fromString throw IllegalArgumentException.
     */
    public static UUID getFavoritesId() {
        String savedId = getString("favorites:id", null);
        if (savedId == null) {
            UUID uuid = UUID.randomUUID();
            putString("favorites:id", uuid.toString());
            return uuid;
        } else {
            return UUID.fromString(savedId);
        }
    }

    public static String[] getNotificationsTime() {
        // The default splits into two "00:00:00" elements; a stored value without " - " yields a
        // one-element array.
        return getString("notifications_time", "00:00:00 - 00:00:00").split(" - ");
    }

    public static SortOrder getStationsSort() {
        if (getBoolean("stations:sort", true))
            return SortOrder.Price;
        return SortOrder.Distance;
    }
}
