package VelreBex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.sql.Timestamp;
import java.sql.Types;

import org.junit.Test;

/**
 * The SQL text layer: parameters inlined as T-SQL literals, statement kinds and what ASC reads of a statement,
 * and the metadata queries' @name substitution.
 */
public class SqlTextTest
{
  private static ParameterList params(Parameter... ps)
  {
    ParameterList list = new ParameterList();
    for (Parameter p : ps) list.add(p);
    return list;
  }

  @Test
  public void parametersAreInlinedAsLiterals() throws Exception
  {
    ParameterList ps = params(new Parameter("p1", Types.VARCHAR, "O'Brien"), new Parameter("p2", Types.NVARCHAR, "é"),
        new Parameter("p3", Types.VARCHAR, null), new Parameter("p4", Types.TIMESTAMP, Timestamp.valueOf("2020-01-02 03:04:05")),
        new Parameter("p5", Types.VARBINARY, new byte[] { 10, (byte) 255 }), new Parameter("p6", Types.BOOLEAN, Boolean.TRUE),
        new Parameter("p7", Types.INTEGER, 42));
    String sql = "SELECT * FROM t WHERE a=? AND b=? AND c=? AND d=? AND e=? AND f=? AND g=? AND h='?' /* ? */";
    assertEquals("SELECT * FROM t WHERE a='O''Brien' AND b=N'é' AND c=NULL AND d='2020-01-02 03:04:05.0' AND e=0x0AFF"
        + " AND f=1 AND g=42 AND h='?' /* ? */", new SqlParameterResolver().resolveParameters(sql, ps));
    // the connection's non-passthrough path binds them into the read statement
    BatchItem prepared = BatchItem.fromText("SELECT a FROM t WHERE b = ?");
    QueryHelper.buildSql(new SqlServerDialect(), prepared, params(new Parameter("b", "x")));
    assertEquals("SELECT a FROM t WHERE b = N'y'", QueryHelper.buildSql(new SqlServerDialect(), prepared, params(new Parameter("b", "y"))));
  }

  @Test
  public void statementsAreReadForKindTableAndProcedure() throws Exception
  {
    assertEquals(StatementKind.SELECT, BatchItem.fromText("  -- c\n select 1").getKind());
    assertEquals(StatementKind.UPDATE, BatchItem.fromText("UPDATE TOP (5) t SET a = 1").getKind());
    assertEquals(StatementKind.UNPARSED, BatchItem.fromText("SET NOCOUNT ON").getKind());
    assertEquals(StatementKind.SELECT, BatchItem.fromText("EXEC sp_executesql N'SELECT 1'").getKind());

    BatchItem insert = BatchItem.fromText("INSERT INTO [my db].dbo.[t]]x] (a, b) VALUES (?, 'v')");
    ColumnRef table = insert.getTable().getReference();
    assertEquals("my db", table.getCatalog());
    assertEquals("dbo", table.getSchema());
    assertEquals("t]x", table.getName());
    assertNull(insert.getInsert().getSourceQuery());
    assertNotNull(BatchItem.fromText("INSERT t SELECT * FROM u").getInsert().getSourceQuery());
    ParameterList ps = params(new Parameter("a", Types.INTEGER, 7));
    assertEquals("INSERT INTO [my db].dbo.[t]]x] (a, b) VALUES (7, 'v')", QueryHelper.buildSql(new SqlServerDialect(), insert, ps));
    ColumnInfo b = new ColumnInfo(2, null, null, "t", "b", Types.VARCHAR, "varchar", 9, 0, false, false, false, true, false, false, false, null, null, null);
    ColumnInfo a = new ColumnInfo(1, null, null, "t", "a", Types.INTEGER, "int", 9, 0, false, false, false, true, false, false, false, null, null, null);
    Object[] row = QueryHelper.insertedRow(insert, ps, new ColumnInfo[] { b, a });
    assertEquals("v", row[0]);
    assertEquals(7, row[1]);

    BatchItem exec = BatchItem.fromText("EXEC @rc = db..proc @a = ?");
    assertEquals(StatementKind.SP, exec.getKind());
    assertEquals("[db]..[proc]", exec.getProcedure().getReference().getFullName());
    BatchItem call = BatchItem.fromText("{? = call dbo.p(?, ?)}");
    assertEquals(StatementKind.CALL, call.getKind());
    assertEquals("dbo", call.getProcedure().getReference().getSchema());
    assertEquals("p", ProcedureCallParser.parse(new SqlText("CALL p(1)"), new SqlServerDialect()).getName());

    ExprNode2 select = BatchItem.fromText("SELECT * FROM NativeQuery('SELECT ''a''')").getSelect();
    assertTrue(select instanceof UnaryNode && select.isSelectAll() && select.getFrom().isFunction());
    assertEquals("SELECT 'a'", select.getFrom().getFunction().getArguments().get(0).getValue().render(""));
    ExprNode2 joined = BatchItem.fromText("SELECT a FROM t x LEFT JOIN u ON (x.a = u.a) WHERE a > 1 ORDER BY a").getSelect();
    assertEquals(1, joined.getJoins().size());
    assertEquals("a > 1", ((UnaryNode) joined).getWhere().toString());
    assertEquals(1, joined.getOrderBy().size());
  }

