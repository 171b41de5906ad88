/*
 * Turns a parsed batch item and its parameters into SQL text for a SQL Server-style dialect, and
 * handles what comes back from the server. buildSql re-parses the item's SQL and passes it to
 * buildStatementSql. That method either writes parameter values into the raw text, or binds them
 * into the statement tree and renders the tree with shared formatting options. Other helpers match
 * procedure parameters to their metadata, read inserted values and scope_identity(), pick message
 * and error tokens out of a reply, and walk statements for their tables and repeated ORDER BY
 * items.
 */
package VelreBex;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

final class QueryHelper {
    /**
     * Shared by every render in buildStatementSql; the static block below switches formatting on
     * in this copy.
     */
    private static FormatOptions defaultSettings = FormatOptions.DEFAULTS.copy();

    static {
        defaultSettings.setEnabled(true);
    }

    static String buildStatementSql(BatchItem batchItem, ParameterList parameters) throws Exception {
        // Uses a new SqlServerDialect each call, the same fallback buildSql takes when the
        // formatter is not a dialect.
        return buildStatementSql(new SqlServerDialect(), batchItem, parameters);
    }

    static String buildStatementSql(SqlDialect dialect, BatchItem batchItem, ParameterList parameters) throws Exception {
        // BOOLEAN parameters (type 16) are sent as TINYINT (-6) with a 0/1 value
        if (parameters != null && parameters.size() > 0) {
            // Changes the caller's Parameter objects in place: a BOOLEAN whose string value
            // StringUtil.isEqual matches to "true" becomes TINYINT 1, and any other becomes 0.
            int len = parameters.size();
            for (int i = 0; i < len; i++) {
                Parameter param = parameters.get(i);
                if (param.getType() == Types.BOOLEAN) {
                    param.setType(Types.TINYINT);
                    param.setValue(Integer.valueOf(StringUtil.isEqual("true", param.getStringValue()) ? 1 : 0));
                }
            }
            // With no statement tree, or for an INSERT, the values are written into the command
            // text itself. Otherwise they are bound into the tree, and control falls through to
            // render that tree below.
            if (batchItem.getStatement() == null || batchItem.getOperationType() == OperationType.INSERT) {
                SqlParameterResolver resolver = new SqlParameterResolver();
                return resolver.resolveParameters(batchItem.getCommandText(), parameters);
            } else {
                // built command text from statement object
                String datetimeFormat = Settings.current.get(SettingKey.SourceDatetimeStringFormat);
                ConfigHelper.bindParameters(batchItem, parameters, new ValueFormatOptions(datetimeFormat, datetimeFormat, null, null));
            }
        } else if (batchItem.getStatement() == null) {
            return batchItem.getCommandText();
        }
        // Reached only with a statement tree present; the dialect renders it using
        // defaultSettings.
        SettingsHolder configSettings = SettingsHolder.create(dialect);
        configSettings.setOptions(defaultSettings);
        configSettings.setStatement(batchItem.getStatement());
        return configSettings.build();
    }

    static Object[] insertedValues(BatchItem batchItem, ParameterList parameters, ColumnInfo[] batchColumns) throws Exception {
        // Needs batchItem.getStatement() to be non-null, because the loop below reads its
        // assignments; it returns one value per column, in batchColumns order.
        Object[] results = new Object[batchColumns.length];
        //Set value to parameter before executing select query
        if (parameters != null && parameters.size() > 0) {
            // built command text from statement object
            String datetimeFormat = Settings.current.get(SettingKey.SourceDatetimeStringFormat);
            ConfigHelper.bindParameters(batchItem, parameters, new ValueFormatOptions(datetimeFormat, datetimeFormat, null, null));
        }
        // set defaults for skip columns
        for (int i = 0; i < batchColumns.length; i++) {
            ColumnInfo column = batchColumns[i];
            Bounds defaultValueBounds = Bounds.empty();
            // find column with assigned values
            for (FunctionCall fc : batchItem.getStatement().getAssignments()) {
                // The first assignment whose name StringUtil.isEqual matches the column is used,
                // and any later ones are ignored.
                if (StringUtil.isEqual(column.getName(), fc.getName())) {
                    defaultValueBounds = fc.getValueExpression().getBounds();
                    break;
                }
            }
            results[i] = defaultValueBounds.getValue(); // get default bounds value if not assigned
        }
        return results;
    }

