/*
 * Presents a VelreBex cursor and connection as a java.sql.ResultSet, adding no behavior beyond the
 * inherited base class.
 */
package cdata.jdbc.azuresynapse;

import java.sql.SQLException;

public class AzureSynapseSPResultSet extends VelreBex.AbstractResultSet implements java.sql.ResultSet {

  /**
   * Package-private, so only classes in this package can create instances.
   */
  AzureSynapseSPResultSet(VelreBex.Cursor cursor, VelreBex.AbstractConnection connection)
          throws SQLException {
     super(cursor, connection);
  }
}