  @Test
  public void metadataQueriesGetNamedValues() throws Exception
  {
    BatchItem query = BatchItem.fromText("SELECT @@SPID WHERE (s.name = @Owner OR @Owner IS NULL) AND o.name = @Name");
    assertEquals("SELECT @@SPID WHERE (s.name = N'it''s' OR N'it''s' IS NULL) AND o.name = NULL",
        QueryHelper.substitute(query, params(new Parameter("@Owner", "it's"), new Parameter("@Name", null))));
  }

  @Test
  public void quotedNamesKeepTheirQuotes() throws Exception
  {
    assertEquals("\"db\".\"dbo\".\"a\"\"b\".\"c\"", CatalogMetadataReader.SqlHelpers.quoteQualifiedName("db", "dbo", "a\"b", "c"));
  }

  @Test
  public void copiesAndEqualityOfMetadataHolders() throws Exception
  {
    CursorState state = new CursorState();
    state.setName("n");
    state.setAlias("a");
    CursorState stateCopy = (CursorState) state.clone();
    stateCopy.reset();
    stateCopy.setOwner("o");
    assertEquals("n a ", state.getName() + " " + state.getAlias() + " " + state.getOwner());
    IndexMetadata index = new IndexMetadata();
    index.setIndexName("ix");
    ((IndexMetadata) index.clone()).reset();
    assertEquals("ix", index.getIndexName());
    TextCursor cursor = new TextCursor();
    cursor.setText("t");
    ((TextCursor) cursor.clone()).setText("u");
    assertEquals("t", cursor.getText());

    java.util.Set<NameValueList> lists = new java.util.HashSet<NameValueList>();
    lists.add(new NameValueList("Db", null));
    lists.add(new NameValueList("dB", null));
    assertEquals(1, lists.size());

    SelectColumn a = new SelectColumn("a", false, null, null, null);
    SchemaEntry active = new SchemaEntry(new Interval(a, "t", 1, Types.INTEGER, 0), null);
    assertTrue(!active.equals(new SchemaEntry(new Interval(a, "t", 2, Types.INTEGER, 0), null)) && !active.equals(null));
    SchemaEntry plain = new SchemaEntry(new Interval(a, "t", null, Types.INTEGER, 0), null);
    assertTrue(plain.equals(new SchemaEntry(new Interval(new SelectColumn("A", false, null, null, null), "T", null, Types.INTEGER, 0), null)));
    assertTrue(!plain.equals(new SchemaEntry(new Interval(new SelectColumn("b", false, null, null, null), "t", null, Types.INTEGER, 0), null)));
  }
}