    static Object[] executeScopeIdentity(ChunkedChannel source, ConnectionSettings settings) throws Exception {
        // Only the first row of the reply is read, and each of its columns is copied into the
        // result in order.
        RawBatchEntry req = new RawBatchEntry(source, settings, "select scope_identity()");
        ReplyReader reader = req.execute();
        try {
            reader.readNext();
            Object[] result = new Object[reader.getColumns().length];
            for (int i = 0; i < reader.getColumns().length; i++)
                result[i] = reader.getValue(i);
            return result;
        } finally {
            // Closing in finally releases the reader even when readNext or getValue throws.
            reader.close();
        }
    }

    static List<ParamMetadata> buildColumnInfos(ParameterList parameterList, PrivilegeInfo[] colMetaData, LoginSettings settings) {
        // Holds one entry per parameter that finds metadata. A parameter matched neither by name
        // nor by ordinal is left out, so the list can be shorter than parameterList.
        List<ParamMetadata> colList = new ArrayList<>();
        for (int i = 0; i < parameterList.size(); i++) {
            Parameter param = parameterList.get(i);
            ParamMetadata col = new ParamMetadata();
            PrivilegeInfo colMetaDatum = null;
            for (int j = 0; j < colMetaData.length; j++) {
                String colName = colMetaData[j].getName();
                // A leading @ on either name is skipped before comparing, so @id and id are
                // compared as id and id.
                int colIndex = colName.startsWith("@") ? 1 : 0;
                String paramName = param.getName();
                int startIndex = paramName.startsWith("@") ? 1 : 0;
                if (StringUtil.isEqualFrom(colName, colIndex, paramName, startIndex)) {
                    colMetaDatum = colMetaData[j];
                    break;
                }
            }
            // fall back to the metadata at the same position
            if (colMetaDatum == null && i < colMetaData.length)
                colMetaDatum = atPosition(colMetaData, i);
            if (colMetaDatum != null) {
                // Precision and scale are narrowed to byte before they reach TypeInfo.create.
                col.typeInfo = TypeInfo.create(colMetaDatum.getDataType(), settings.charset, colMetaDatum.getLength(), (byte) colMetaDatum.getPrecision(), (byte) colMetaDatum.getScale(), colMetaDatum.getTypeName());
                col.typeInfo.collation = CollationFactory.fromValue(settings.collationValue); // the session's collation (ENVCHANGE 7)
                col.name = colMetaDatum.getName();
                col.value = param.getValue();
                // Flags restart at 0 for each parameter, and 0x02 and 0x01 are OR-ed on below, so
                // a DEFAULT parameter whose column type is 2 or 4 ends with 0x03.
                col.flags = 0;
                if (param.getValue() == ProcedureCallParser.DEFAULT) { // a positional DEFAULT: the procedure's own default
                    col.value = null;
                    col.flags = 0x02;
                }
                col.userTypeName = colMetaDatum.getString("USER_DEFINED_TYPE_NAME");
                if (colMetaDatum.getColumnType() == 2 || colMetaDatum.getColumnType() == 4)
                    col.flags |= 0x01;
                colList.add(col);
            }
        }
        return colList;
    }

    // The procedure's parameter at the position (from 0); the return value (@RETURN_VALUE, listed first at ordinal -1) has none.
    private static PrivilegeInfo atPosition(PrivilegeInfo[] colMetaData, int position) {
        // Scans the whole array, so the metadata need not be sorted; the first entry with that
        // ordinal wins, and no match yields null.
        for (PrivilegeInfo colMetaDatum : colMetaData) {
            if (colMetaDatum.ordinal == position)
                return colMetaDatum;
        }
        return null;
    }

