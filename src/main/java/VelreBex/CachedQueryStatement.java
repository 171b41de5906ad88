package VelreBex;

import java.util.Hashtable;

class CachedQueryStatement extends SqlStatement {
   @Override
   protected void onReset() throws Exception {
      if (!super.settings.isDeferred()) {
         this.invalidate();
      }

   }

   @Override
   protected void resolveMetadata() throws Exception {
      super.resolveMetadata();
      if (!super.mode.isPassthrough() && (super.query.getSelect() != null || super.query.getInsert() != null || super.query.getUpdate() != null || super.query.getDelete() != null || super.query.getUpsert() != null || super.query.getMerge() != null)) {
         SubqueryReflector reflector = new SubqueryReflector(super.connection);
         reflector.apply(super.query);
         MetadataConnection metadataConnection = this.getMetadataConnection();
         Hashtable columnsByTable = new Hashtable();

         // walk the connection chain until the server metadata connection is found
         while(metadataConnection != null) {
            if (metadataConnection instanceof ServerMetadataConnection) {
               try {
                  ServerMetadataConnection serverConnection = new ServerMetadataConnection(super.connection, null);
                  ExprList tableRefs = QueryHelper.getTableRefs(super.query.getStatement());
                  if (tableRefs != null) {
                     for (TableRef tableRef : (ExprList<TableRef>) tableRefs) {
                        ColumnInfo[] columns = serverConnection.getColumns(tableRef.getCatalog(), tableRef.getSchema(), tableRef.getTable(), null);
                        if (columns != null) {
                           columnsByTable.put(tableRef.getTable(), new ColumnList(columns));
                        }
                     }
                  }
               } catch (Exception ignored) {
               }
               break;
            }

            metadataConnection = metadataConnection.getNext();
         }

         ColumnResolver resolver = new ColumnResolver(super.connection, columnsByTable);
         resolver.apply(super.query);
      }

   }

   @Override
   protected Cursor wrapCursor(Cursor cursor) throws Exception {
      Cursor wrapped = super.wrapCursor(cursor);
      super.connection.getQueryCache().register(super.targetTable, super.query, wrapped);
      return wrapped;
   }

   @Override
   protected Cursor executeQuery() throws Exception {
      int maxRows = this.getMaxRows();
      MetadataConnection metadataConnection = this.getMetadataConnection();
      // reuse the prepared query while the query text is unchanged
      if (super.preparedQuery != null && super.resultSet != null && ExceptionFormatter.equalsIgnoreCase(super.preparedQuery.getOptions().getQuery().getText(), super.query.getText())) {
         return metadataConnection.execute(super.preparedQuery, super.parameters, maxRows);
      } else {
         StatementOptions options = new StatementOptions(super.query, this.getCommand(), null, null);
         if (super.settings.getBoolean(ConnectionProperty.EnableCachedQueryMetadata, false)) {
            Hashtable properties = new Hashtable();
            properties.put("DataMetadata", this.getDataMetadata());
            options.setProperties(properties);
         }

         super.preparedQuery = this.prepare(metadataConnection, options);
         return metadataConnection.execute(super.preparedQuery, super.parameters, maxRows);
      }
   }

   @Override
   public boolean rewriteQuery() throws Exception {
      boolean changed = false;
      if (super.query.getSelect() != null) {
         QueryHelper.normalize(super.query.getSelect());
      }

      SelectStatement statement = super.query.getStatement();
      this.bind(super.query);
      boolean expandAsterisk = super.targetTable != null && !ExceptionFormatter.isEmpty(super.targetTable.getName()) && !super.targetTable.isTemporary() && super.connection.getBoolean(ConnectionProperty.ExpandAsteriskColumn, false) && !super.mode.isPassthrough();
      if (expandAsterisk) {
         QueryNode expanded = AsteriskExpander.expand(super.query, this);
         if (!expanded.equals(super.query)) {
            changed = true;
            this.replaceQuery(expanded);
         }
      }

      if (this.shouldEvaluateCriteria()) {
         Bounds bounds = super.query.getSelect().getCriteria().evaluate();
         if (bounds.getType() == DataType.BOOLEAN) {
            if (bounds.matches(true)) {
               super.query.getSelect().setCriteria((Expression)null);
               this.replaceQuery(super.query);
               changed = true;
            } else {
               super.state = 2;
            }
         }
      }

      if (super.query.getSelect() != null && super.query.getSelect().getLimit() == 0) {
         super.state = 2;
      }

      if (statement != super.query.getStatement()) {
         changed = true;
         this.invalidate();
      }

      boolean baseChanged = super.rewriteQuery();
      return changed | baseChanged;
   }

   @Override
   public boolean isSupported() {
      boolean noTableQuerySupported = super.connection.getBoolean(ConnectionProperty.SupportNoTableQuery, false);
      return !super.mode.isPassthrough() && !noTableQuerySupported && super.query.getSelect() != null && (super.query.getSelect().getTable() == null || QueryHelper.isDummyTable(super.query.getSelect().getTable().getName())) ? false : true;
   }

   private boolean shouldEvaluateCriteria() {
      if (!super.connection.getBoolean(ConnectionProperty.AllowEvaluateCriteria, true)) {
         return false;
      } else {
         ExprNode2 select = super.query.getSelect();
         if (select != null && select.getCriteria() != null) {
            if (select.getTable() != null && select.getTable().getSource() != null && select.getTable().getSource().isRemote()) {
               return false;
            } else {
               Expression criteria = select.getCriteria();
               if (criteria.isConstant()) {
                  return true;
               } else {
                  return false;
               }
            }
         } else {
            return false;
         }
      }
   }
}
