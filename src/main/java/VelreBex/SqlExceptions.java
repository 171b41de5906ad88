package VelreBex;

import java.sql.SQLException;
import java.sql.SQLWarning;
import java.util.List;

/**
 * Helpers for JDBC warnings and exceptions.
 */
public class SqlExceptions {

    /**
     * This method appends warnings to the end of the given warning chain.
     *
     * @param warnings The warning chain to which we add new ones.
     * @param sysWarnings The warnings to append.
     * @return The head of the warning chain.
     */
    public static SQLWarning appendWarnings(SQLWarning warnings, List<ErrorInfo> sysWarnings)
    {
        // lastWarning ends as the chain's tail, or null when warnings is null.
        SQLWarning lastWarning = null;
        SQLWarning returnValue = warnings;

        // Let's find the last warning in the chain
        for (SQLWarning warning = warnings; warning != null; warning = warning.getNextWarning())
        {
            lastWarning = warning;
        }

        // With null or empty sysWarnings, warnings comes back unchanged, even when it is null.
        if (sysWarnings != null)
        {
            // Append one warning per entry
            for (int i = 0; i < sysWarnings.size(); i++)
            {
                ErrorInfo ei = sysWarnings.get(i);
                // With no existing chain the first new warning becomes the head. Each later one
                // links after the previous.
                SQLWarning curWarning = new SQLWarning(ei.getMessage(), ei.getSqlState(), ei.getErrorCode(), ei.getCause());

                // add warning to chain
                if (lastWarning != null)
                    lastWarning.setNextWarning(curWarning);
                else
                    returnValue = curWarning;

                lastWarning = curWarning;
            }
        }

        return returnValue;
    }

    /**
     * This method applies the configured JDBC url pattern to the given value.
     *
     * @param defaultPattern The value the pattern is applied to
     * @return The url as a string.
     */
    public static String buildUrlPattern(String defaultPattern) throws SQLException {
        String urlPattern = ProviderConfig.instance.getString(ConnectionProperty.JdbcDbUrlPattern, "${Server}:${Port}/${Database}");
        // The whole pattern is lowercased, so the default becomes "${server}:${port}/${database}".
        urlPattern = urlPattern.toLowerCase();
        return StringUtil.applyPattern(defaultPattern, urlPattern);
    }

    /**
     * This method converts an exception to an SQLException.
     *
     * @param ex The exception we need to convert to an SQLException
     * @return The SQLException, or null for a null exception.
     */
    public static SQLException toSqlException(Exception ex)
    {
        if (ex == null)
        {
            return null;
        }

        Throwable currentEx = ex;
        SQLException sqlex = null;
        int code = 0;

        do
        {
            if (currentEx instanceof SqlExceptionWrapper)
            {
                // The first SqlExceptionWrapper found on the cause chain wins. Its SQLException is
                // returned as is and any parsed code is dropped.
                sqlex = ((SqlExceptionWrapper) currentEx).getSqlException();
                break;
            }
            else if (currentEx instanceof OperationException)
            {
                // The exception's code may hold a numeric error code
                try
                {
                    // Each OperationException further down overwrites code, so the deepest one
                    // that parses without throwing sets it.
                    code = StringUtil.parseInt(((OperationException) currentEx).getCode(), 0);
                }
                catch (OperationException e)
                {
                    // Not an integer error code; keep the previous one
                }
            }

            currentEx = currentEx.getCause();
        }
        while (currentEx != null);

        if (sqlex == null)
        {
            // The message describes the outermost exception, not the one that carried the code.
            sqlex = SqlExceptions.newSqlExceptionWithCode(ChannelException.describe(ex), code);
        }

        return sqlex;
    }

    /**
     * This method creates a new SQLException with error code zero
     *
     * @param message The descriptive message to be used in the exception
     *
     * @return SQLException object
     */
    public static SQLException newSqlException(String message)
    {
        return newSqlExceptionWithCode(message, 0);
    }

    /**
     * This method creates a new SQLException with the given error code
     *
     * @param message The descriptive message to be used in the exception
     * @param errorCode the code to use in the SQLException
     *
     * @return SQLException object
     */
    public static SQLException newSqlExceptionWithCode(String message, int errorCode)
    {
        // Every exception built here gets the same SQLState, "HY000".
        return new SQLException(message, "HY000", errorCode);
    }

}
