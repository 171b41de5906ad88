package VelreBex;

/**
 * The state of a TDS session that its requests and response readers share: the login settings, the
 * transaction descriptor, and whether a response is being read.
 */
public abstract class ConnectionSettings
{
   public abstract LoginSettings getSettings();

   public LoginSettings getOptions() {
      return getSettings();
   }

   /** The transaction descriptor the requests carry in their ALL_HEADERS. */
   public abstract long getHandle();

   public abstract void setHandle(long handle);

   public void setTransactionId(long transactionId) {
      setHandle(transactionId);
   }

   /** Whether the session can take a request: false while a response is being read. */
   public abstract void setActive(boolean active);

   public void setAvailable(boolean available) {
      setActive(available);
   }

   public void setCompleted(boolean completed) {
      setActive(completed);
   }

   public abstract TdsConnection getConnection();
}
