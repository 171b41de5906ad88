package VelreBex;

/**
 * Rewrites system table queries into queries supported by the target database
 *
 */
abstract class SystemQueryRewriter implements SqlRewriter {

    /**
     * The system table queries that are replaced for the target database
     */
    private static final String[] systemQueries = new String[]{ "SELECT * FROM ASYS_TABLES",
            "SELECT * FROM ASYS_VIEWS", "SELECT * FROM ASYS_TABLECOLUMNS",
            "SELECT * FROM ASYS_VIEWCOLUMNS", "SELECT * FROM ASYS_PROCEDURES",
            "SELECT * FROM ASYS_FUNCTIONS", "SELECT * FROM ASYS_PROCEDUREPARAMETERS",
            "SELECT * FROM ASYS_FUNCTIONPARAMETERS", "SELECT * FROM ASYS_CONSTRAINTS",
            "SELECT * FROM ASYS_CHECKCONSTRAINTS", "SELECT * FROM ASYS_CONSTRAINTCOLUMNS",
            "SELECT * FROM ASYS_FOREIGNKEYCONSTRAINTS", "SELECT * FROM ASYS_FOREIGNKEYS",
            "SELECT * FROM ASYS_VIEWCONSTRAINTS", "SELECT * FROM ASYS_VIEWCONSTRAINTCOLUMNS",
            "SELECT * FROM ASYS_VIEWFOREIGNKEYS" };

    protected SqlConnection dialect;

    /**
     * Creates a new SystemQueryRewriter
     */
    public SystemQueryRewriter(SqlConnection dialect) {
        this.dialect = dialect;
    }

    /**
     * Checks to see if the table being selected is a system table.  If it is then it replaces the system
     * table name with a query alias that is supported by the data source
     * 
     * @param sql
     *            the system query to be re-written
     */
    @Override
    public String rewrite(String sql) {
        for (int ctr = 0; ctr < systemQueries.length; ctr++) {
            if (StringUtil.contains(sql, systemQueries[ctr], true)) {
                String replString = replacementFor(systemQueries[ctr]);

                sql = StringUtil.replace(sql, systemQueries[ctr], replString);
            }
        }

        return sql;
    }

    /**
     * Returns the String that should replace the passed in String.
     * 
     * @param sysTable
     *            The system table name to by replaced by.
     * @return The String to replace the system table name passed in.
     */
    protected abstract String replacementFor(String sysTable);

    /**
     * Returns all the fixed params quoted
     * 
     * @param fixedArray
     *            all the fixedParams
     * @return a comma delimited list of params quoted, or null if there are none
     */
    protected static String quoteAll(String[] fixedArray) {
        String ret = null;

        if (fixedArray != null && fixedArray.length != 0) {
            StringBuilder sb = new StringBuilder();
            for (int outer = 0; outer < fixedArray.length; outer++) {
                if (sb.length() > 0) {
                    sb.append(", ");
                }

                sb.append("'").append(fixedArray[outer]).append("'");
            }

            ret = sb.toString();
        }

        return ret;
    }
}
