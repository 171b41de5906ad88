/*
 * Holds static driver metadata: identity strings, property names treated as passwords, secrets or
 * OAuth tokens, a supported SQL capability list, comparison operators, and product details looked
 * up by key. The capability string and operator array are built on first request and cached in
 * static fields. Licensing, node id and settings creation are delegated to other classes. Apart
 * from getAllSensitivePropertyNames, the array getters return the shared static arrays themselves,
 * so a caller that modifies one changes what every later caller sees.
 */
package VelreBex;

import java.util.ArrayList;
import java.util.List;

public class DriverInfo2 {

    public static String buildNumber = "8750";
    public static String packageName = "cdata.jdbc.azuresynapse";
    public static String productCode = "HERJV";
    public static String productName = "Azure Synapse";
    public static String urlPrefix   = "jdbc:azuresynapse:";
    public static String helpUrl     = "https://cdn.examplevendor.example/help/HEJ/jdbc/default.htm";
    public static String companyName = "Example Vendor, Ltd.";

    public static String websiteHost = "www.examplevendor.example";
    public static String copyrightNotice = "All rights reserved.";

    public static Boolean evaluationMode = false;    
    public static String jarFileName = "cdata.jdbc.azuresynapse.jar";
    public static String[] internalSuffixes = new String[] { "_jdbc", "_synch", "_enthubh" };

    /**
     * Connection properties holding passwords; getAllSensitivePropertyNames appends these after
     * the sensitive names.
     */
    private static String[] passwordPropertyNames = new String[] {
        "FirewallPassword",
        "OAuthJWTCertPassword",
        "OdaPassword",
        "Password",
        "PWD",
        "SSLClientCertPassword"
    };

    private static String[] sensitivePropertyNames = new String[] {
        "AccessToken",
        "AzureSASToken",
        "OAuthAccessToken",
        "OAuthClientSecret",
        "OAuthEncryptKey",
        "OAuthJWTCert",
        "OAuthRefreshToken",
        "OAuthVerifier",
        "OEMKey",
        "PLI",
        "SSLCert",
        "SSLClientCert",
        "SSLServerCert"
    };

    /**
     * Covers token bookkeeping such as expiry and timestamp, not only the token secrets.
     */
    private static String[] oauthTokenPropertyNames = new String[] {
        "OAuthAccessToken",
        "OAuthExpiresIn",
        "OAuthRefreshToken",
        "OAuthTokenTimestamp"
    };

    /**
     * Shared zero-length array, returned so callers get an empty array rather than null.
     */
    private static String[] emptyPropertyNames = new String[0];

    public static DriverSettings getSettings(String driverClassName) {
        return DriverSettingsFactory.create(driverClassName);
    }
    public static String[] getPasswordPropertyNames() {
        return passwordPropertyNames;
    }
    public static String[] getSensitivePropertyNames() {
        return sensitivePropertyNames;
    }
    /**
     * Builds a fresh array on each call, sensitive names first, then password names. With 13
     * sensitive and 6 password names the result has 19 entries: "AccessToken" at index 0 and
     * "FirewallPassword" at index 13.
     */
    public static String[] getAllSensitivePropertyNames() {
        String[] rv = new String[sensitivePropertyNames.length + passwordPropertyNames.length];
        System.arraycopy(sensitivePropertyNames, 0, rv, 0, sensitivePropertyNames.length);
        System.arraycopy(passwordPropertyNames, 0, rv, sensitivePropertyNames.length, passwordPropertyNames.length);
        return rv;
    }
    public static String[] getOAuthPropertyNames() {
        return oauthTokenPropertyNames;
    }
    public static String[] getEmptyPropertyNames() {
        return emptyPropertyNames;
    }
    /**
     * Applies the FIPS option through a new RuntimeConfig; what it changes depends on
     * RuntimeConfig.apply.
     */
    public static void enableFipsCompliance() {
        new RuntimeConfig().apply("UseFIPSCompliantAPI=true");
    }

    /**
     * Assigns the comma-separated capability string on the first call and returns the cached
     * string afterwards; the string ends with a trailing comma.
     */
    public static String getCapabilities() {
        if (capabilityList == null) {
            capabilityList = "assignedid,joins,aggs,count,distinct,countdistinct,orderby,offset,limit,like,groupby,having,groupbycollate,groupbynorelation,subqueries,union,unionall,select,insert,update,delete,bulkinsert,bulkupdate,bulkdelete,create,drop,merge,alter,rename,multiplecats,multipleschemas,";
        }
        return capabilityList;
    }