    // The connection's name for buildStatementSql(dialect, item, parameters); the connection holds its dialect as a
    // SqlFormatter (none when its chain was built without one: then SQL Server's, as buildStatementSql(item, p) has).
    static String buildSql(SqlFormatter formatter, BatchItem batchItem, ParameterList parameters) throws Exception {
        SqlDialect dialect = formatter instanceof SqlDialect ? (SqlDialect) formatter : new SqlServerDialect();
        // An error already recorded on the item is thrown before any SQL is built.
        if (batchItem.getError() != null)
            throw batchItem.getError();
        // each execution writes a tree of its own: the writer's rewrites change the tree they write
        if (batchItem.getStatement() != null) {
            // Parsing anew from getSql() with the chosen dialect, then running
            // NormalizingDecorator, gives a tree that only this call changes. Upsert keys are
            // carried over from the original item when both it and the new parse have an upsert
            // part.
            BatchItem fresh = new NormalizingDecorator(null).process(BatchItem.parse(batchItem.getSql(), dialect));
            if (fresh.getUpsert() != null && batchItem.getUpsert() != null)
                fresh.getUpsert().keys = batchItem.getUpsert().keys;
            batchItem = fresh;
        }
        return buildStatementSql(dialect, batchItem, parameters);
    }

    static Object[] insertedRow(BatchItem batchItem, ParameterList parameters, ColumnInfo[] batchColumns) throws Exception {
        return insertedValues(batchItem, parameters, batchColumns);
    }

    static Object[] selectIdentity(ChunkedChannel source, ConnectionSettings settings) throws Exception {
        return executeScopeIdentity(source, settings);
    }

    // The query's text with each @name that a parameter is named by replaced by that parameter's literal (NULL when null).
    static String substitute(BatchItem query, ParameterList parameters) throws Exception {
        String sql = query.getSql();
        SqlParameterResolver resolver = new SqlParameterResolver();
        SqlTokenizer tokenizer = new SqlTokenizer(sql);
        StringBuilder sb = new StringBuilder();
        int done = 0;
        while (!tokenizer.isEnd()) {
            SqlToken t = tokenizer.next();
            // Only Parameter tokens that begin with a single @ are candidates; @@ names stay in
            // the text as written.
            if (t.type != TokenType.Parameter || !t.text.startsWith("@") || t.text.startsWith("@@"))
                continue;
            for (Parameter p : parameters) {
                // Names are compared ignoring case, @ included, and the first match wins. A token
                // with no matching parameter stays as written, because done is not moved past it.
                if (StringUtil.equalsIgnoreCase(p.getName(), t.text)) {
                    // Appends the untouched text from the last replacement up to this token, then
                    // the formatted value: for "select @a from t", sb gets "select " followed by
                    // formatValue of @a, and " from t" is added at the end.
                    sb.append(sql, done, t.start).append(resolver.formatValue(p));
                    done = t.end;
                    break;
                }
            }
        }
        // Copies whatever follows the last replaced token; with no replacement at all, this is the
        // whole SQL.
        return sb.append(sql.substring(done)).toString();
    }

    /**
     * Nothing is sent when no token has the mapping type or when mapper is null; otherwise every
     * matching description goes out as one line-separated text.
     */
    static void sendMessages(MessageSink mapper, String source, int mapping, List<? extends Element> messages, int transactionCount) {
        List<Element> tokens = new ArrayList<>();
        QueryHelper.filterTokensByType(mapping, messages, tokens);
        StringBuilder sb = new StringBuilder();
        if (tokens.size() > 0) {
            for (Element msgToken : tokens) {
                QueryHelper.appendTokenDescription(sb, msgToken);
            }
            if (mapper != null) {
                mapper.send(transactionCount, source, sb.toString());
            }
        }
    }

    static void filterTokensByType(int typeId, List<? extends Element> channel, List<Element> target) {
        // Appends in the order of channel; anything target already held is kept.
        for (Element token : channel) {
            if (token.tokenType == typeId) {
                target.add(token);
            }
        }
    }

