/*
 * Reads a TDS reply's leading tokens in the constructor, up to the first row token or the end of
 * input. It keeps the done, error, return, column-info and transaction-related tokens, sums
 * reported row counts, updates the connection's transaction id, and builds the column metadata and
 * a name-to-index map. Subclasses implement readNext to fill values row by row, and parseToken
 * decodes row tokens into that array. When the reply has no columns, next instead steps through
 * the kept done tokens, one per statement result. The connection is marked unavailable for the
 * reader's lifetime and available again on close.
 */
package VelreBex;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

abstract class ReplyReader implements ResultStream {
    protected final TdsDataReader input;
    protected final LoginSettings options;
    protected final ConnectionSettings connection;
    protected ColumnMetadata metadata;
    /**
     * One slot per column for the current row. A slot may hold an Exception, which getValue and
     * getRawValue rethrow instead of returning.
     */
    protected Object[] values;
    /**
     * -1 means no done token reported a count. The first counted token starts the sum from 0.
     */
    protected long rowCount;
    /**
     * Built with put in column order, so if two columns share a name, the later index wins.
     */
    protected HashMap<String, Integer> columnIndex;
    protected final List<Element> tokens;
    protected List<CekEntry> pendingTokens;
    private boolean closed = false;

    protected boolean active = false;

    protected ReplyReader(final TdsDataReader input, final ConnectionSettings connection, final int flags) throws Exception {
        this.input = input;
        this.options = connection.getOptions();
        this.connection = connection;
        this.rowCount = -1L;
        this.connection.setAvailable(false);
        this.tokens = new ArrayList<Element>();
        this.pendingTokens = new ArrayList<CekEntry>();
        // Without flag bit 1 the token stream is left unread
        if ((flags & 0x1) != 0x1) {
            return;
        }
        // Defaults to an empty column list, so a reply without a metadata token gets zero columns,
        // and next walks done tokens instead of rows.
        ColumnMetadataToken metadataToken = new ColumnMetadataToken(new ValueSlot[0]);
        // Peeks rather than reads, so a ROW (209) or NBCROW (210) token stays in the input for
        // later row parsing.
        while (input.peek() != 209 && input.peek() != 210) {
            final Element token = this.parseToken(input, this.options.tdsProtocolVersion);
            // Parsed types not listed below, such as info or login-ack tokens, are consumed and
            // discarded.
            if (token.type == 129) {
                metadataToken = (ColumnMetadataToken)token;
            }
            else if (token.type == 165) {
                this.tokens.add(token);
            }
            else if (token.type == 164) {
                this.tokens.add(token);
            }
            else if (token.type == 170) {
                this.tokens.add((ErrorToken)token);
            }
            else if (token.type == 253) {
                final DoneToken selectInfo = (DoneToken)token;
                if (DoneToken.hasRowCount(selectInfo.status)) {
                    // Example: rowCount -1 plus a done count of 5 gives 5. A later done count of 3
                    // then gives 8.
                    this.rowCount = ((this.rowCount < 0L) ? 0L : this.rowCount) + selectInfo.count;
                }
                this.tokens.add(token);
            }
            else if (token.type == 229) {
                this.tokens.add((ExtendedErrorToken)token);
            }
            else if (token.type == 172) {
                this.tokens.add((ReturnValueToken)token);
            }
            else if (token.type == 121) {
                this.tokens.add((ReturnStatusToken)token);
            }
            else if (token.type == 255) {
                final DoneInProcToken doneInProc = (DoneInProcToken)token;
                if (DoneToken.hasRowCount(doneInProc.status)) {
                    this.rowCount = ((this.rowCount < 0L) ? 0L : this.rowCount) + doneInProc.count;
                }
                this.tokens.add(token);
            }
            else if (token.type == 254) {
                final DoneProcToken doneProc = (DoneProcToken)token;
                if (DoneToken.hasRowCount(doneProc.status)) {
                    this.rowCount = ((this.rowCount < 0L) ? 0L : this.rowCount) + doneProc.count;
                }
                this.tokens.add(token);
            }
            else if (token.type == 227) {
                final EnvChangeToken envChange = (EnvChangeToken)token;
                // Only these environment change types are kept. A null value resets the
                // transaction id to 0. Otherwise the id is a long read from the value's first
                // bytes.
                if (envChange.changeType == 8 || envChange.changeType == 9 || envChange.changeType == 10 || envChange.changeType == 17) {
                    if (envChange.value == null) {
                        this.connection.setTransactionId(0L);
                    }
                    else {
                        this.connection.setTransactionId(BinaryReader.readLong((byte[])envChange.value, 0));
                    }
                    this.tokens.add(token);
                }
            }
            // Also ends the scan when input runs out before any row token appears.
            if (!input.hasRemaining()) {
                break;
            }
        }
        this.metadata = new ColumnMetadata(metadataToken.columns);
        // values is sized by columnCount and is reused for every row.
        this.values = new Object[this.metadata.columnCount];
        this.columnIndex = new HashMap<String, Integer>();
        for (int i = 0; i < this.metadata.columns.length; ++i) {
            final ValueSlot column = this.metadata.columns[i];
            this.columnIndex.put(column.name, i);
        }
    }

