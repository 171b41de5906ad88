/*
 * Builds a table of column names to value strings from a parsed statement's column list and WHERE
 * criteria, resolving parameters and normalizing numeric and date values through the connection's
 * parser and formatter. collectValues resets the per-call fields and picks a filter type from the
 * statement kind. collectFromStatement walks the columns and then the criteria, and both paths end
 * in collectColumn, which converts one value and stores it through putValue. getMappings fetches
 * table mappings lazily, once per collectValues call. The fields statement, values, paramIndex and
 * mappingCache are overwritten by each collectValues call.
 */
package VelreBex;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

public class ColumnValueCollector {
	/**
	 * The connection used to look up column metadata
	 */
	private SqlConnection connection;

	/**
	 * Batch item of the current collectValues call; collectColumn reads its table name, so it must
	 * be set before any collection runs.
	 */
	private BatchItem statement;

	/**
	 * The column values for the statement
	 */
	private Hashtable values = new Hashtable();

	/**
	 * Counter for the synthetic "mappedname" keys used under UseMappedInput; it is reset to 1 per
	 * call, so the keys run mappedname1, mappedname2 and so on.
	 */
	private int paramIndex = 1;

	/**
	 * When true, collectColumn drops any column whose metadata lacks an "info:value" attribute.
	 */
	private boolean skipEmpty = false;

	/**
	 * Maps a table alias or table name to its column metadata; it stays null until getMappings
	 * first runs in a call.
	 */
	private Hashtable<String, TableColumns> mappingCache;

	public ColumnValueCollector(SqlConnection connection) {
		this.connection = connection;
	}

	public void setSkipEmpty(boolean skipEmpty) { this.skipEmpty = skipEmpty;}

	/**
	 * Returns a collection of column values for the statement specified
	 */
	public Hashtable collectValues(StatementOptions options, ParameterList pl) throws Exception {
		// Per-call state is reset so that values, counters or mappings from a previous statement
		// are not carried over.
		statement = options.getBatchItem();
		paramIndex = 1;
		values = new Hashtable();
		mappingCache = null;

		// Filter types are 0 (none), 1 (insert or upsert), 2 (update), 3 (delete) and 4 (get
		// deleted); only a non-zero value lets the column list be collected, and only 2 validates
		// columns.
		int filterType = 0;
		int commandType = options.getCommandType();

		// Command type 4 or an empty batch item yields an empty table.
		if (commandType == 4 || statement.isEmpty()) {
			return values;
		}

		// check to see if we've got some valid statements
		if (statement.getKind() == StatementKind.UNPARSED) {
			// An unparsed statement passes only when unparsed statements are allowed and the
			// ParseSql setting is false, since ParseSql defaults to true.
			if (!IndexNameUtil.allowsUnparsed(connection, options) || FeatureSettings.CURRENT
					.getBoolean(ConnectionProperty.ParseSql, true)) {
				throw ErrorFactory.create("ConnectionException",
						"Invalid statement for the command type specified.",
						new Object[0]);
			}
		}

		if (statement.getKind() == StatementKind.UPDATE) {
			filterType = 2;
		} else if (statement.getKind() == StatementKind.INSERT
				|| statement.getKind() == StatementKind.UPSERT) {
			filterType = 1;
		} else if (statement.getKind() == StatementKind.DELETE) {
			filterType = 3;
		} else if (statement.getKind() == StatementKind.GETDELETED) {
			filterType = 4;
		}

		// A batch item with no select statement returns the empty table.
		if (statement.getStatement() != null)
			collectFromStatement(values, statement.getStatement(), pl, filterType);

		return values;
	}

