package unnamed;

/**
 * One action a dialog button, an ad or a task runs when it is done.
 */
public interface DialogAction {
    /**
     * Takes no arguments and returns nothing; any result must be held by the implementer.
     */
    void onAction();
}
