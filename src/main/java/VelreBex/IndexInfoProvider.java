/*
 * Builds index metadata rows from a connection's column list. initialize reads the connection and
 * the catalog, schema and table names from the given property scope. It then writes one row of
 * index properties back into that same scope for each key column. getCommandText supplies no
 * command text.
 */
package VelreBex;

public class IndexInfoProvider implements MetadataProvider {
    private VariableScope properties;
    private SqlConnection connection;

    public IndexInfoProvider() {
    }

    @Override
    public String getCommandText() {
        return null;
    }

    @Override
    public void initialize(VariableScope properties) throws OperationException {
        this.properties = properties;
        this.connection = (SqlConnection)properties.getObject("connection");
        StatementHandle stmt = null;
        Cursor rs = null;
        String catalogName = this.properties.getString("catalogName");
        String schemaName = this.properties.getString("schemaName");
        String tableName = this.properties.getString("tableName");

        try {
            MetadataFilter filter = new MetadataFilter();

            // An empty MetadataFilter is passed, and only columns reporting isKeyColumn produce
            // rows, so a table without key columns adds none.
            for (ColumnInfo column : this.connection.getColumns(catalogName, schemaName, tableName, filter)) {
                if (column.isKeyColumn()) {
                    properties.set("IndexName", IndexNameUtil.getIndexName(column));
                    properties.set("ColumnName", column.getColumnName());
                    properties.set("BaseCatalogName", column.getCatalogName());
                    properties.set("BaseSchemaName", column.getSchemaName());
                    properties.set("TableName", column.getTableName());
                    properties.set("IsKey", "true");
                    properties.set("IsUnique", "true");
                    properties.set("IndexType", "3");
                    // addRow follows the sets for each column, so every row carries the same
                    // IsKey, IsUnique and IndexType values.
                    properties.addRow();
                }
            }
        } catch (Exception e) {
            // A failure while listing columns, such as a null connection, is rethrown as an
            // OperationException tagged Core with the original as its cause.
            throw new OperationException("Core", ExceptionFormatter.getMessage(e), e);
        } finally {
            if (rs != null) {
                try {
                    rs.close();
                } catch (Exception ignored) {
                }
            }

            if (stmt != null) {
                try {
                    stmt.close();
                } catch (Exception ignored) {
                }
            }

        }

    }
}
