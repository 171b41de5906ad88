/*
 * Virtual table over a backing status table reached through a MetadataConnection. A prototype
 * instance's create yields a working instance holding the session, connection, table reference and
 * statement. queryRows renders the query into a text key, selects the stored status row for that
 * key and the source/destination pair, and wraps it in a cursor. getColumnValue then maps column
 * names to positions in that row and computes _id and ReplicateId from the cursor's query. The
 * static block defines the nine columns shared by all instances.
 */
package VelreBex;

import java.sql.Types;

class ReplicationStatusTable2 extends VirtualTable {
    /**
     * Built once in the static block and shared by every instance; its order fixes both the SELECT
     * column list and the row indexes getColumnValue reads.
     */
    private static ColumnInfo[] columns;
    private SqlConnection session;
    private MetadataConnection connection;
    private SqlStatement statement;
    private TableRef table;

    @Override
    public boolean isStatusContext() {
        // True only when the thread's current context object is itself an instance of this class.
        return ThreadContext.getCurrent() instanceof ReplicationStatusTable2;
    }

    @Override
    public boolean matchesColumns(ColumnInfo[] otherColumns) {
        return columnsMatch(columns, otherColumns);
    }

    @Override
    public VirtualTable create(SqlConnection session, MetadataConnection connection, TableRef table, SqlStatement statement) {
        // Called on a prototype: it returns a fresh instance carrying the given objects and leaves
        // the receiver's own fields untouched.
        ReplicationStatusTable2 tableImpl = new ReplicationStatusTable2();
        tableImpl.session = session;
        tableImpl.connection = connection;
        tableImpl.table = table;
        tableImpl.statement = statement;
        return tableImpl;
    }

    @Override
    public void cleanup() throws Exception {
        // Removes rows of the backing table through this instance's connection, so create must
        // have set both fields first.
        TableOperations.clear(this.connection, this.table, false);
    }

    @Override
    public ResultCursor queryRows(SelectQuery query, String source, String destination) throws Exception {
        // The nine columns are selected in definition order, so position i of the fetched row
        // matches defs[i].
        String sql = ExceptionFormatter.format("SELECT {0} FROM {1}",
                new String[]{columnList(columns), this.table.getQualifiedName()});
        ParameterList params = new ParameterList();
        // The key comes from a copy of the query with its parameters cleared, so runs of the same
        // statement with different parameter values map to the same status row.
        String queryString = buildQueryText(query);
        String statusSql;
        // Three filters: both names set; only source set; or source null, in which case
        // destination is ignored even if given. For example source "A" with destination null
        // matches only rows with Source 'A' and no Destination.
        if (source == null || destination == null) {
            if (source != null) {
                statusSql = sql + " WHERE Query = @p1 AND Source = @p2 AND Destination IS NULL";
                params.add(new SqlParameter("p1", Types.VARCHAR, queryString));
                params.add(new SqlParameter("p2", Types.VARCHAR, source));
            } else {
                statusSql = sql + " WHERE Query = @p1 AND Source IS NULL AND Destination IS NULL";
                params.add(new SqlParameter("p1", Types.VARCHAR, queryString));
            }
        } else {
            // The OR lets a row stored with no destination also serve any destination for the same
            // query and source.
            statusSql = sql + " WHERE Query = @p1 AND Source = @p2 AND (Destination = @p3 OR Destination IS NULL)";
            params.add(new SqlParameter("p1", Types.VARCHAR, queryString));
            params.add(new SqlParameter("p2", Types.VARCHAR, source));
            params.add(new SqlParameter("p3", Types.VARCHAR, destination));
        }
        // When no row matches, the method returns null rather than an empty cursor, so callers
        // must test for null.
        Object[] row = fetchRow(this.connection, statusSql, params);
        ResultCursor resultRs;
        if (row != null) {
            // The cursor keeps this table and the query, because getColumnValue reads
            // rs.getQuery() to compute _id and ReplicateId.
            resultRs = new ResultCursor(columns, row);
            resultRs.setTable(this);
            resultRs.setQuery(query);
        } else {
            resultRs = null;
        }
        return resultRs;
    }

