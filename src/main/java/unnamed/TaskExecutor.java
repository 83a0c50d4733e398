/*
 * Runs an AsyncTask on the shared thread pool executor, letting tasks run in parallel.
 */
package unnamed;

import android.os.AsyncTask;

class TaskExecutor {
    static <Params, Progress, Result> void execute(AsyncTask<Params, Progress, Result> task, Params... params) {
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }
}
