package VelreBex;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The views a connection keeps itself, at work in its statements: those of its UserDefinedViews file
 * (LocalViewManager) and those of the program's UserDefinedViewsStore. A query that names one (without a
 * catalog or schema) runs with the view's query in its place, as a derived table under the view's name or
 * the alias given it; the views listed among the tables are of type VIEW.
 */
final class LocalViews extends QueryVisitor
{
  // More views in one statement than this means a view that names itself.
  private static final int MAX_VIEWS = 64;

  private final List<MappingDefinitionBase> sources;
  private int expanded;

  private LocalViews(List<MappingDefinitionBase> sources)
  {
    this.sources = sources;
  }

  private static List<MappingDefinitionBase> sources(SqlConnection connection) throws Exception
  {
    List<MappingDefinitionBase> sources = new ArrayList<MappingDefinitionBase>();
    LocalViewManager views = LocalViewManager.getOrCreate(connection, connection.getProperty("UserDefinedViews"));
    if (views.isEnabled()) sources.add(views);
    UserDefinedViewsStoreAdapter store = UserDefinedViewsStoreAdapter.forConnection(connection);
    if (store != null) sources.add(store);
    return sources;
  }

  /**
   * The statement with the views it names in their places, its text written again from its tree; the item
   * itself when it names none.
   */
  static BatchItem expand(SqlConnection connection, BatchItem item) throws Exception
  {
    if (item.getStatement() == null) return item;
    List<MappingDefinitionBase> sources = sources(connection);
    if (sources.isEmpty()) return item;
    LocalViews views = new LocalViews(sources);
    views.visit(item);
    if (views.expanded == 0) return item;
    return new BatchItem(SettingsHolder.getInstance().serialize(item.getStatement()), item.getStatement(), item.getKind());
  }

  /** The tables with the views whose names match, for the types asked (null for all). */
  static ProcedureInfo[] withViews(SqlConnection connection, ProcedureInfo[] tables, String schemaPattern, String tableNamePattern,
      String[] types) throws Exception
  {
    if (types != null && !ExceptionFormatter.containsIgnoreCase(types, "VIEW")) return tables;
    if (schemaPattern != null && !schemaPattern.equals("%")) return tables;
    List<ProcedureInfo> all = new ArrayList<ProcedureInfo>(Arrays.asList(tables));
    for (MappingDefinitionBase source : sources(connection))
    {
      for (String name : source.getViewNames())
      {
        if (AbstractDatabaseMetaData.like(tableNamePattern, name))
          all.add(new ProcedureInfo(connection.getCatalog(), null, name, "VIEW", null, null, false, null));
      }
    }
    return all.toArray(new ProcedureInfo[0]);
  }

  @Override
  protected void visitQuery(ExprNode2 q) throws Exception
  {
    for (int i = 0; i < q.tables.size(); i++) q.tables.set(i, expand(q.tables.get(i)));
    super.visitQuery(q);
  }

  private TableRef expand(TableRef t) throws Exception
  {
    if (t == null) return null;
    if (t.isJoin())
    {
      TableRef left = expand(t.getLeft()), right = expand(t.getRight());
      return left == t.getLeft() && right == t.getRight() ? t : TableRef.join(left, t.getJoinType(), right, t.getCondition());
    }
    if (t.getNested() != null)
    {
      TableRef nested = expand(t.getNested());
      return nested == t.getNested() ? t : new TableRef(t.getAlias(), nested);
    }
    ColumnRef ref = t.getReference();
    if (ref == null || ref.getCatalog() != null || ref.getSchema() != null) return t;
    String definition = null;
    for (int i = 0; definition == null && i < sources.size(); i++) definition = sources.get(i).getDefinition(ref.getName());
    if (definition == null) return t;
    if (++expanded > MAX_VIEWS)
    {
      throw ErrorFactory.create("CustomizedSchemaDataContext", "The local view names itself. View: {0}", new Object[] { ref.getName() });
    }
    BatchItem view = BatchItem.parse(definition, new SqlServerDialect());
    if (view.getSelect() == null)
    {
      throw ErrorFactory.create("CustomizedSchemaDataContext", "The local view is not a query. View: {0}. {1}",
          new Object[] { ref.getName(), view.getError() == null ? definition : view.getError().getMessage() });
    }
    return new TableRef(view.getSelect(), t.getAlias() != null ? t.getAlias() : ref.getName(), ref.getName());
  }
}
