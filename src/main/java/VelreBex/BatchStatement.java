package VelreBex;

import java.sql.SQLException;

/**
 * A statement that collects statements and runs them together; the connection keeps one while
 * TransactionAsBatch holds the changes of a transaction.
 */
public interface BatchStatement
{
    int[] executeBatch() throws SQLException;

    void clearBatch() throws SQLException;

    void close() throws SQLException;
}
