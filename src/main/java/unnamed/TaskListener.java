package unnamed;

/**
 * Steps of a LoadTask: onTaskStart and onTaskComplete run on the UI thread, runInBackground off it.
 */
public interface TaskListener {
    void onTaskStart();

    /**
     * Runs off the UI thread, so it must not touch views.
     */
    void runInBackground();

    void onTaskComplete();
}
