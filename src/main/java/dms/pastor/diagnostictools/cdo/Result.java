package dms.pastor.diagnostictools.cdo;

/**
 * Outcome of an operation: whether it succeeded and a message that describes it.
 */
public class Result {
    /**
     * Immutable: both fields are set once in the constructor and have no setters.
     */
    private final boolean success;
    private final String message;

    public Result(boolean success, String message) {
        this.success = success;
        this.message = message;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }
}
