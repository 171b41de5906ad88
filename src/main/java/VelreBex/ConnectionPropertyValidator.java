/*
 * Rejects connection property names outside a given set by throwing an SQLException that carries a
 * per-property failure map, and installs a process-wide token store factory on SqlConnection
 * through an adapter.
 */
package VelreBex;

import java.sql.ClientInfoStatus;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.Hashtable;

public class ConnectionPropertyValidator {
    public void checkProperty(final HashSet validNames, final String name) throws SQLException {
        if (!validNames.contains(name)) {
            // The map gives the rejected name the status REASON_UNKNOWN_PROPERTY, so callers can
            // tell which property failed.
            final String message = MessageFormatter.format(Messages.bundle, "'{0}' is not a valid connection property.", new String[] { name });
            final Hashtable<String, ClientInfoStatus> failedProperties = new Hashtable<String, ClientInfoStatus>();
            failedProperties.put(name, ClientInfoStatus.REASON_UNKNOWN_PROPERTY);
            throw new ClientInfoFailure("Connection", message, failedProperties, null).toException();
        }
    }
    
    public static void setTokenStoreFactory(final Object o) throws SQLException {
        // A null factory fails with IllegalArgumentException rather than SQLException, because
        // this check runs before the try block.
        if (o == null) {
            throw new IllegalArgumentException("Cannot assign null token store factory on connection");
        }
        try {
            SqlConnection.setTokenStoreFactory(new TokenStoreFactoryAdapter(o));
        }
        catch (Exception ex) {
            throw SqlExceptions.toSqlException(ex);
        }
    }
}
