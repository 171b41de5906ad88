// Stand-in for the Azure Synapse / SQL Server host, used for tests only.
// Maps H2 result columns to TDS 7.4 TYPE_INFO and writes their values (MS-TDS 2.2.5.4 - 2.2.5.5).
package tdsserver;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * One result column: its TDS type and how its values are written. Nullable ("N") types only,
 * so that NULL can always be sent.
 */
final class TdsColumn {
    private static final Charset CP1252 = Charset.forName("windows-1252");
    private static final int PLP = 0xFFFF;
    private static final long DAYS_0001_TO_1970 = 719162L;
    private static final LocalDate DATETIME_EPOCH = LocalDate.of(1900, 1, 1);

    private enum Kind { INT, BIT, FLOAT, DECIMAL, MONEY, DATETIME, DATE, TIME, DATETIME2, DATETIMEOFFSET, GUID, NCHAR, CHAR, BINARY }

    private final Kind kind;
    private final int type;
    private final int length;
    private final int precision;
    private final int scale;
    private final boolean nullable;
    private final boolean identity;
    private final String name;
    /** The CryptoMetadata of an encrypted column (see {@link TdsEncryption}), else null. */
    byte[] cryptoMetadata;

    private TdsColumn(Kind kind, int type, int length, int precision, int scale, ResultSetMetaData md, int i) throws SQLException {
        this.kind = kind;
        this.type = type;
        this.length = length;
        this.precision = precision;
        this.scale = scale;
        this.nullable = md.isNullable(i) != ResultSetMetaData.columnNoNulls;
        this.identity = md.isAutoIncrement(i);
        this.name = md.getColumnLabel(i);
    }