    protected ReplyReader(final TdsDataReader tdsDataReader, final ConnectionSettings connectionSettings) throws Exception {
        this(tdsDataReader, connectionSettings, 1);
    }

    public abstract boolean readNext() throws Exception;

    public long getRowCount() {
        return this.rowCount;
    }

    public void close() throws Exception {
        if (this.closed) {
            return;
        }
        // Unread input is drained through activate before the connection is marked available
        // again. Repeated calls do nothing once closed.
        if (this.input.hasRemaining()) {
            this.activate();
        }
        this.connection.setAvailable(true);
        this.closed = true;
    }

    public ValueSlot[] getColumns() throws Exception {
        return this.metadata.columns;
    }

    public Object getValue(final int index) throws Exception {
        return this.getValue(index, false);
    }

    public Object getValue(final String name) throws Exception {
        // An unknown column name yields null rather than an exception.
        if (!this.columnIndex.containsKey(name)) {
            return null;
        }
        return this.getValue(this.columnIndex.get(name).intValue());
    }

    /**
     * With raw true, the stored object comes back unchanged. Otherwise decodeValue converts it by
     * the column's type, with raw false, so string columns are decoded.
     */
    public Object getValue(final int index, final boolean raw) throws Exception {
        final Object o = this.values[index];
        if (o instanceof Exception) {
            throw (Exception)o;
        }
        if (raw) {
            return o;
        }
        return this.decodeValue(o, this.getColumns()[index], raw);
    }

    public List<Element> getElements() {
        return this.getTokens();
    }

    public List<Element> getTokens() {
        return this.tokens;
    }

