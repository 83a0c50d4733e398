/*
 * Reads the default SharedPreferences through an instance and fetches the stored favorite stations
 * over HTTP. fetchFavoritesForCurrentFuel reads the stored fuel type and passes it to
 * fetchFavorites. fetchFavorites posts the favorite ids, lets requestAsync parse the reply, and
 * completes its own future with the stations sorted by price. requestAsync turns OkHttp's enqueue
 * callbacks into a ListenableFuture, so no caller blocks on the network. The keys "fueltype" and
 * "favorites:items" are the same ones AppSettings writes.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.provider.Settings;

import com.google.common.base.Joiner;
import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jallebex.richtigtanken.Application;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;

public final class Preferences {
    /**
     * Request bodies are plain UTF-8 text, here the id list joined by semicolons.
     */
    private static final MediaType MEDIA_TYPE_TEXT = MediaType.parse("text/plain; charset=utf-8");
    private final SharedPreferences prefs;
    private final OkHttpClient httpClient;

    public Preferences(Context ctx){
        // Each Preferences instance creates and keeps its own client.
        this.httpClient = new OkHttpClient();
        this.prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
    }

    public static final String TAG = "bcx";

    /**
     * future fails with the IOException on transport failure or an error status, or with the
     * parse error of a body that is not the expected JSON. Otherwise it receives the body
     * deserialized as clz, or only its Payload member when that is present.
     */
    private <T> ListenableFuture<T> requestAsync(final Request request, final Class<T> clz) {
        final SettableFuture<T> future = SettableFuture.create();
        // Both callbacks run on an OkHttp worker thread, so results reach callers only through the
        // returned future.
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request failedRequest, IOException exc) {
                future.setException(exc);
            }

            @Override
            public void onResponse(Response resp) throws IOException {
                // An error status or a body that is not the expected JSON fails the future.
                try {
                    if (!resp.isSuccessful()) {
                        throw new IOException("HTTP " + resp.code());
                    }
                    final JsonParser parser = new JsonParser();
                    JsonElement elem = parser.parse(resp.body().string());
                    // unwrap the "Payload" member when the response is wrapped in an object
                    if (elem.isJsonObject()) {
                        JsonObject jObj = elem.getAsJsonObject();
                        if (jObj.has("Payload")) {
                            elem = jObj.get("Payload");
                        }
                    }
                    // gson mapping errors are RuntimeExceptions, so the catch below routes them
                    // into the future instead of letting them escape the callback thread.
                    future.set(Application.gson.fromJson(elem, clz));
                } catch (IOException | RuntimeException e) {
                    future.setException(e);
                }
            }
        });

        return future;
    }

    private Set<String> getStringSetOrDefault(String key, Set<String> def) {
        // A null default separates an absent key from a stored set; the copy keeps caller changes
        // off the set SharedPreferences returned.
        final Set<String> existing = prefs.getStringSet(key, null);
        if (existing == null)
            return def;

        return new HashSet<>(existing);
    }

    public ListenableFuture<GasStation[]> fetchFavoritesForCurrentFuel() {
        final String fuelType = getStringPref("fueltype", null);
        // With no fuel type stored, the future fails at once and no request is made.
        if (fuelType == null)
            return Futures.immediateFailedFuture(new Settings.SettingNotFoundException("FuelType not set!"));
        return fetchFavorites(fuelType);
    }

    public ListenableFuture<GasStation[]> fetchFavorites(final String fuelType) {
        final SettableFuture<GasStation[]> future = SettableFuture.create();

        final Set<String> ids = getStringSetOrDefault("favorites:items", new HashSet<String>());
        // With no favorites, the future completes immediately with an empty array and the network
        // call is skipped.
        if (ids.size() == 0)
            return Futures.immediateFuture(new GasStation[]{});

        // %% emits a literal percent sign, so fuelType is the only value substituted into the
        // path.
        final String url = String.format("https://api.fuelprices.example/api/v1/favorites/0.0%%200.0/%s", fuelType);
        final Joiner joiner = Joiner.on(";");
        // Ids come out in hash-set order, for example {"a","b"} gives "a;b" or "b;a".
        final String body = joiner.join(ids);
        final RequestBody reqBody = RequestBody.create(MEDIA_TYPE_TEXT, body);
        final Request request = new Request.Builder().url(url).post(reqBody).build();

        final ListenableFuture<GasStation[]> stations = requestAsync(request, GasStation[].class);
        // On success the array is sorted in place, cheapest first, before the outer future
        // completes; a failure of the inner future is passed through unchanged.
        Futures.addCallback(stations, new FutureCallback<GasStation[]>() {
            @Override
            public void onSuccess(GasStation[] stations) {
                Arrays.sort(stations, new Comparator<GasStation>() {
                    public int comparePrices(GasStation o1, GasStation o2) {
                        // Ascending by price; Arrays.sort on objects is stable, so stations with
                        // equal prices keep the order the server sent.
                        return Double.compare(o1.getPrice(), o2.getPrice());
                    }

                    @Override
                    public int compare(GasStation o1, GasStation o2) {
                        return comparePrices(o1, o2);
                    }
                });

                future.set(stations);
            }

            @Override
            public void onFailure(Throwable ex) {
                future.setException(ex);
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
