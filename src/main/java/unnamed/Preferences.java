package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.provider.Settings;

import com.jallebex.richtigtanken.Application;

import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;

/**
 * Reads the default shared preferences and loads favorite stations through httpClient.
 */
public final class Preferences {
    private static final azc MEDIA_TYPE_TEXT = azc.a("text/plain; charset=utf-8");
    private final SharedPreferences prefs;
    private final azd httpClient;

    public Preferences(Context ctx){
        this.httpClient = new azd();
        this.prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
    }

    public static final String TAG = "bcx";

    /**
     * future fails with the IOException on transport failure. Otherwise it receives the body
     * deserialized as clz, or only its Payload member when that is present.
     */
    private <T> avs<T> requestAsync(final azf request, final Class<T> clz) {
        final avy<T> future = avy.c();
        httpClient.a(request).a(new ayp() {
            @Override
            public void a(azf failedRequest, IOException exc) {
                future.a(exc);
            }

            @Override
            public void a(azh resp) throws IOException {
                final awr parser = new awr();
                awm elem = parser.a(resp.g().f());
                // unwrap the "Payload" member when the response is wrapped in an object
                if (elem.h()) {
                    awp jObj = elem.k();
                    if (jObj.a("Payload")) {
                        elem = jObj.b("Payload");
                    }
                }
                final T obj = Application.gson.a(elem, clz);
                future.a(obj);
            }
        });

        return future;
    }

    /**
     * Returns a copy because a set returned by SharedPreferences must not be modified. A missing
     * key returns def.
     */
    private Set<String> getStringSetOrDefault(String key, Set<String> def) {
        final Set<String> existing = prefs.getStringSet(key, null);
        if (existing == null)
            return def;

        return new HashSet<>(existing);
    }

    /**
     * Without a stored "fueltype" the result fails at once with SettingNotFoundException and no
     * request is made.
     */
    public avs<GasStation[]> fetchFavoritesForCurrentFuel() {
        final String fuelType = getStringPref("fueltype", null);
        if (fuelType == null)
            return avr.a(new Settings.SettingNotFoundException("FuelType not set!"));
        return fetchFavorites(fuelType);
    }

    /**
     * An empty favorites set completes at once with an empty array and no request. Otherwise the
     * IDs are sent joined by ";" in set iteration order. Results are sorted by ascending price,
     * and failures are passed through.
     */
    public avs<GasStation[]> fetchFavorites(final String fuelType) {
        final avy<GasStation[]> future = avy.c();

        final Set<String> ids = getStringSetOrDefault("favorites:items", new HashSet<String>());
        if (ids.size() == 0)
            return avr.a(new GasStation[]{});

        // %% in the format yields a literal %, so the path contains "%20".
        final String url = String.format("https://api.fuelprices.example/api/v1/favorites/0.0%%200.0/%s", fuelType);
        final aqs joiner = aqs.a(";");
        final String body = joiner.a(ids);
        final azg reqBody = azg.a(MEDIA_TYPE_TEXT, body);
        final azf request = new azf.a().a(url).a(reqBody).c();

        final avs<GasStation[]> stations = requestAsync(request, GasStation[].class);
        avr.a(stations, new avq<GasStation[]>() {
            @Override
            public void a(GasStation[] stations) {
                Arrays.sort(stations, new Comparator<GasStation>() {
                    public int comparePrices(GasStation o1, GasStation o2) {
                        return Double.compare(o1.getPrice(), o2.getPrice());
                    }

                    @Override
                    public int compare(GasStation o1, GasStation o2) {
                        return comparePrices(o1, o2);
                    }
                });

                future.a(stations);
            }

            @Override
            public void a(Throwable ex) {
                future.a(ex);
            }
        });

        return future;
    }

    public String getStringPref(String key, String def) {
        return prefs.getString(key, def);
    }

    public boolean getBooleanPref(String key, boolean def) {
        return prefs.getBoolean(key, def);
    }
}