    protected Element parseToken(final TdsDataReader tdsDataReader, final long tdsProtocolVersion) throws Exception {
        // Consumes the type byte first, so the subclass hook receives the type already read.
        final int tokenType = tdsDataReader.read();
        Element element = null;
        // Subclasses may take over token types of their own
        if (this.isSupported(tokenType)) {
            return this.parseToken(tdsDataReader, tokenType, tdsProtocolVersion);
        }
        switch (tokenType) {
            case 34: {
                element = TokenReader.readOrderBy2(tdsDataReader);
                break;
            }
            case 253: {
                element = TokenReader.readDone(tdsDataReader, tdsProtocolVersion);
                break;
            }
            case 255: {
                element = TokenReader.readDoneInProc(this.input, this.options.tdsProtocolVersion);
                break;
            }
            case 254: {
                element = TokenReader.readDoneProc(this.input, this.options.tdsProtocolVersion);
                break;
            }
            case 121: {
                element = TokenReader.readReturnStatus(tdsDataReader, tdsProtocolVersion);
                break;
            }
            case 211: {
                // Types 211, 228, 136 and 1, and any type not listed, raise an error through
                // ErrorFactory.
                throw ErrorFactory.create("parseTokens", "The token type {0} is not supported.", new Object[] { tokenType });
            }
            case 209: {
                // Row tokens write their column values into this.values, using the metadata read
                // earlier.
                element = RowReader.readRow(tdsDataReader, this.metadata.columns, this.values, tdsProtocolVersion);
                break;
            }
            case 210: {
                element = RowReader.readNbcRow(tdsDataReader, this.metadata.columns, this.values, this.options.tdsProtocolVersion);
                break;
            }
            case 237: {
                element = TokenReader.readSspi(tdsDataReader);
                break;
            }
            case 169: {
                element = TokenReader.readOrder(tdsDataReader, this.options.tdsProtocolVersion);
                break;
            }
            case 228: {
                throw ErrorFactory.create("parseTokens", "The token type {0} is not supported.", new Object[] { tokenType });
            }
            case 173: {
                element = TokenReader.readLoginAck(tdsDataReader, tdsProtocolVersion);
                break;
            }
            case 226: {
                element = TokenReader.readCapability(tdsDataReader);
                break;
            }
            case 120: {
                // Type 120 consumes only its type byte and yields a null element.
                break;
            }
            case 136: {
                throw ErrorFactory.create("parseTokens", "The token type {0} is not supported.", new Object[] { tokenType });
            }
            case 164: {
                element = TokenReader.readTableName(tdsDataReader, this.options.tdsProtocolVersion);
                break;
            }
            case 165: {
                element = TokenReader.readColumnInfo(tdsDataReader, this.options.tdsProtocolVersion);
                break;
            }
            case 171: {
                element = TokenReader.readInfo(tdsDataReader, tdsProtocolVersion);
                break;
            }
            case 172: {
                element = TokenReader.readReturnValue(tdsDataReader, tdsProtocolVersion);
                break;
            }
            case 227: {
                element = TokenReader.readEnvChange(tdsDataReader, tdsProtocolVersion);
                break;
            }
            case 170: {
                element = TokenReader.readError(tdsDataReader, tdsProtocolVersion);
                break;
            }
            case 129: {
                element = TokenReader.readColumnMetadata(this.input, this.options.tdsProtocolVersion, this.options.columnEncryptionVersion, this.pendingTokens, this.options.enableAlwaysEncrypted);
                break;
            }
            case 1: {
                throw ErrorFactory.create("parseTokens", "The token type {0} is not supported.", new Object[] { tokenType });
            }
            default: {
                throw ErrorFactory.create("parseToken", "The token type {0} is not supported.", new Object[] { tokenType });
            }
        }
        return element;
    }

    /**
     * Hook for subclasses: returning true routes that token type to the three-argument parseToken
     * instead of the switch below.
     */
    protected boolean isSupported(final int tokenType) {
        return false;
    }

    protected Element parseToken(final TdsDataReader tdsDataReader, final int tokenType, final long tdsProtocolVersion) throws Exception {
        return null;
    }

    protected void activate() throws Exception {
        this.active = true;
        this.input.drain();
    }

    /**
     * start and end bound the value's bytes within its array, so lengths are end - start. A null
     * value, or a type not listed, is returned unchanged.
     */
    protected Object decodeValue(Object value, final ValueSlot valueSlot, final boolean raw) throws Exception {
        final int start = valueSlot.start;
        final int end = valueSlot.end;
        if (value != null) {
            switch (valueSlot.type.typeId) {
                case 241:
                case 239:
                case 231:
                case 99: {
                    if (!raw) {
                        // Decoded as UTF-16LE over end - start bytes.
                        value = BinaryReader.decodeString((byte[])value, start, end - start, Charsets.UTF16LE);
                        break;
                    }
                    break;
                }
                case 61: {
                    value = this.input.readDateTime((byte[])value, start, this.options.tdsProtocolVersion);
                    break;
                }
                case 58: {
                    value = this.input.readSmallDateTime((byte[])value, start, this.options.tdsProtocolVersion);
                    break;
                }
                case 36: {
                    value = this.input.readGuid((byte[])value, start);
                    break;
                }
                case 42: {
                    value = this.input.readDateTime2((byte[])value, start, valueSlot.type.scale, -1);
                    break;
                }
                case 111: {
                    // A 4-byte value is read as a small datetime and any other length as a full
                    // datetime. Example: start 0 and end 4 give the small form.
                    if (end - start == 4) {
                        value = this.input.readSmallDateTime((byte[])value, start, this.options.tdsProtocolVersion);
                        break;
                    }
                    value = this.input.readDateTime((byte[])value, start, this.options.tdsProtocolVersion);
                    break;
                }
                case 41: {
                    value = this.input.readTime((byte[])value, start, valueSlot.type.scale);
                    break;
                }
                case 43: {
                    // The last two bytes of the value are read as a short offset. An
                    // isolationLevel of "LOCAL" selects readDateTimeOffset, and any other value
                    // passes the offset to readDateTime2.
                    if (ExceptionFormatter.textEquals(this.options.isolationLevel, "LOCAL")) {
                        value = this.input.readDateTimeOffset((byte[])value, start, valueSlot.type.scale, BinaryReader.readShort((byte[])value, end - 2), true);
                        break;
                    }
                    value = this.input.readDateTime2((byte[])value, start, valueSlot.type.scale, BinaryReader.readShort((byte[])value, end - 2));
                    break;
                }
                case 40: {
                    value = this.input.readDate((byte[])value, start);
                    break;
                }
                case 35:
                case 167:
                case 175: {
                    if (!raw) {
                        // Decoded with the column's collation over end - start bytes.
                        value = valueSlot.type.collation.decode((byte[])value, start, end - start);
                        break;
                    }
                    break;
                }
            }
        }
        return value;
    }