	/**
	 * Collects the column values of the statement specified into the table
	 */
	private void collectFromStatement(Hashtable hashtable, SelectStatement select,
			ParameterList paramList, int filterType) throws Exception {
		boolean hasJoin = (select instanceof JoinStatement)
				&& (((JoinStatement) select).getJoin() != null);
		boolean hasGroupBy = (select instanceof GroupedStatement)
				&& (!((GroupedStatement) select).getGroupBy().isEmpty());
		boolean hasHaving = (select instanceof HavingStatement)
				&& (((HavingStatement) select).getHaving() != null);

		// nothing is collected when one of these clauses is present
		if (hasJoin || hasGroupBy || hasHaving) {
			// A join, GROUP BY or HAVING skips both the column list and the criteria, so the table
			// stays empty.
			return;
		}

		if (select.getColumns() != null) {
			// Kinds that map to filter type 0 skip the column list but still reach the criteria
			// below.
			if (filterType != 0) {
				TableColumns table = null;
				for (ExpressionNode column : select.getColumns()) {
					if (filterType == 2) {
						// With FlexibleSchema enabled, update columns are not checked for
						// existence or read-only status.
						if (!FeatureSettings.CURRENT.getBoolean(ConnectionProperty.FlexibleSchema, false)) {
							// Table info is fetched lazily on the first column and reused for the
							// rest of the list.
							if (table == null) {
								TableRef tableSpec = select.getTable();
								table = connection.getTableInfo(tableSpec.getCatalog(),
										tableSpec.getSchema(), tableSpec.getName(), false,
										true);
							}
							// it's an update, make sure the column exists and is
							// not read only yet
							validateUpdateColumn(connection, column, table);
						}
					}

					// check to see if we're selecting one or more columns from
					// the
					// columns
					if (column instanceof ColumnReference) {
						// force is true here, so a column assigned more than once gathers its
						// values into a list; criteria pass false and overwrite.
						collectColumn(hashtable, (ColumnReference) column, null, paramList, true);
					}
				}
			}
		}

		// Loose evaluation collects comparisons of any operator under both AND and OR; the default
		// collects only equality comparisons joined by AND.
		if (select.getCriteria() == null) {
		} else if (connection.getBooleanProperty("EnableLooseCriteriaEvaluation", false)) {
			// loose evaluation of all criteria
			collectFromCriteria(hashtable, select.getCriteria(), paramList);
		} else {
			// extract top level AND'ed criteria
			collectAndCriteria(hashtable, select.getCriteria(), paramList);
		}
	}

	/**
	 * Extracts the values from the expression specified
	 */
	private void collectFromCriteria(Hashtable hashtable, Expression expression,
			ParameterList paramList) throws Exception {
		// Parentheses are unwrapped, both sides of any logical operator are walked, and any
		// comparison with a column on its left is collected whatever its operator; other
		// expressions are ignored.
		if (expression instanceof NestedExpression) {
			collectFromCriteria(hashtable, ((NestedExpression) expression)
					.getInner(), paramList);
		} else if (expression instanceof ComparisonExpression) {
			if (((ComparisonExpression) expression).getLeft() instanceof ColumnReference) {
				collectColumn(hashtable, (ColumnReference) ((ComparisonExpression) expression)
						.getLeft(), ((ComparisonExpression) expression).getRight(), paramList, false);
			}
		} else if (expression instanceof LogicalExpression) {
			collectFromCriteria(hashtable, ((LogicalExpression) expression).getLeft(),
					paramList);
			collectFromCriteria(hashtable, ((LogicalExpression) expression).getRight(),
					paramList);
		}
	}

	// only collects top level AND'ed criteria
	private boolean collectAndCriteria(Hashtable hashtable, Expression expression,
			ParameterList paramList) throws Exception {
		// For example, "a = 1 AND b = 2" collects a and b. Non-equality comparisons are skipped
		// without aborting, and parenthesized expressions fall through to return true without
		// being collected.
		if (expression instanceof ComparisonExpression) {
			ComparisonExpression comp = (ComparisonExpression) expression;
			if ("=".equals(comp.getOperator())
					&& comp.getLeft() instanceof ColumnReference) {
				collectColumn(hashtable, (ColumnReference) comp
						.getLeft(), comp.getRight(), paramList, false);
			}
		} else if (expression instanceof LogicalExpression) {
			LogicalExpression exp = (LogicalExpression) expression;
			if (exp.getOperator() != LogicalOperator.And) {
				// Clearing also discards values gathered from the column list, so reaching an OR
				// in the AND chain leaves the table empty.
				hashtable.clear();
				return false;
			}

			// A false result propagates upward, so no further branch is visited after the table is
			// cleared.
			if (!collectAndCriteria(hashtable, exp
					.getLeft(), paramList))
				return false;

			if (!collectAndCriteria(hashtable, exp
					.getRight(), paramList))
				return false;
		}

		return true;
	}