    /**
     * Chooses the TDS type of column {@code i}. H2 keeps one character type for char/nchar and one
     * for varchar/nvarchar, and stores money as numeric and datetime as timestamp, so the type a table
     * column was declared with (see {@link TdsSession}) decides between them when it is known.
     */
    static TdsColumn describe(ResultSetMetaData md, int i, Map<String, String> declaredTypes) throws SQLException {
        String table = md.getTableName(i);
        String declared = table == null || table.isEmpty() ? null
                : declaredTypes.get((table + "." + md.getColumnName(i)).toLowerCase(Locale.ROOT));
        declared = declared == null ? "" : declared;
        int p = md.getPrecision(i);
        int s = md.getScale(i);
        switch (md.getColumnType(i)) {
            case Types.TINYINT:
                return new TdsColumn(Kind.INT, 0x26, 1, 0, 0, md, i);
            case Types.SMALLINT:
                return new TdsColumn(Kind.INT, 0x26, declared.equals("tinyint") ? 1 : 2, 0, 0, md, i);
            case Types.INTEGER:
            case Types.NULL:
                return new TdsColumn(Kind.INT, 0x26, 4, 0, 0, md, i);
            case Types.BIGINT:
                return new TdsColumn(Kind.INT, 0x26, 8, 0, 0, md, i);
            case Types.BOOLEAN:
            case Types.BIT:
                return new TdsColumn(Kind.BIT, 0x68, 1, 0, 0, md, i);
            case Types.REAL:
                return new TdsColumn(Kind.FLOAT, 0x6D, 4, 0, 0, md, i);
            case Types.FLOAT:
            case Types.DOUBLE:
                return new TdsColumn(Kind.FLOAT, 0x6D, 8, 0, 0, md, i);
            case Types.DECIMAL:
            case Types.NUMERIC:
                if (declared.equals("money")) {
                    return new TdsColumn(Kind.MONEY, 0x6E, 8, 0, 4, md, i);
                }
                if (declared.equals("smallmoney")) {
                    return new TdsColumn(Kind.MONEY, 0x6E, 4, 0, 4, md, i);
                }
                int prec = Math.max(1, Math.min(p, 38));
                int sc = Math.max(0, Math.min(s, prec));
                int len = prec <= 9 ? 5 : prec <= 19 ? 9 : prec <= 28 ? 13 : 17;
                int decType = md.getColumnType(i) == Types.NUMERIC ? 0x6C : 0x6A;
                return new TdsColumn(Kind.DECIMAL, decType, len, prec, sc, md, i);
            case Types.DATE:
                return new TdsColumn(Kind.DATE, 0x28, 3, 0, 0, md, i);
            case Types.TIME:
                return new TdsColumn(Kind.TIME, 0x29, 0, 0, Math.min(s, 7), md, i);
            case Types.TIMESTAMP:
                if (declared.equals("smalldatetime")) {
                    return new TdsColumn(Kind.DATETIME, 0x6F, 4, 0, 0, md, i);
                }
                if (declared.equals("datetime") || (declared.isEmpty() && s == 3)) {
                    return new TdsColumn(Kind.DATETIME, 0x6F, 8, 0, 0, md, i);
                }
                return new TdsColumn(Kind.DATETIME2, 0x2A, 0, 0, Math.min(s, 7), md, i);
            case Types.TIMESTAMP_WITH_TIMEZONE:
                return new TdsColumn(Kind.DATETIMEOFFSET, 0x2B, 0, 0, Math.min(s, 7), md, i);
            case Types.BINARY:
                if (md.getColumnTypeName(i).equals("UUID")) {
                    return new TdsColumn(Kind.GUID, 0x24, 16, 0, 0, md, i);
                }
                return p <= 8000 ? new TdsColumn(Kind.BINARY, 0xAD, p, 0, 0, md, i)
                        : new TdsColumn(Kind.BINARY, 0xA5, PLP, 0, 0, md, i);
            case Types.VARBINARY:
            case Types.LONGVARBINARY:
            case Types.BLOB:
                return new TdsColumn(Kind.BINARY, 0xA5, p > 0 && p <= 8000 ? p : PLP, 0, 0, md, i);
            case Types.CHAR:
                if (declared.equals("char") && p <= 8000) {
                    return new TdsColumn(Kind.CHAR, 0xAF, p, 0, 0, md, i);
                }
                if (!declared.equals("char") && p <= 4000) {
                    return new TdsColumn(Kind.NCHAR, 0xEF, 2 * p, 0, 0, md, i);
                }
                break;
            case Types.VARCHAR:
            case Types.LONGVARCHAR:
            case Types.CLOB:
                if (declared.equals("varchar") || declared.equals("text")) {
                    return new TdsColumn(Kind.CHAR, 0xA7, p > 0 && p <= 8000 ? p : PLP, 0, 0, md, i);
                }
                break;
            default:
                if (md.getColumnTypeName(i).equals("UUID")) {
                    return new TdsColumn(Kind.GUID, 0x24, 16, 0, 0, md, i);
                }
                break;
        }
        // Everything else (nvarchar, nchar, ntext, and types without a TDS counterpart) goes as nvarchar.
        return new TdsColumn(Kind.NCHAR, 0xE7, p > 0 && p <= 4000 ? 2 * p : PLP, 0, 0, md, i);
    }

    /** Writes the COLMETADATA token (0x81) for these columns. */
    static void writeMetadata(TdsTokens t, TdsColumn[] columns) {
        writeMetadata(t, columns, null);
    }

    /** With a CEK table (Always Encrypted acknowledged), each encrypted column carries its crypto metadata. */
    static void writeMetadata(TdsTokens t, TdsColumn[] columns, byte[] cekTable) {
        t.u8(0x81).u16(columns.length);
        if (cekTable != null) {
            t.bytes(cekTable);
        }
        for (TdsColumn c : columns) {
            int flags = (c.nullable ? 0x01 : 0) | 0x08 | (c.identity ? 0x10 : 0) // updatable: unknown
                    | (c.cryptoMetadata != null ? 0x0800 : 0);
            t.i32(0).u16(flags).u8(c.type);
            switch (c.kind) {
                case DECIMAL:
                    t.u8(c.length).u8(c.precision).u8(c.scale);
                    break;
                case DATE:
                    break;
                case TIME:
                case DATETIME2:
                case DATETIMEOFFSET:
                    t.u8(c.scale);
                    break;
                case NCHAR:
                case CHAR:
                    t.u16(c.length).bytes(TdsTokens.COLLATION);
                    break;
                case BINARY:
                    t.u16(c.length);
                    break;
                default:
                    t.u8(c.length);
                    break;
            }
            if (c.cryptoMetadata != null) {
                t.bytes(c.cryptoMetadata);
            }
            t.bVarChar(c.name);
        }
    }

