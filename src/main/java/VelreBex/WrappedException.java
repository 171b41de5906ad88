package VelreBex;

/**
 * A {@link RuntimeException} that wraps an {@link ErrorCodeException} and keeps its error code.
 */
public class WrappedException extends RuntimeException {

  private int errorCode;

  public WrappedException(ErrorCodeException cause) {
    super(cause.getMessage(), cause);
    this.errorCode = cause.getErrorCode();
  }

  public int getErrorCode() {
    return errorCode;
  }

}
