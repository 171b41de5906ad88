package VelreBex;

/**
 * The host's work behind a dialog's button: it runs on a background thread while the progress dialog shows, and
 * marks the result a success or gives its error message.
 */
public interface ProgressListener {

    /** Does the work the result names (a procedure and its parameter values) and records how it went in it */
    void execute(OperationResult result);
}
