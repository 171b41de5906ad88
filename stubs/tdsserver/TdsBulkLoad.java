// Stand-in for the Azure Synapse / SQL Server host, used for tests only.
// Bulk load (MS-TDS 2.2.6.1): INSERT BULK names the table and columns, then a BULK_LOAD message
// (COLMETADATA, ROW per row, DONE) brings the rows, which go into H2.
package tdsserver;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The table and columns an INSERT BULK statement named, waiting for their BULK_LOAD message. */
public final class TdsBulkLoad {
    static final int BULK_LOAD = 0x07;
    static final Pattern INSERT_BULK = Pattern.compile(
            "insert\\s+bulk\\s+([^\\s(]+(?:\\s*\\.\\s*[^\\s(.]+)*)\\s*\\((.*)\\)\\s*(?:with\\s*\\(.*\\)\\s*)?$",
            Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    private static final Pattern COLUMN = Pattern.compile("\\s*(\\[(?:[^\\]]|\\]\\])+\\]|\"[^\"]+\"|[\\w@#$]+)");
    private static final AtomicInteger ROWS_LOADED = new AtomicInteger();

    private final String table;
    private final List<String> columns = new ArrayList<String>();

    private TdsBulkLoad(String table) {
        this.table = table;
    }

    /** How many rows bulk loads have put into tables so far, over every stand-in of this JVM. */
    public static int rowsLoaded() {
        return ROWS_LOADED.get();
    }

    /** Reads INSERT BULK (the match of {@link #INSERT_BULK}) and answers its DONE. */
    static TdsBulkLoad start(TdsTokens t, Matcher m) {
        TdsBulkLoad load = new TdsBulkLoad(m.group(1));
        int depth = 0;
        int start = 0;
        String list = m.group(2);
        for (int i = 0; i <= list.length(); i++) {
            char c = i < list.length() ? list.charAt(i) : ',';
            depth += c == '(' ? 1 : c == ')' ? -1 : 0;
            if (c == ',' && depth == 0) {
                Matcher name = COLUMN.matcher(list.substring(start, i));
                if (name.lookingAt()) {
                    load.columns.add(name.group(1));
                }
                start = i + 1;
            }
        }
        t.done(TdsTokens.DONE_FINAL, 0, 0);
        return load;
    }

    /** Inserts the rows of a BULK_LOAD message into H2, all or none; DONE with the row count, or the error. */
    static byte[] load(TdsBulkLoad load, Connection h2, byte[] payload) {
        TdsTokens t = new TdsTokens();
        try {
            if (load == null) {
                throw new SQLException("A bulk load must follow an INSERT BULK statement.", "42000", 4022);
            }
            int count = load.insert(h2, ByteBuffer.wrap(payload).order(ByteOrder.LITTLE_ENDIAN));
            ROWS_LOADED.addAndGet(count);
            t.done(TdsTokens.DONE_COUNT, 0, count);
        } catch (SQLException | RuntimeException e) {
            t.error(4800, 1, 16, "Bulk load failed: " + e.getMessage());
            t.done(TdsTokens.DONE_ERROR, 0, 0);
        }
        return t.toByteArray();
    }

    private int insert(Connection h2, ByteBuffer in) throws SQLException {
        if ((in.get() & 0xFF) != 0x81) {
            throw new SQLException("The bulk load data must start with COLMETADATA.");
        }
        int[][] types = new int[in.getShort() & 0xFFFF][];
        if (types.length != columns.size()) {
            throw new SQLException("INSERT BULK named " + columns.size() + " columns, the data has " + types.length + ".");
        }
        StringBuilder sql = new StringBuilder("insert into ").append(table).append(" (");
        for (int i = 0; i < types.length; i++) {
            in.getInt(); // user type
            in.getShort(); // flags
            types[i] = typeInfo(in);
            int nameLength = in.get() & 0xFF;
            in.position(in.position() + 2 * nameLength); // the column name
            sql.append(i > 0 ? ", " : "").append(columns.get(i));
        }
        sql.append(") values (").append(String.join(", ", java.util.Collections.nCopies(types.length, "?"))).append(')');
        boolean autoCommit = h2.getAutoCommit();
        h2.setAutoCommit(false);
        int count = 0;
        try (PreparedStatement insert = h2.prepareStatement(sql.toString())) {
            int token;
            while ((token = in.get() & 0xFF) == 0xD1) {
                for (int i = 0; i < types.length; i++) {
                    insert.setObject(i + 1, value(in, types[i]));
                }
                count += insert.executeUpdate();
            }
            if (token != 0xFD) {
                throw new SQLException("Unexpected token 0x" + Integer.toHexString(token) + " in the bulk load data.");
            }
            if (autoCommit) {
                h2.commit();
            }
        } catch (SQLException | RuntimeException e) {
            if (autoCommit) {
                h2.rollback();
            }
            throw e;
        } finally {
            h2.setAutoCommit(autoCommit);
        }
        return count;
    }

    /** TYPE_INFO as {type, length (-1 for PLP), scale}; the collation is skipped. */
    private static int[] typeInfo(ByteBuffer in) throws SQLException {
        int type = in.get() & 0xFF;
        switch (type) {
            case 0x30: case 0x32: return new int[] {type, 1, 0};
            case 0x34: return new int[] {type, 2, 0};
            case 0x38: case 0x3A: case 0x3B: case 0x7A: return new int[] {type, 4, 0};
            case 0x3C: case 0x3D: case 0x3E: case 0x7F: return new int[] {type, 8, 0};
            case 0x24: case 0x26: case 0x68: case 0x6D: case 0x6E: case 0x6F:
                return new int[] {type, in.get() & 0xFF, 0};
            case 0x6A: case 0x6C: {
                int length = in.get() & 0xFF;
                in.get(); // precision
                return new int[] {type, length, in.get() & 0xFF};
            }
            case 0x28: return new int[] {type, 3, 0};
            case 0x29: case 0x2A: return new int[] {type, 0, in.get() & 0xFF};
            case 0xA5: case 0xAD: case 0xA7: case 0xAF: case 0xE7: case 0xEF: {
                int length = in.getShort() & 0xFFFF;
                if (type == 0xA7 || type == 0xAF || type == 0xE7 || type == 0xEF) {
                    in.position(in.position() + 5); // collation
                }
                return new int[] {type, length == 0xFFFF ? -1 : length, 0};
            }
            default:
                throw new SQLException("The stand-in does not bulk load the TDS type 0x" + Integer.toHexString(type) + ".");
        }
    }

    /** One value of a ROW, as H2 takes it. */
    private static Object value(ByteBuffer in, int[] type) {
        byte[] b;
        if (type[1] == -1) { // PLP: total length, then chunks up to a zero-length one
            if (in.getLong() == -1L) {
                return null;
            }
            java.io.ByteArrayOutputStream data = new java.io.ByteArrayOutputStream();
            for (int n; (n = in.getInt()) != 0; ) {
                byte[] chunk = new byte[n];
                in.get(chunk);
                data.write(chunk, 0, n);
            }
            b = data.toByteArray();
        } else {
            boolean fixed = type[0] == 0x30 || type[0] == 0x32 || type[0] == 0x34 || type[0] == 0x38 || type[0] == 0x3A
                    || type[0] == 0x3B || type[0] == 0x3C || type[0] == 0x3D || type[0] == 0x3E || type[0] == 0x7A || type[0] == 0x7F;
            boolean shortLength = type[0] >= 0xA5;
            int n = fixed ? type[1] : shortLength ? in.getShort() & 0xFFFF : in.get() & 0xFF;
            if (shortLength ? n == 0xFFFF : n == 0 && !fixed) {
                return null;
            }
            b = new byte[n];
            in.get(b);
        }
        ByteBuffer v = ByteBuffer.wrap(b).order(ByteOrder.LITTLE_ENDIAN);
        switch (type[0]) {
            case 0x30: return b[0] & 0xFF;
            case 0x32: return b[0] != 0;
            case 0x68: return b[0] != 0;
            case 0x34: case 0x38: case 0x7F: case 0x26:
                return b.length == 1 ? (long) (b[0] & 0xFF) : b.length == 2 ? (long) v.getShort() : b.length == 4 ? (long) v.getInt() : v.getLong();
            case 0x3B: case 0x3E: case 0x6D:
                return b.length == 4 ? (double) v.getFloat() : v.getDouble();
            case 0x3C: case 0x7A: case 0x6E:
                return BigDecimal.valueOf(b.length == 4 ? v.getInt() : ((long) v.getInt() << 32) | (v.getInt() & 0xFFFFFFFFL), 4);
            case 0x6A: case 0x6C: {
                byte[] magnitude = new byte[b.length - 1];
                for (int i = 1; i < b.length; i++) {
                    magnitude[b.length - 1 - i] = b[i];
                }
                BigDecimal d = new BigDecimal(new BigInteger(1, magnitude), type[2]);
                return b[0] == 0 ? d.negate() : d;
            }
            case 0x3A: case 0x3D: case 0x6F: {
                if (b.length == 4) {
                    return Timestamp.valueOf(LocalDate.of(1900, 1, 1).plusDays(v.getShort() & 0xFFFF).atStartOfDay().plusMinutes(v.getShort() & 0xFFFF));
                }
                LocalDateTime day = LocalDate.of(1900, 1, 1).plusDays(v.getInt()).atStartOfDay();
                return Timestamp.valueOf(day.plusNanos(Math.round((v.getInt() & 0xFFFFFFFFL) * 1e9 / 300)));
            }
            case 0x28: return date(b, 0);
            case 0x29: return time(b, b.length, type[2]);
            case 0x2A: return LocalDateTime.of(date(b, b.length - 3), time(b, b.length - 3, type[2]));
            case 0x24: {
                ByteBuffer be = ByteBuffer.wrap(b);
                long msb = ((long) v.getInt(0) << 32) | ((long) (v.getShort(4) & 0xFFFF) << 16) | (v.getShort(6) & 0xFFFF);
                return new UUID(msb, be.getLong(8));
            }
            case 0xA7: case 0xAF: return new String(b, Charset.forName("windows-1252"));
            case 0xE7: case 0xEF: return new String(b, StandardCharsets.UTF_16LE);
            default: return b; // binary
        }
    }

    private static LocalDate date(byte[] b, int at) {
        return LocalDate.of(1, 1, 1).plusDays((b[at] & 0xFF) | (b[at + 1] & 0xFF) << 8 | (b[at + 2] & 0xFF) << 16);
    }

    /** TIME(scale) in the first {@code length} bytes: units of 10^-scale seconds since midnight. */
    private static LocalTime time(byte[] b, int length, int scale) {
        long units = 0;
        for (int i = length - 1; i >= 0; i--) {
            units = units << 8 | (b[i] & 0xFF);
        }
        return LocalTime.ofNanoOfDay(units * (long) Math.pow(10, 9 - scale));
    }
}
