/*
 * Runs HTTP requests with OkHttp and delivers each parsed JSON result through a SettableFuture,
 * keyed by the request's tag. A new request whose key is already running cancels the older one and
 * fails its future; a request under that key waiting for retry is failed too. Network failures
 * park the request in pendingRequests and show a Snackbar whose retry action re-enqueues every
 * parked request. Both maps are guarded by the instance monitor, and HTTP callbacks check
 * runningRequests so replaced or cancelled calls are ignored.
 */
package unnamed;

import android.app.Activity;
import android.support.design.widget.Snackbar;
import android.util.Log;
import android.view.View;

import com.google.common.collect.Maps;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jallebex.richtigtanken.Application;
import com.jallebex.richtigtanken.R;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.net.UnknownServiceException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class RequestManager {
    private final static String TAG = "bft";
    /**
     * Core of 5, unbounded maximum and a SynchronousQueue: each submit goes to an idle thread or
     * starts a new one, never waiting in a queue. Extra threads stop after a minute idle.
     */
    private final ThreadPoolExecutor executor = new ThreadPoolExecutor(5, Integer.MAX_VALUE, 1, TimeUnit.MINUTES, new SynchronousQueue<>());
    private final OkHttpClient httpClient = new OkHttpClient();
    /**
     * Key to the request currently in flight for that tag.
     */
    private final Map<String, PendingRequest> runningRequests = new HashMap<>();
    /**
     * Key to requests that failed on the network and wait for the retry action.
     */
    private final Map<String, PendingRequest> pendingRequests = new HashMap<>();

    /**
     * Add the given request to the client. Returns a listenable future that can be
     * used to track the state of the request. If a pending request already
     * exists with the same TAG (see {@link Request#tag()}) the request started
     * earlier will be canceled and the future will fail with an {@link IOException}.
     */
    public <T> ListenableFuture<T> request(final Request request, final Class<T> responseType) {
        // enqueue runs on the executor, so the caller returns at once with a pending future.
        SettableFuture<T> future = SettableFuture.create();
        executor.submit(new Runnable() {
            @Override
            public void run() {
                enqueue(new PendingRequest<>(request, future, responseType));
            }
        });
        return future;
    }

    /**
     * Cancel the request previously enqueued with the given tag.
     */
    public void cancel(final String tag) {
        executor.submit(new Runnable() {
            @Override
            public void run() {
                // Only running requests are cancelled here; a request parked for retry stays in
                // pendingRequests.
                synchronized (RequestManager.this) {
                    PendingRequest pending = runningRequests.remove(tag);
                    if (pending != null) {
                        // Each PendingRequest is its own request's tag, so cancelling by it stops
                        // exactly that call.
                        httpClient.cancel(pending);
                        pending.fail(new IOException("Canceled"));
                    }
                }
            }
        });
    }

    private <T> void enqueue(PendingRequest<T> pending) {
        synchronized (this) {
            // put returns any request previously under this key, which is then cancelled. For
            // example, of two refreshes tagged alike, the first fails with
            // IOException("Canceled").
            PendingRequest previous = runningRequests.put(pending.getKey(), pending);
            if (previous != null) {
                httpClient.cancel(previous);
                previous.fail(new IOException("Canceled"));
            }
            // A new request also supersedes a parked one with the same key. When retryPending
            // calls this, the entry was already removed, so stale is null.
            PendingRequest stale = pendingRequests.remove(pending.getKey());
            if(stale != null) {
                stale.fail(new IOException("Canceled"));
            }
        }
        // OkHttp calls back on its own thread, hence the locking inside each callback.
        httpClient.newCall(pending.getRequest()).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                synchronized (RequestManager.this) {
                    PendingRequest pending = (PendingRequest) request.tag();
                    String key = pending.getKey();

                    PendingRequest removed = runningRequests.remove(key);
                    // Already removed by cancel or by a replacement, and its future was failed
                    // there.
                    if (removed == null) {
                        Log.w(TAG, key + " got canceled in onFailure!");
                        return;
                    }

                    // A newer request took the key, so it is put back to stay tracked.
                    if (removed != request.tag()) {
                        Log.w(TAG, key + " got replaced in onFailure!");
                        runningRequests.put(key, removed);
                        return;
                    }

                    // Matches the exact IOException("Canceled") this class creates. Such failures
                    // only fail the future, with no error message and no retry.
                    if (e.getClass() == IOException.class && "Canceled".equals(e.getMessage())) {
                        pending.fail(e);
                        return;
                    }

                    // Any other error leaves the future pending and parks the request for the
                    // retry action.
                    pendingRequests.put(pending.getKey(), pending);
                    showError(e);
                }
            }

            @Override
            public void onResponse(Response response) throws IOException {
                synchronized (RequestManager.this) {
                    PendingRequest pending = (PendingRequest) response.request().tag();
                    String key = pending.getKey();

                    PendingRequest removed = runningRequests.remove(key);
                    if (removed == null) {
                        Log.w(TAG, key + " got canceled in onResponse!");
                        return;
                    }
                    if (removed != response.request().tag()) {
                        Log.w(TAG, key + " got replaced in onResponse!");
                        runningRequests.put(key, removed);
                        return;
                    }
                    // A non-2xx response counts as a network error. The entry is restored so that
                    // onFailure finds and removes it, parks it and reports
                    // UnknownServiceException, which shows the timeout message.
                    if (!response.isSuccessful()) {
                        Log.w(TAG, key + " was not successful in onResponse!");
                        runningRequests.put(key, removed);
                        onFailure(response.request(), new UnknownServiceException());
                        return;
                    }
                    // Unwrap payload from response wrapper.
                    JsonElement element = new JsonParser().parse(response.body().string());
                    // If the body is an object with a Payload member, only that member is parsed;
                    // {"Payload":[...]} yields the array. Any other body is parsed whole.
                    if (element.isJsonObject()) {
                        JsonObject obj = element.getAsJsonObject();
                        if (obj.has("Payload")) {
                            element = obj.get("Payload");
                        }
                    }
                    // succeed ignores the result if the future is already done or cancelled.
                    pending.succeed(Application.gson.fromJson(element, pending.getResponseType()));
                }
            }
        });
    }

    private void showError(IOException exception) {
        // Try to transform internal exceptions to a more user friendly message.
        String msg;
        // Matches on the simple class name. A plain IOException counts as a timeout only with the
        // end-of-stream message; otherwise it falls through to default.
        switch (exception.getClass().getSimpleName()) {
            case "UnknownHostException":
                msg = StringResources.getString(R.string.error_unknown_host_exception);
                break;
            case "UnknownServiceException":
            case "TimeoutError":
            case "InterruptedIOException":
            case "SocketTimeoutException":
                msg = StringResources.getString(R.string.error_timeout_error);
                break;
            case "IOException":
                String message = exception.getMessage();
                if (message != null && message.startsWith("unexpected end of stream on Connection")) {
                    msg = StringResources.getString(R.string.error_timeout_error);
                    break;
                }
            default:
                exception.printStackTrace();
                msg = StringResources.fmt(R.string.error_unexpected, exception.getMessage() != null ? exception.getMessage() : exception);
                break;
        }
        // No snackbar appears without a current activity; the requests stay parked until a later
        // error shows one.
        Activity activity = Application.getInstance(AppLifecycleTracker.class).getActivity();
        if (activity != null) {
            Snackbar.make(activity.findViewById(R.id.root), msg, Snackbar.LENGTH_INDEFINITE)
                    .setAction(R.string.retry, new View.OnClickListener() {
                        @Override public void onClick(View v) {
                            retryPending();
                        }
                    }).show();
        }
    }

    /**
     * Copies and clears the parked map first, because enqueue changes the maps. Each request is
     * re-sent with its original future.
     */
    private void retryPending() {
        synchronized (this) {
            Map<String, PendingRequest> map;
            // Make copy to prevent ConcurrentModificationExceptions.
            synchronized (this) {
                map = Maps.newHashMap(pendingRequests);
                pendingRequests.clear();
            }
            for (Map.Entry<String, PendingRequest> entry : map.entrySet()) {
                enqueue(entry.getValue());
            }
        }
    }

    static class PendingRequest<T> {
        private final Request request;
        private final SettableFuture<T> future;
        private final String key;
        private final Class<T> responseType;

        private PendingRequest(Request apiRequest, SettableFuture<T> future, Class<T> responseType) {
            // The caller's tag, as a string, becomes the key, so every request needs a tag. The
            // tag is then replaced by this object so callbacks can get back to it.
            this.key = apiRequest.tag().toString();
            this.request = apiRequest.newBuilder().tag(this).build();
            this.future = future;
            this.responseType = responseType;
        }

        public Request getRequest() {
            return request;
        }

        /**
         * fail and succeed both do nothing once the future is done, so only the first outcome
         * counts.
         */
        public void fail(IOException e) {
            if (!future.isDone() && !future.isCancelled()) {
                future.setException(e);
            }
        }

        public void succeed(T result) {
            if (!future.isDone() && !future.isCancelled()) {
                future.set(result);
            }
        }

        public Class<T> getResponseType() {
            return responseType;
        }

        public String getKey() {
            return key;
        }
    }
}