    /**
     * Builds the operator array once, in this fixed order, with multi-word operators such as "NOT
     * LIKE" and "IS NOT NULL" as single entries; later calls return the same cached array.
     */
    public static String[] getComparisonOperators() {
        if (comparisonOperators == null) {
            List<String> list = new ArrayList<>();
            list.add("=");
            list.add(">");
            list.add("<");
            list.add(">=");
            list.add("<=");
            list.add("<>");
            list.add("!=");
            list.add("LIKE");
            list.add("NOT LIKE");
            list.add("IN");
            list.add("NOT IN");
            list.add("IS NULL");
            list.add("IS NOT NULL");
            list.add("ANY");
            list.add("ALL");
            list.add("EXISTS");
            list.add("NOT EXISTS");
            comparisonOperators = list.toArray(new String[0]);
        }
        return comparisonOperators;
    }

    /**
     * Keys are compared case-insensitively in sequence, so "version" and "VERSION" both return the
     * version string. A null or unknown key falls through every test, because
     * equalsIgnoreCase(null) is false, and returns null.
     */
    public static String getProductInfo(String param) {
        if ("Product".equalsIgnoreCase(param)) {
            return "Example Vendor JDBC Driver for Azure Synapse 2023";
        }
        if ("Edition".equalsIgnoreCase(param)) {
            return "JDBC";
        }
        if ("Version".equalsIgnoreCase(param)) {
            return "23.0.8750.0";
        }
        if ("Datasource".equalsIgnoreCase(param)) {
            return productName;
        }
        if ("NodeId".equalsIgnoreCase(param)) {
            return NodeInfo.getNodeId();
        }
        if ("HelpURL".equalsIgnoreCase(param)) {
            return helpUrl;
        }
        if ("SKU".equalsIgnoreCase(param)) {
            return "HEJ";
        }
        if ("Lang".equalsIgnoreCase(param)) {
            return "en";
        }
        if ("License".equalsIgnoreCase(param)) {
            return Licensing.getLicenseInfo();
        }
        if ("Location".equalsIgnoreCase(param)) {
            // Returns the file path of the code source that loaded this class, such as the jar or
            // classes directory.
            return DriverInfo2.class.getProtectionDomain().getCodeSource().getLocation().getPath();
        }
        if ("Environment".equalsIgnoreCase(param)) {
            // Reports the running JVM's java.version system property, with null as the fallback.
            return StringUtil.getSystemProperty("java.version", null);
        }
        if ("DataSyncVersion".equalsIgnoreCase(param)) {
            return "Standard";
        }
        if ("DataSyncCategory".equalsIgnoreCase(param)) {
            return "Source,Cloud Destination";
        }
        if ("AppCfg".equalsIgnoreCase(param)) {
            return "OAUTH_WEB CHECK_COLUMN_SUPPORTED";
        }
        if ("DefaultLocation".equalsIgnoreCase(param)) {
            return getDefaultSchemaPath();
        }
        if ("EnterpriseHubVersion".equalsIgnoreCase(param)) {
            return "";
        }
        if ("RealDB".equalsIgnoreCase(param)) {
            return "true";
        }
        if ("MarketingCategory".equalsIgnoreCase(param)) {
            return "datawarehouse";
        }
        if ("WhiteLabel".equalsIgnoreCase(param)) {
            return "false";
        }
        // Any exception from the serial number lookup yields null, the same result as an unknown
        // key.
        if ("SNO".equalsIgnoreCase(param)) {
            try {
                return Licensing.getSerialNumber((boolean[])null, (boolean[])null, (int[])null);
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }

    /**
     * Returns null for every code.
     */
    public static String getInfoForCode(int code) {
        return null;
    }

    public static LicenseManager getLicenseManager() {
        return Licensing.getManager();
    }

    /**
     * Caches filled on the first call to getComparisonOperators and getCapabilities; null until
     * then.
     */
    private static String[] comparisonOperators;
    private static String capabilityList;

    /**
     * The %APPDATA% variable is left unexpanded in the returned string.
     */
    private static String getDefaultSchemaPath() {
        return "%APPDATA%\\ExampleVendor\\AzureSynapse Data Provider\\Schema";
    }
}