    protected Object getRawValue(final int index) throws Exception {
        final Object o = this.values[index];
        if (o instanceof Exception) {
            throw (Exception)o;
        }
        final ValueSlot valueSlot = this.getColumns()[index];
        // Reads the slot's bytes as a raw time using the column's scale, whatever the column's
        // declared type.
        return this.input.readTimeRaw((byte[])o, valueSlot.start, valueSlot.type.scale);
    }

    // The statement result of a reply without rows that next() is on, as an index into the tokens
    private int resultIndex = -1;

    /**
     * The next row; in a reply without rows (the statements of a batch), the next statement's result.
     */
    public boolean next() throws Exception {
        // With columns, row reading is left to readNext. Without columns, resultIndex advances to
        // the next DoneToken, skipping other kept tokens. Example: tokens [Error, Done, Done] give
        // true at index 1, true at index 2, then false, leaving resultIndex equal to the list
        // size.
        if (this.metadata.columns.length > 0) {
            return this.readNext();
        }
        while (++this.resultIndex < this.tokens.size()) {
            if (this.tokens.get(this.resultIndex) instanceof DoneToken) {
                return true;
            }
        }
        return false;
    }

    public boolean isError() {
        // Status bit 0x2 marks the statement result as an error. Call this only after next
        // returned true, so resultIndex points at a DoneToken.
        return (((DoneToken) this.tokens.get(this.resultIndex)).status & 0x2) != 0;
    }

    /**
     * The messages of the errors that came before the current statement result.
     */
    public String getErrorMessage() {
        StringBuilder message = new StringBuilder();
        // Walks backward from the token before the current result, stopping at the previous
        // DoneToken or the list start. Inserting at the front restores stream order. Example:
        // [Error A, Error B, Done] at index 2 gives "A" + SEPARATOR + "B".
        for (int i = this.resultIndex - 1; i >= 0 && !(this.tokens.get(i) instanceof DoneToken); i--) {
            if (this.tokens.get(i) instanceof ErrorToken) {
                message.insert(0, message.length() > 0 ? ((ErrorToken) this.tokens.get(i)).message + StringUtil.SEPARATOR : ((ErrorToken) this.tokens.get(i)).message);
            }
        }
        return message.toString();
    }

    /**
     * The update count of the current statement result; without one, the count of the whole reply.
     */
    public int getUpdateCount() {
        // A current done token without a count gives -1. Before the first next, or after next has
        // returned false, the total rowCount is returned, and that is -1 when nothing was counted.
        if (this.resultIndex >= 0 && this.resultIndex < this.tokens.size()) {
            DoneToken done = (DoneToken) this.tokens.get(this.resultIndex);
            return DoneToken.hasRowCount(done.status) ? (int) done.count : -1;
        }
        return (int) this.rowCount;
    }

    public Object get(final int index) throws Exception {
        return this.getValue(index);
    }

    public Object get(final String name) throws Exception {
        return this.getValue(name);
    }
}