	// collects the value assigned to or compared with the given column
	private void collectColumn(Hashtable hashtable, ColumnReference expression,
			Expression valueExpression, ParameterList parameters, boolean force) throws Exception {
		// The lowercased table name is used for the metadata lookup, and as the mapping key when
		// the reference has no table qualifier.
		String table = statement.getStatement().getTableName()
				.toLowerCase();
		String colName = expression.getName();
		// In the column-list case no comparison value is passed, so the value assigned in the
		// statement is used.
		if (valueExpression == null)
			valueExpression = expression.getAssignedValue();

		String mappedName = colName;

		// Under UseInternalName, the key becomes the column's "internalcolumnname" attribute,
		// looked up by the name with any '#' suffix stripped; it falls back to colName when the
		// attribute is absent or empty.
		if (FeatureSettings.CURRENT
				.isEnabled(ConnectionProperty.UseInternalName)) {
			TableColumns columns = connection.getTableInfo(null, null, table, false,
					true);
			String strippedColumn = stripHashSuffix(colName);

			if (columns.hasColumn(strippedColumn))
				mappedName = columns.getColumnAttribute(strippedColumn,
						"internalcolumnname");

			if (mappedName == null || mappedName.length() <= 0)
				// fall back to the original name
				mappedName = colName;
		}

		ValueConverter valueFormatter = connection.getValueFormatter();
		ValueConverter valueParser = connection.getValueParser();

		ValueType type = null;
		TableColumns columns = null;
		if (expression.getTable() != null)
			columns = getMappings().get(expression.getTable().getAlias());
		else
			columns = getMappings().get(table);

		// find the type from the list of columns
		ColumnInfo colInfo = new ColumnInfo(expression.getName(),
				java.sql.Types.VARCHAR, 2000);
		// Columns missing from the mappings default to VARCHAR of size 2000, so their values skip
		// numeric and date parsing.
		if (columns != null && columns.hasColumn(expression.getName()))
			colInfo = columns.getColumn(expression.getName());

		if (skipEmpty
				&& ExceptionFormatter.isNullOrEmpty(colInfo.getAttribute("info:value")))
			return;

		if (ExpressionUtil.isParameter(valueExpression)) {
			Parameter param = lookupValue(parameters,
					((ValueExpression) valueExpression).getParameterName());

			if (param != null && param.getValue() != null) {
				String strValue;
				// if a previous value is not present for this column
				if (!hashtable.containsKey(colName)) {
					Object paramValue = param.getValue();

					// A non-string parameter value goes straight to the formatter without parsing.
					if (paramValue instanceof String) {
						// numeric and date values are parsed and reformatted
						if (java.sql.Types.DECIMAL == colInfo.getDataType() ||
								java.sql.Types.DOUBLE == colInfo.getDataType() ||
								java.sql.Types.FLOAT == colInfo.getDataType() ||
								java.sql.Types.TIMESTAMP == colInfo.getDataType() ||
								java.sql.Types.DATE == colInfo.getDataType()) {
							strValue = (String) paramValue;
							strValue = valueFormatter.format(valueParser
									.parse(strValue, colInfo
											.getDataType(), colInfo.getColumnSize()));
						} else
							strValue = (String) paramValue;
					} else {
						strValue = valueFormatter
								.format(param.getValue());
					}

					// A value that formats to null is not stored.
					if (strValue != null)
						putValue(hashtable, mappedName, strValue,
								force);
				}
			}
		} else if (valueExpression instanceof ValueListExpression) {
			// An IN list is stored as one string; for a string literal abc followed by a parameter
			// whose value is null, the result is ('abc',), because skipped parameters leave an
			// empty, unquoted slot.
			StringBuilder list = new StringBuilder();
			int items = ((ValueListExpression) valueExpression).getItems().size();
			Iterator<Expression> iter = ((ValueListExpression) valueExpression)
					.getItems().iterator();
			for (int i = 0; i < items; i++) {
				Expression next = iter.next();

				if (list.length() > 0)
					list.append(",");

				String strValue = "";
				ValueType valueType = ValueType.UNKNOWN;
				if (ExpressionUtil.isParameter(next)) {
					Parameter param = lookupValue(parameters,
							((ValueExpression) next).getParameterName());
					if (param != null && param.getValue() != null) {
						// if a previous value is not present for this column
						if (!hashtable.containsKey(colName)) {
							// For parameter items, the column's SQL type decides whether the item
							// is quoted.
							valueType = IndexNameUtil
									.toValueType(colInfo.getDataType());
							Object paramValue = param.getValue();

							if (paramValue instanceof String) {
								// numeric and date values are parsed and reformatted
								if (java.sql.Types.DECIMAL == colInfo.getDataType() ||
										java.sql.Types.DOUBLE == colInfo.getDataType() ||
										java.sql.Types.FLOAT == colInfo.getDataType() ||
										java.sql.Types.TIMESTAMP == colInfo.getDataType() ||
										java.sql.Types.DATE == colInfo.getDataType()) {
									strValue = (String) paramValue;
									strValue = valueFormatter
											.format(valueParser
													.parse(strValue, colInfo
															.getDataType(), colInfo.getColumnSize()));
								} else
									strValue = (String) paramValue;
							} else {
								strValue = valueFormatter
										.format(paramValue);
							}
						}
					}
				} else {
					LiteralValue val = next.getLiteral();
					valueType = val.getType();
					strValue = val.asString("");
					// The same invariant-parse-then-format step applies to numeric literals in
					// single values below.
					if (ValueType.NUMBER == valueType) {
						// number must be formatted so they'll be ready to be
						// parsed out
						strValue = valueFormatter.format(
								ValueConverter.INVARIANT.parse(strValue, colInfo
										.getDataType(), colInfo.getColumnSize()));
					}
				}

				if (valueType == ValueType.STRING
						|| valueType == ValueType.DATETIME)
					list.append("'").append(strValue).append("'");
				else
					list.append(strValue);
			}

			// the list is wrapped in parentheses
			String strValue = "(" + list.toString() + ")";

			// The whole list is stored without the earlier-value check that single parameter
			// values use.
			putValue(hashtable, mappedName, strValue, force);
		} else if (valueExpression instanceof ValueExpression) {
			LiteralValue val = (valueExpression == null) ? null : valueExpression
					.getLiteral();
			// A NULL literal stores nothing, so "col = NULL" leaves the column out of the table.
			if (val != null && val.getType() != ValueType.NULL) {
				String strValue;
				if (java.sql.Types.DECIMAL == colInfo.getDataType() ||
						java.sql.Types.DOUBLE == colInfo.getDataType() ||
						java.sql.Types.FLOAT == colInfo.getDataType()) {
					// Numeric literals are parsed with the invariant converter; other literal
					// types, such as quoted text, use the connection's parser.
					if (val.getType() == ValueType.NUMBER)
						strValue = valueFormatter
								.format(ValueConverter.INVARIANT
										.parse(val.asString(null),
												colInfo.getDataType(), colInfo
														.getColumnSize()));
					else
						strValue = valueFormatter.format(valueParser
								.parse(val.asString(null), colInfo
										.getDataType(), colInfo.getColumnSize()));
				} else if (java.sql.Types.TIMESTAMP == colInfo.getDataType() ||
						java.sql.Types.DATE == colInfo.getDataType()) {
					strValue = val.asString(null);

					Object objValue = null;
					try {
						objValue = valueParser.parse(strValue, colInfo
								.getDataType(), colInfo.getColumnSize());
					} catch (RemoteException e) {
						// If a date fails to parse and the connection supports date literals, the
						// raw text is handed to the formatter; otherwise the failure is rethrown.
						if (!connection.supports(ConnectionProperty.SupportsDateLiterals,
								false))
							throw e;
						objValue = strValue;
					}

					strValue = valueFormatter.format(objValue);
				} else {
					// Other column types keep the literal's own string.
					strValue = val.asString(null);
				}

				if (strValue != null)
					putValue(hashtable, mappedName, strValue, force);
			}
		}
	}

