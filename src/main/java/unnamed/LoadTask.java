package unnamed;

import android.os.AsyncTask;

/**
 * Runs a TaskListener's steps: start on the UI thread, the work off it, then completion back on it.
 */
public class LoadTask extends AsyncTask<Void, Void, Void> {
    /**
     * Steps run in order: start, background work, then completion.
     */
    private final TaskListener listener;

    public LoadTask(TaskListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        listener.onTaskStart();
    }

    @Override
    protected Void doInBackground(Void... params) {
        listener.runInBackground();
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        // Not called if the task is cancelled.
        listener.onTaskComplete();
    }
}