    /** Writes the current row of {@code rs} as ROW (0xD1), or NBCROW (0xD2) when it holds a NULL. */
    static void writeRow(TdsTokens t, TdsColumn[] columns, ResultSet rs) throws SQLException {
        Object[] values = new Object[columns.length];
        byte[] nullBitmap = new byte[(columns.length + 7) / 8];
        boolean anyNull = false;
        for (int i = 0; i < columns.length; i++) {
            values[i] = columns[i].read(rs, i + 1);
            if (values[i] == null) {
                nullBitmap[i / 8] |= 1 << (i % 8);
                anyNull = true;
            }
        }
        if (anyNull) {
            t.u8(0xD2).bytes(nullBitmap);
        } else {
            t.u8(0xD1);
        }
        for (int i = 0; i < columns.length; i++) {
            if (values[i] != null) {
                columns[i].writeValue(t, values[i]); // NULLs are in the bitmap of NBCROW
            }
        }
    }

    private Object read(ResultSet rs, int i) throws SQLException {
        Object v;
        switch (kind) {
            case DATE:
                v = rs.getObject(i, LocalDate.class);
                break;
            case TIME:
                v = rs.getObject(i, LocalTime.class);
                break;
            case DATETIME:
            case DATETIME2:
                v = rs.getObject(i, LocalDateTime.class);
                break;
            case DATETIMEOFFSET:
                v = rs.getObject(i, OffsetDateTime.class);
                break;
            case GUID:
                v = rs.getObject(i, UUID.class);
                break;
            case NCHAR:
            case CHAR:
                v = rs.getString(i);
                break;
            case BINARY:
                v = rs.getBytes(i);
                break;
            default:
                v = rs.getObject(i);
                break;
        }
        return rs.wasNull() ? null : v;
    }

    private boolean isPlp() {
        return (kind == Kind.NCHAR || kind == Kind.CHAR || kind == Kind.BINARY) && length == PLP;
    }

    private void writeValue(TdsTokens t, Object v) throws SQLException {
        switch (kind) {
            case INT: {
                long n = ((Number) v).longValue();
                t.u8(length);
                if (length == 1) {
                    t.u8((int) n);
                } else if (length == 2) {
                    t.u16((int) n);
                } else if (length == 4) {
                    t.i32((int) n);
                } else {
                    t.i64(n);
                }
                break;
            }
            case BIT:
                t.u8(1).u8(Boolean.TRUE.equals(v) ? 1 : 0);
                break;
            case FLOAT:
                if (length == 4) {
                    t.u8(4).i32(Float.floatToIntBits(((Number) v).floatValue()));
                } else {
                    t.u8(8).i64(Double.doubleToLongBits(((Number) v).doubleValue()));
                }
                break;
            case DECIMAL:
                writeDecimal(t, (BigDecimal) v);
                break;
            case MONEY: {
                long units = ((BigDecimal) v).setScale(4, RoundingMode.HALF_UP).unscaledValue().longValue();
                if (length == 4) {
                    t.u8(4).i32((int) units);
                } else {
                    t.u8(8).i32((int) (units >>> 32)).i32((int) units);
                }
                break;
            }
            case DATE:
                t.u8(3);
                writeDate(t, (LocalDate) v);
                break;
            case TIME:
                t.u8(timeLength(scale));
                writeTime(t, (LocalTime) v);
                break;
            case DATETIME2: {
                LocalDateTime dt = (LocalDateTime) v;
                t.u8(timeLength(scale) + 3);
                writeTime(t, dt.toLocalTime());
                writeDate(t, dt.toLocalDate());
                break;
            }
            case DATETIMEOFFSET: {
                OffsetDateTime odt = (OffsetDateTime) v;
                LocalDateTime utc = odt.withOffsetSameInstant(ZoneOffset.UTC).toLocalDateTime();
                t.u8(timeLength(scale) + 5);
                writeTime(t, utc.toLocalTime());
                writeDate(t, utc.toLocalDate());
                t.u16(odt.getOffset().getTotalSeconds() / 60);
                break;
            }
            case DATETIME:
                writeDateTime(t, (LocalDateTime) v);
                break;
            case GUID: {
                UUID u = (UUID) v;
                long msb = u.getMostSignificantBits();
                t.u8(16).i32((int) (msb >>> 32)).u16((int) (msb >>> 16)).u16((int) msb);
                for (int shift = 56; shift >= 0; shift -= 8) {
                    t.u8((int) (u.getLeastSignificantBits() >>> shift));
                }
                break;
            }
            case NCHAR:
                writeBytes(t, ((String) v).getBytes(StandardCharsets.UTF_16LE));
                break;
            case CHAR:
                writeBytes(t, ((String) v).getBytes(CP1252));
                break;
            case BINARY:
                writeBytes(t, (byte[]) v);
                break;
            default:
                throw new IllegalStateException(kind.name());
        }
    }

