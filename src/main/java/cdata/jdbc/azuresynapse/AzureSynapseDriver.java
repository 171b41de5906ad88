package cdata.jdbc.azuresynapse;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.logging.Logger;

import VelreBex.ConnectionPoolManager;
import VelreBex.DriverInfo2;
import VelreBex.SqlConnection;
import VelreBex.SqlExceptions;

/**
 * <h1>AzureSynapseDriver</h1>
 * <p/>
 * The JDBC driver for Azure Synapse. It takes URLs of the form
 * <code>jdbc:azuresynapse:Name=Value;Name=Value;...</code>; a value may be quoted with ' or " to hold a ';'.
 * The properties of the URL and those passed to connect are merged, names without regard to case;
 * where both name a property, the URL's value wins.
 */
public class AzureSynapseDriver extends VelreBex.ConnectionPropertyValidator implements java.sql.Driver {

    static {
        try {
            DriverManager.registerDriver(new AzureSynapseDriver());
        } catch (SQLException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    @Override
    public Connection connect(String url, Properties info) throws SQLException {
        if (!acceptsURL(url)) {
            return null;
        }
        SqlConnection dataConnection = new SqlConnection(merge(url, info));
        SqlConnection pooled = ConnectionPoolManager.getInstance().acquire(dataConnection.getPoolKey());
        if (pooled != null) {
            dataConnection = pooled;
        } else {
            try {
                dataConnection.open();
            } catch (Exception e) {
                try {
                    dataConnection.close();
                } catch (Exception ignored) {
                    // the open failure is the one to report
                }
                throw SqlExceptions.toSqlException(e);
            }
        }
        AzureSynapseConnection connection = new AzureSynapseConnection(dataConnection);
        connection.setDriver(this, info);
        connection.setUrl(url);
        return connection;
    }

    @Override
    public boolean acceptsURL(String url) throws SQLException {
        return url != null && url.startsWith(DriverInfo2.urlPrefix);
    }

    // The given properties, then the URL's over them.
    private static Map<String, String> merge(String url, Properties info) throws SQLException {
        Map<String, String> properties = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
        if (info != null) {
            for (String name : info.stringPropertyNames()) {
                properties.put(name.trim(), info.getProperty(name));
            }
        }
        properties.putAll(parse(url.substring(DriverInfo2.urlPrefix.length())));
        return properties;
    }

    // The Name=Value; pairs of the text after the URL prefix.
    private static Map<String, String> parse(String text) throws SQLException {
        Map<String, String> properties = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
        int i = 0;
        while (i < text.length()) {
            int end = text.indexOf(';', i);
            int equals = text.indexOf('=', i);
            if (equals < 0 || (end >= 0 && end < equals)) {
                String rest = (end < 0 ? text.substring(i) : text.substring(i, end)).trim();
                if (rest.length() > 0) {
                    throw SqlExceptions.newSqlException("The connection string has no value for '" + rest + "'.");
                }
                i = end < 0 ? text.length() : end + 1;
                continue;
            }
            String name = text.substring(i, equals).trim();
            int start = equals + 1;
            while (start < text.length() && Character.isWhitespace(text.charAt(start))) {
                start++;
            }
            String value;
            char quote = start < text.length() ? text.charAt(start) : 0;
            if (quote == '\'' || quote == '"') {
                int close = text.indexOf(quote, start + 1);
                if (close < 0) {
                    throw SqlExceptions.newSqlException("The value of '" + name + "' has no closing quote.");
                }
                value = text.substring(start + 1, close);
                end = text.indexOf(';', close);
            } else {
                end = text.indexOf(';', start);
                value = (end < 0 ? text.substring(start) : text.substring(start, end)).trim();
            }
            properties.put(name, value);
            i = end < 0 ? text.length() : end + 1;
        }
        return properties;
    }

    @Override
    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) throws SQLException {
        Properties current = new Properties();
        if (acceptsURL(url)) {
            current.putAll(merge(url, info));
        } else if (info != null) {
            current.putAll(info);
        }
        return DriverInfo2.getSettings(getClass().getName()).getPropertyInfo(current);
    }

    @Override
    public int getMajorVersion() {
        return versionPart(0);
    }

    @Override
    public int getMinorVersion() {
        return versionPart(1);
    }

    private static int versionPart(int index) {
        return Integer.parseInt(DriverInfo2.getProductInfo("Version").split("\\.")[index]);
    }

    @Override
    public boolean jdbcCompliant() {
        return false;
    }

    @Override
    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException("The driver does not log through java.util.logging.");
    }
}
