/*
 * Connects Guava futures to Android UI code. withProgressDialog shows a cancellable spinner while
 * a task runs and returns a separate future that the dialog's cancel button can fail early. The
 * addCallback variants all go through addCallbackInternal, which picks a direct or main-thread
 * executor and can send a default value first. MAIN_THREAD_EXECUTOR posts work to the main looper
 * and is also used elsewhere to deliver results on the UI thread.
 */
package unnamed;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.MoreExecutors;
import com.google.common.util.concurrent.SettableFuture;

import java.util.concurrent.CancellationException;
import java.util.concurrent.Executor;

public class AddressResolver {
    public static <T> ListenableFuture<T> withProgressDialog(ListenableFuture<T> task, final String msg, final Context ctx) {
        // An already finished task is returned as is, so no dialog appears for a result that is
        // already there.
        if (task.isDone()) {
            return task;
        }

        final SettableFuture<T> result = SettableFuture.create();

        // Cancelling this wrapper, as the dialog's cancel listener does, stops the wait without
        // cancelling the underlying task, which keeps running.
        final ListenableFuture<T> resolved = Futures.nonCancellationPropagating(task);

        final ProgressDialog pd = new ProgressDialog(ctx);
        pd.setMessage(msg);
        pd.setIndeterminate(true);
        pd.setCancelable(true);

        pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                resolved.cancel(true);
                // The returned future fails with a CancellationException as its exception rather
                // than entering the cancelled state; when the wrapper's own failure callback fires
                // afterwards, setException finds result already set and has no effect.
                result.setException(new CancellationException());
            }
        });

        pd.show();

        // Whichever comes first, completion or a dialog cancel, settles result; the dialog is
        // dismissed on both success and failure.
        Futures.addCallback(resolved, new FutureCallback<T>() {
            @Override
            public void onSuccess(T value) {
                pd.dismiss();
                result.set(value);
            }

            @Override
            public void onFailure(Throwable error) {
                pd.dismiss();
                result.setException(error);
            }
        });

        // return a task that is only done when the dialog has been closed again

        return result;
    }

    public static <V> void addCallback(ListenableFuture<V> task, ValueCallback<? super V> callback) {
        addCallbackInternal(task, false, false, false, null, null, callback);
    }

    public static <V> void addCallbackWithDefault(ListenableFuture<V> task, V defaultValue, ValueCallback<? super V> callback) {
        addCallbackInternal(task, true, true, false, defaultValue, null, callback);
    }

    /**
     * sync chooses the main-thread executor over the direct one; hasDefaultValue and hasFallback
     * decide whether defaultValue and fallback are delivered at all.
     */
    private static <V> void addCallbackInternal(ListenableFuture<V> task,
                                                final boolean sync,
                                                final boolean hasDefaultValue,
                                                final boolean hasFallback,
                                                final V defaultValue,
                                                final V fallback, final ValueCallback<? super V> callback)
    {
        // The default is sent at once on the caller's thread, and only while the task is still
        // pending, so the callback may see two values: the default now and the real one later.
        if (hasDefaultValue && !task.isDone()) {
            callback.onResult(defaultValue);
        }

        FutureCallback<V> listener = new FutureCallback<V>() {
            @Override
            public void onSuccess(V value) {
                callback.onResult(value);
            }

            @Override
            public void onFailure(Throwable error) {
                // Without a fallback, a failed task never reaches the callback.
                if (hasFallback) {
                    callback.onResult(fallback);
                }
            }
        };

        // With the direct executor the callback runs on whichever thread completes the task, or
        // right here if it is already done.
        Futures.addCallback(
                task,
                listener,
                sync ? MAIN_THREAD_EXECUTOR : MoreExecutors.directExecutor());
    }

    public static <V> void addCallbackOnMainThread(ListenableFuture<V> task, ValueCallback<? super V> callback) {
        addCallbackInternal(task, true, false, false, null, null, callback);
    }

    /**
     * Uses a handler to run a Runnable on the main thread.
     */

    public static final Executor MAIN_THREAD_EXECUTOR = new Executor() {
        // The handler is bound to the main looper when the class initialises; post always queues,
        // so a runnable runs later even when execute is called from the main thread.
        private final Handler handler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(Runnable runnable) {
            handler.post(runnable);
        }
    };
}
