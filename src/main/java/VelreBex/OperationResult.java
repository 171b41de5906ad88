package VelreBex;

import java.util.Map;

/**
 * What a dialog hands its {@link ProgressListener}: the chosen procedure's name and the entered parameter values by
 * parameter name (null where none was entered); the listener records the outcome in it.
 */
public class OperationResult {

    private final String name;
    private final Map<String, String> values;
    private volatile boolean success;
    private volatile String errorMessage;

    public OperationResult(String name, Map<String, String> values) {
        this.name = name;
        this.values = values;
    }

    public String getName() {
        return name;
    }

    public Map<String, String> getValues() {
        return values;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    /** Records the error; the operation did not succeed */
    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
        this.success = false;
    }
}