	private Hashtable<String, TableColumns> getMappings() {
		if (mappingCache == null) {
			// The empty table is set before the fetch, so a failed fetch leaves it empty for the
			// rest of the call and every lookup falls back to the VARCHAR default.
			mappingCache = new Hashtable<String, TableColumns>();
			if (statement.getStatement() != null) {
				try {
					mappingCache = connection.getTableMappings(statement
							.getStatement());
				} catch (Exception e) {
					// ignore mapping failures
				}
			}
		}

		return mappingCache;
	}

	/**
	 * Validates that a column is valid and not read-only
	 * 
	 * @throws Exception
	 */
	private static void validateUpdateColumn(SqlConnection connection,
			ExpressionNode column, TableColumns table) throws Exception {
		if (!table.hasColumn(column.getName())) {
			throw ErrorFactory.create("ColumnDoesNotExistException",
					"The column [{0}] does not exist", new Object[] { column.getName() });
		}

		// The read-only check is skipped when the allowreadonlycolumnsinupdate property is true.
		if (!connection.getBooleanProperty("allowreadonlycolumnsinupdate", false)) {

			if (table.isReadOnly(column.getName())) {
				throw ErrorFactory
						.create("ReadOnlyException",
								"Column [{0}] could not be updated. This column is read-only.",
								new Object[] { column.getName() });
			}
		}
	}

