package VelreBex;

/**
 * The error code exception under the name the NTLM and digest components throw it by.
 */
public class NtlmException extends ErrorCodeException
{
  public NtlmException(String message) { super(message); }
  public NtlmException(int errorCode, String message) { super(errorCode, message); }
}
