package VelreBex;

import java.net.UnknownHostException;

public class ErrorCodeException extends RuntimeException
{
  public static String describe(Throwable exception) { return exception instanceof UnknownHostException ? "UnknownHostException - " + exception.getMessage() : exception.getMessage(); }
  public static String describeTrimmed(Throwable exception, boolean trim)
  {
    String message = describe(exception);
    
    if(message != null && trim)
    {
      int start = 0;
      int end   = message.length() - 1;
      
      while(start <= end && (message.charAt(start) == ' ' || message.charAt(start) == '\t' || message.charAt(start) == '\r' || message.charAt(start) == '\n'))
      {
        start++;
      }
      
      while(start <= end && (message.charAt(end) == ' ' || message.charAt(end) == '\t' || message.charAt(end) == '\r' || message.charAt(end) == '\n'))
      {
        end--;
      }
      
      if(start > end) message = "";                   // String contains only whitespace characters.
      else            message = message.substring(start, end + 1);  // The string contains some non-whitespace character(s)
    }
    
    return message;
  }
  public static int        errorCodeOf(Throwable exception) { return codeOf(exception); }
  
  private int errorCode = 0;
  
  private static int  codeOf(Throwable exception) { return exception instanceof ErrorCodeException ? ((ErrorCodeException) exception).getErrorCode() : 700; }
  private static String messageOf(Throwable exception) { return exception instanceof ErrorCodeException ? ((ErrorCodeException) exception).getMessage() : "System error: " + describe(exception); }
  
  public ErrorCodeException(Throwable exception, int errorCode, String message) 
  { 
    super(message, exception); 
    
    this.errorCode = errorCode;
  }
  
  public ErrorCodeException(int errorCode, String message) { this(null, errorCode, message); } 
  public ErrorCodeException(String message) { this(0, message); } 
  public ErrorCodeException(Throwable exception, String message) { this(exception, codeOf(exception), message); } 
  public ErrorCodeException(Throwable exception) { this(exception, messageOf(exception)); }
  
  public int getErrorCode() { return this.errorCode; }
}