	/**
	 * Returns the parameter value for the key specified
	 */
	private static Parameter lookupValue(ParameterList params, String key) {
		return IndexNameUtil.findParameter(params, key);
	}

	/**
	 * For example, "price#2" becomes "price", while "#abc" has an empty prefix and becomes "_abc".
	 */
	private static String stripHashSuffix(String columnName) {
		if (columnName.contains("#")) {
			String normalizedName = columnName.substring(0, columnName
					.indexOf('#'));
			if (ExceptionFormatter.isNullOrEmpty(normalizedName))
				normalizedName = ExceptionFormatter.replace(columnName,
						"#", "_");
			return normalizedName;
		}
		return columnName;
	}

	/**
	 * Places a key-value pair into a collection, assigning it a parameter name if
	 * needed
	 */
	private void putValue(Hashtable hashtable, String columnName, String strValue,
			boolean append) {
		String key = columnName;
		// Unless FlexibleSchema is enabled, the '#' suffix is stripped from the key.
		if (!FeatureSettings.CURRENT
				.isEnabled(ConnectionProperty.FlexibleSchema)) {
			key = stripHashSuffix(key);
		}

		if (FeatureSettings.CURRENT
				.isEnabled(ConnectionProperty.UseMappedInput)) {
			// Under UseMappedInput, the real key is stored under "map:mappedname<n>" and the value
			// under "mappedname<n>". Each call takes a new n, so keys do not repeat and values are
			// never merged.
			hashtable.put("map:mappedname" + paramIndex, key);
			key = "mappedname" + (paramIndex++);
		}

		// put the value or append to existing values
		if (hashtable.containsKey(key) && append) {
			Object existingValue = hashtable.get(key);
			if (existingValue instanceof List) {
				((List) existingValue).add(strValue);
			} else {
				hashtable.remove(key);
				List valueList = new ArrayList();

				valueList.add(existingValue);
				valueList.add(strValue);

				hashtable.put(key, valueList);
			}
		} else {
			hashtable.put(key, strValue);
		}
	}
}