    /**
     * A null or empty list returns at once. Only typeId 170 can throw, on the first token of that
     * type, so the message holds that one token's description; for any other typeId, matching
     * tokens are only described and the method returns normally.
     */
    static void checkErrorTokens(int typeId, List<Element> tokenList) throws Exception {
        if (tokenList != null && tokenList.size() > 0) {
            StringBuilder sb = null;
            for (Element token : tokenList) {
                if (token.tokenType != typeId)
                    continue;
                if (sb == null) {
                    sb = new StringBuilder();
                }
                appendTokenDescription(sb, token);
                String errorMessage = sb.toString();
                if (token.tokenType == 170) {
                    ErrorToken errorToken = (ErrorToken) token;
                    throw new OperationException(errorToken.number + "", errorMessage);
                }
            }
        }
    }

    private static void appendTokenDescription(StringBuilder sb, Element token) {
        // Each description after the first is preceded by a line separator. Type 170 adds the
        // error fields and 227 adds the old and new values. The Token Type sentence is then
        // appended straight after, so a 227 token yields the ENVCHANGE sentence followed at once
        // by "The Token Type is 227".
        if (sb.length() > 0) {
            sb.append(StringUtil.LINE_SEPARATOR);
        }
        if (token.tokenType == 170) {
            ErrorToken errorToken = (ErrorToken) token;
            sb.append(MessageFormatter.format("The SQL Error Number is {0}, State is {1}, Severity is {2}, Error is '{3}', Server name is {4}, Line number is {5}.", errorToken.number,
                    errorToken.state, errorToken.severity, errorToken.message, errorToken.serverName, errorToken.lineNumber));
        } else if (token.tokenType == 227) {
            EnvChangeToken envToken = (EnvChangeToken) token;
            sb.append(MessageFormatter.format("The ENVCHANGE Token, Old value is {0}, New value is {1}.", envToken.oldValue, envToken.newValue));
        }
        sb.append(MessageFormatter.format("The Token Type is {0}", token.tokenType));
    }

    /** The tables a statement reads or writes, the sides of its joins included (null for none). */
    static ExprList<TableRef> getTableRefs(SelectStatement statement) {
        // Only the ExprNode2 case descends into joins; any other statement adds at most its single
        // getTable().
        ExprList<TableRef> tables = new ExprList<TableRef>();
        if (statement instanceof ExprNode2) {
            for (TableRef table : ((ExprNode2) statement).tables) addTables(table, tables);
        } else if (statement != null && statement.getTable() != null) {
            tables.add(statement.getTable());
        }
        return tables.size() == 0 ? null : tables;
    }

    private static void addTables(TableRef table, ExprList<TableRef> tables) {
        // A join adds its left side before its right, depth first, and a leaf with a null
        // reference is skipped.
        if (table.isJoin()) {
            addTables(table.getLeft(), tables);
            addTables(table.getRight(), tables);
        } else if (table.getReference() != null) {
            tables.add(table);
        }
    }

    /** Drops the ORDER BY items that repeat an earlier one (T-SQL refuses a column ordered twice). */
    static void normalize(ExprNode2 select) throws Exception {
        // keyOf decides which items count as the same. HashSet.add returns false for a repeat, so
        // the first occurrence is kept and the remaining items stay in their original order.
        java.util.Set<String> keys = new java.util.HashSet<String>();
        ExprList<OrderItem> orderBy = new ExprList<OrderItem>();
        for (OrderItem item : select.getOrderBy()) {
            if (keys.add(SettingsHolder.getInstance().keyOf(item.getExpression()))) orderBy.add(item);
        }
        select.setOrderBy(orderBy);
    }

    /** Whether the name is a dummy table a query without a table selects from (DUAL, as other dialects write). */
    static boolean isDummyTable(String name) {
        // Only DUAL and SYS.DUAL match, in any letter case.
        return "DUAL".equalsIgnoreCase(name) || "SYS.DUAL".equalsIgnoreCase(name);
    }
}
