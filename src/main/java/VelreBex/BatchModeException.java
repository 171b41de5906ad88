package VelreBex;

/**
 * A statement that the chosen batch operation (BatchOperationMode) cannot run.
 */
class BatchModeException extends OperationException
{
    BatchModeException(String message) { super("BatchMode", message); }
}