    /** USHORTLEN value, or PLP with a known total and one chunk for the (max) types. */
    private void writeBytes(TdsTokens t, byte[] b) throws SQLException {
        if (isPlp()) {
            t.i64(b.length);
            if (b.length > 0) {
                t.i32(b.length).bytes(b);
            }
            t.i32(0);
        } else {
            if (b.length > length) {
                throw new SQLException("String or binary data would be truncated.", "22001", 8152);
            }
            t.u16(b.length).bytes(b);
        }
    }

    /** Sign byte (1 = positive) and the unscaled magnitude, little-endian, in length - 1 bytes. */
    private void writeDecimal(TdsTokens t, BigDecimal value) throws SQLException {
        BigInteger unscaled = value.setScale(scale, RoundingMode.HALF_UP).unscaledValue();
        byte[] magnitude = unscaled.abs().toByteArray(); // big-endian, may have a leading 0
        byte[] le = new byte[length - 1];
        for (int i = 0; i < magnitude.length; i++) {
            byte b = magnitude[magnitude.length - 1 - i];
            if (i >= le.length) {
                if (b != 0) {
                    throw new SQLException("Arithmetic overflow error converting numeric to data type numeric.", "22003", 8115);
                }
            } else {
                le[i] = b;
            }
        }
        t.u8(length).u8(unscaled.signum() < 0 ? 0 : 1).bytes(le);
    }

    private static int timeLength(int scale) {
        return scale <= 2 ? 3 : scale <= 4 ? 4 : 5;
    }

    /** Time of day in units of 10^-scale seconds, in 3 to 5 bytes. */
    private void writeTime(TdsTokens t, LocalTime time) {
        long units = time.toNanoOfDay() / BigInteger.TEN.pow(9 - scale).longValue();
        for (int i = 0; i < timeLength(scale); i++) {
            t.u8((int) (units >>> (8 * i)));
        }
    }

    /** Days since 0001-01-01 in 3 bytes. */
    private static void writeDate(TdsTokens t, LocalDate date) {
        int days = (int) (date.toEpochDay() + DAYS_0001_TO_1970);
        t.u8(days).u8(days >>> 8).u8(days >>> 16);
    }

    /** datetime: days since 1900-01-01 and 1/300 s ticks; smalldatetime: unsigned days and minutes. */
    private void writeDateTime(TdsTokens t, LocalDateTime dt) {
        LocalDate date = dt.toLocalDate();
        if (length == 4) {
            long minutes = Math.round(dt.toLocalTime().toNanoOfDay() / 60e9);
            if (minutes == 24 * 60) {
                date = date.plusDays(1);
                minutes = 0;
            }
            t.u8(4).u16((int) (date.toEpochDay() - DATETIME_EPOCH.toEpochDay())).u16((int) minutes);
            return;
        }
        long ticks = Math.round(dt.toLocalTime().toNanoOfDay() * 3e-7);
        if (ticks == 300L * 86400) {
            date = date.plusDays(1);
            ticks = 0;
        }
        t.u8(8).i32((int) (date.toEpochDay() - DATETIME_EPOCH.toEpochDay())).i32((int) ticks);
    }
}
