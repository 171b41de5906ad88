package VelreBex;

/**
 * The shared state of one TDS session.
 */
class TdsMetaData extends ConnectionSettings
{
   private final TdsConnection connection;
   private volatile long handle;

   TdsMetaData(TdsConnection connection) {
      this.connection = connection;
   }

   @Override
   public LoginSettings getSettings() {
      return connection.getProperties();
   }

   @Override
   public long getHandle() {
      return handle;
   }

   @Override
   public void setHandle(long handle) {
      this.handle = handle;
   }

   @Override
   public void setActive(boolean active) {
      connection.setEnabled(active);
   }

   @Override
   public TdsConnection getConnection() {
      return connection;
   }
}
