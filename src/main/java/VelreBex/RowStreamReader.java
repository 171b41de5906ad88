/*
 * Reads rows from a token stream. readNext parses tokens until it reaches a row, the end of a
 * procedure's output, or new column metadata. fetchRow then uses the resulting state to move on to
 * the next result set. The state field records where parsing stopped and is what fetchRow's loops
 * test.
 */
package VelreBex;

import java.util.HashMap;

final class RowStreamReader
  extends ReplyReader
{
  enum ReaderState {
    Init, 
    Row, 
    Done_Proc, 
    Rows_Done;
  }
  
  private ReaderState state;

  // CursorResult's names for the session settings, the columns, the row reader and the row count
  final LoginSettings settings = options;
  
  public RowStreamReader(TdsDataReader input, ConnectionSettings connectionSettings) throws Exception
  {
    super(input, connectionSettings);
    // If metadata already has columns, reading starts positioned on rows.
    if (metadata.columns.length > 0) {
      state = ReaderState.Row;
    } else {
      state = ReaderState.Init;
    }
  }
  
  @Override
  public boolean readNext() throws Exception
  {
    if (active) {
      throw ErrorFactory.create(null, "The query was canceled.", new Object[0]);
    }
    
    // Running out of input here returns false without marking the connection completed.
    if (!input.hasMore()) {
      return false;
    }
    
    do
    {
      Element token = parseToken(input, options.tdsProtocolVersion);
      // Types 210 and 209 return true at once and leave state as it was.
      if (token.type == 210) {
        return true;
      }
      if (token.type == 209) {
        return true;
      }
      if (token.type == 255) {
        // Type 255 records its row count and stops parsing in Done_Proc.
        rowCount = ((DoneInProcToken)token).rowCount;
        state = ReaderState.Done_Proc;
        break;
      } else { if (token.type == 254) {
          // Inside a do-while, this continue jumps to the hasMore test, so type 254 tokens are
          // skipped.
          continue;
        }
        if (token.type == 253) {
          rowCount = ((FlaggedElement)token).rowCount;
        } else if (token.type == 121) {
          state = ReaderState.Rows_Done;
          tokens.add(token);
        } else if (token.type == 172) {
          tokens.add(token);
        } else if (token.type == 170) {
          tokens.add(token);
        } else if (token.type == 129) {
          ColumnMetadataToken columnsToken = (ColumnMetadataToken)token;
          // A metadata token replaces the column list, resizes the values array and rebuilds the
          // name-to-index map; a repeated column name keeps the index of its last occurrence.
          this.metadata = new ResultMetadata(columnsToken.columns);
          values = new Object[this.metadata.valueCount];
          columnIndex = new HashMap();
          for (int i = 0; i < this.metadata.columns.length; i++) {
            ValueSlot column = this.metadata.columns[i];
            columnIndex.put(column.name, Integer.valueOf(i));
          }
          state = ReaderState.Row;
          break;
        }
      }
    } while (input.hasMore());
    
    // Reached after a Done_Proc or metadata token breaks the loop, or when input runs out.
    connection.setCompleted(true);
    return false;
  }
  
  public boolean fetchRow() throws Exception
  {
    if (!input.hasMore()) {
      return false;
    }
    
    if (state == ReaderState.Rows_Done) {
      return false;
    }
    // From Row, read to the end of the current procedure's output, then keep reading past further
    // Done_Proc tokens. readNext's return value is ignored: the result is true only if new
    // metadata put the state back to Row.
    if (state == ReaderState.Row) {
      do
      {
        readNext();
      } while (state != ReaderState.Done_Proc && input.hasMore());
      do {
        readNext();
      } while (state == ReaderState.Done_Proc && input.hasMore());
      return state == ReaderState.Row;
    }
    if (state == ReaderState.Done_Proc)
    {
      do
      {
        readNext();
      } while (state == ReaderState.Done_Proc && input.hasMore());
      return state == ReaderState.Row;
    }
    // Init means no column metadata has been read, so there is nothing to fetch.
    if (state == ReaderState.Init) {
      return false;
    }
    return false;
  }

  public ValueSlot[] getColumnMetadata() throws Exception
  {
    return getColumns();
  }

  public boolean readRow() throws Exception
  {
    return readNext();
  }
}
