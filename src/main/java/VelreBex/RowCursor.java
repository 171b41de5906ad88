/*
 * Cursor contract that reports whether more rows remain, possibly throwing SQLException.
 */
package VelreBex;

import java.sql.SQLException;

public interface RowCursor
{
    boolean hasMore() throws SQLException;
}