    @Override
    public Object getColumnValue(String name, ResultCursor rs) throws Exception {
        Object result;
        // _id is not stored; it combines the query's replicate id with the session's source and
        // destination names.
        if (name.equals("_id")) {
            String source = SqlHelper.getSourceName(this.session);
            String destination = SqlHelper.getDestinationName(this.session);
            result = SqlHelper.buildId(SqlHelper.getReplicateId(rs.getQuery()), source, destination);
        } else if (name.equals("ReplicateId")) {
            result = SqlHelper.getReplicateId(rs.getQuery());
        } else if (name.equals("Source")) {
            // Indexes 0 to 8 follow the column definitions: Source, Destination, Query,
            // LastModTime, LastRunTime, Status, Info, AffectedRows, Other.
            result = rs.values[0];
        } else if (name.equals("Destination")) {
            // A stored null Destination marks a row shared by all destinations; the session's
            // destination name is reported in its place.
            if (rs.values[1] == null)
                result = SqlHelper.getDestinationName(this.session);
            else
                result = rs.values[1];
        } else if (name.equals("Query")) {
            result = rs.values[2];
        } else if (name.equals("LastModTime")) {
            result = rs.values[3];
        } else if (name.equals("LastRunTime")) {
            result = rs.values[4];
        } else if (name.equals("Status")) {
            result = rs.values[5];
        } else if (name.equals("Info")) {
            result = rs.values[6];
        } else if (name.equals("AffectedRows")) {
            result = rs.values[7];
        } else if (name.equals("Other")) {
            result = rs.values[8];
        } else {
            // Name matching uses equals, so it is case-sensitive; any other name, even in another
            // case, throws.
            throw new Exception("Unknown status table field.");
        }

        return result;
    }

    private static String buildQueryText(SelectQuery query) throws Exception {
        // Works on a clone so the caller's query keeps its own parameters.
        SelectQuery copy = (SelectQuery) query.clone();
        copy.setParameters(new ExprList<Expression2>());

        return SqlHelper.toQueryText(SqlHelper.render(copy));
    }

    static {
        // Nine definitions with ordinals 1 to 9; their array order must stay in step with the
        // indexes used in getColumnValue.
        ColumnInfo[] defs = new ColumnInfo[9];

        defs[0] = new ColumnInfo(
                1, "", "", "", "",
                "Source", null,
                Types.VARCHAR, 4000,
                -1, -1,
                false, false, false,
                true, true,
                false, false, null, null,
                null
        );

        defs[1] = new ColumnInfo(
                2,
                "", "", "", "", "Destination",
                null, Types.VARCHAR, 4000,
                -1, -1, false,
                false, false, true,
                true, false, false,
                null, null, null
        );

        defs[2] = new ColumnInfo(
                3,
                "", "", "", "", "Query",
                null, Types.VARCHAR, 4000,
                -1, -1, false,
                false, false, true,
                true, false, false,
                null, null, null
        );

        defs[3] = new ColumnInfo(
                4,
                "", "", "", "", "LastModTime",
                null, Types.TIMESTAMP, 20,
                -1, -1, false,
                false, false, true,
                true, false, false,
                null, null, null
        );

        defs[4] = new ColumnInfo(
                5,
                "", "", "", "", "LastRunTime",
                null, Types.TIMESTAMP, 20,
                -1, -1, false,
                false, false, true,
                true, false, false,
                null, null, null
        );

        defs[5] = new ColumnInfo(
                6,
                "", "", "", "", "Status",
                null, Types.VARCHAR, 1,
                -1, -1, false,
                false, false, true,
                true, false, false,
                null, null, null
        );

        defs[6] = new ColumnInfo(
                7,
                "", "", "", "", "Info",
                null, Types.VARCHAR, 4000,
                -1, -1, false,
                false, false, true,
                true, false, false,
                null, null, null
        );

        defs[7] = new ColumnInfo(
                8,
                "", "", "", "", "AffectedRows",
                null, Types.INTEGER, 11,
                10, 0, false,
                false, false, true,
                true, false, false,
                null, null, null
        );

        defs[8] = new ColumnInfo(
                9,
                "", "", "", "", "Other",
                null, Types.VARCHAR, 4000,
                -1, -1, false,
                false, false, true,
                true, false, false,
                null, null, null
        );

        // The shared array is published only after all nine entries are filled.
        columns = defs;
    }
}
