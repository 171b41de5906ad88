package VelreBex;

import java.sql.Types;
import java.util.Collections;
import java.util.List;

/**
 * The result of a SQL batch, read from its reply: the rows of each of its result sets, or its update
 * count when it gives no rows. An error the server sends while the rows are read is thrown from next().
 */
final class TdsResultSet extends ValueConverter implements QueryResult
{
  private final ReplyReader parser;
  private final TypeMapper mapper;
  private final SchemaContext context;
  private ValueSlot[] slots;
  private ResultColumn[] columns;
  private int tokensChecked;
  private boolean rowsEnded;
  private boolean resultsEnded;

  TdsResultSet(ReplyReader parser, TypeResolver resolver, SchemaContext context, LoginSettings settings) throws Exception
  {
    this(parser, new TypeMapper(resolver), context, settings);
  }

  private TdsResultSet(ReplyReader parser, TypeMapper mapper, SchemaContext context, LoginSettings settings) throws Exception
  {
    super(mapper, settings);
    this.parser = parser;
    this.mapper = mapper;
    this.context = context;
    readColumns();
  }

  private void readColumns() throws Exception
  {
    slots = parser.getColumns();
    columns = ColumnFactory.createColumns(context, slots, getSession());
    rowsEnded = slots.length == 0;
  }

  // Throws the first ERROR token of the reply not yet seen.
  private void checkErrors() throws Exception
  {
    List<Element> tokens = parser.getTokens();
    while (tokensChecked < tokens.size())
    {
      QueryHelper.checkErrorTokens(170, Collections.singletonList(tokens.get(tokensChecked++)));
    }
  }

  @Override
  public boolean next() throws Exception
  {
    checkErrors();
    if (rowsEnded)
    {
      return false;
    }
    boolean row = parser.readNext();
    rowsEnded = !row;
    checkErrors();
    return row;
  }

  // The reader stops at the COLMETADATA of the next result set: new columns mean a next result.
  @Override
  public boolean nextResult() throws Exception
  {
    while (next())
    {
    }
    if (!resultsEnded && parser.getColumns() != slots)
    {
      readColumns();
      return true;
    }
    resultsEnded = true;
    slots = new ValueSlot[0];
    columns = new ResultColumn[0];
    return false;
  }

  @Override
  public boolean isResultSet()
  {
    return columns.length > 0;
  }

  @Override
  public int getUpdateCount()
  {
    return resultsEnded || columns.length > 0 ? -1 : (int) parser.getRowCount();
  }

  @Override
  public ColumnInfo[] getColumns()
  {
    return columns;
  }

  @Override
  public int getColumnCount()
  {
    return columns.length;
  }

  public Object readColumn(int index) throws Exception
  {
    return parser.getValue(index);
  }

  @Override
  public Object getValue(int index) throws Exception
  {
    return readColumn(index);
  }

  @Override
  public Object getValueAs(int index, int sqlType) throws Exception
  {
    Object value = readColumn(index);
    // a tinyint is read as a Short (0 to 255); asked for as a TINYINT it is a Byte
    if (sqlType == Types.TINYINT && value instanceof Short)
    {
      return mapper.convert(value, (byte) 0);
    }
    return convertValue(value, columns[index], sqlType);
  }

  public Object getObject(int index, int sqlType) throws Exception
  {
    return getValueAs(index, sqlType);
  }

  // Closing the reader reads the rest of the reply, so that the session can take the next request.
  @Override
  public void close() throws Exception
  {
    parser.close();
  }

  @Override
  protected LoginSettings getSession()
  {
    return parser.options;
  }
}
