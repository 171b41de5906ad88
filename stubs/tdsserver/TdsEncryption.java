// Stand-in for the Azure Synapse / SQL Server host, used for tests only.
// Always Encrypted as SQL Server keeps it, in its plainest form: column master keys, column encryption keys
// and columns declared ENCRYPTED WITH (...). It stores the ciphertext the client sends as varbinary and never
// decrypts; it acknowledges COLUMNENCRYPTION, describes the CEK table and crypto metadata of encrypted result
// columns (MS-TDS 2.2.7.4), answers sp_describe_parameter_encryption and runs sp_executesql (RPC ProcID 10),
// whose requests TdsRpc reads.
package tdsserver;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The keys and encrypted columns of each database, and the Always Encrypted requests. */
final class TdsEncryption {
    private static final int CI = Pattern.CASE_INSENSITIVE;
    private static final String NAME = "(?:[\\w#$@]+|\\[[^\\]]+\\]|\"[^\"]+\")";
    private static final String QNAME = NAME + "(?:\\s*\\.\\s*" + NAME + ")*";
    static final Pattern CREATE_KEY = Pattern.compile(
            "create\\s+column\\s+(master|encryption)\\s+key\\s+(" + NAME + ")\\s+with\\s*(?:values\\s*)?\\(([^)]*)\\)"
            + "((?:\\s*,\\s*\\([^)]*\\))*)", CI);
    private static final Pattern OPTION = Pattern.compile("(\\w+)\\s*=\\s*(?:N?'((?:[^']|'')*)'|([\\w\\[\\]\"]+))", CI);
    private static final Pattern CREATE_TABLE = Pattern.compile("create\\s+table\\s+(" + QNAME + ")", CI);
    private static final Pattern ENCRYPTED_COLUMN = Pattern.compile("([(,]\\s*)(" + NAME + ")\\s+(\\w+(?:\\s*\\([^)]*\\))?)"
            + "(?:\\s+collate\\s+\\w+)?\\s+encrypted\\s+with\\s*\\(([^)]*)\\)", CI);
    private static final Pattern INSERT = Pattern.compile(
            "insert\\s+(?:into\\s+)?(" + QNAME + ")\\s*\\(([^)]*)\\)\\s*values\\s*\\(([^)]*)\\)", CI);
    private static final Pattern TARGET = Pattern.compile("(?:update|from|into)\\s+(" + QNAME + ")", CI);
    private static final Pattern COMPARED = Pattern.compile("(" + NAME + ")\\s*(?:=|<>|!=|<=|>=|<|>)\\s*(@\\w+)", CI);
    private static final Pattern DECLARED = Pattern.compile("(@\\w+)\\s+(\\w+(?:\\s*\\([^)]*\\))?)", CI);
    private static final Pattern TYPE = Pattern.compile("(\\w+)\\s*(?:\\(\\s*(\\w+)\\s*(?:,\\s*\\d+\\s*)?\\))?", CI);
    private static final Map<String, Keys> KEYS = new ConcurrentHashMap<String, Keys>();

    private static final class Keys {
        final Map<String, String[]> masterKeys = new ConcurrentHashMap<String, String[]>(); // provider, path
        final Map<String, Cek> ceks = new ConcurrentHashMap<String, Cek>();
        final Map<String, Column> columns = new ConcurrentHashMap<String, Column>(); // "table.column"
    }

    private static final class Cek {
        int id;
        String[] masterKey;
        String algorithm;
        byte[] value;
        Cek next; // the key's next encrypted value, under another column master key
    }

    private static final class Column {
        Cek cek;
        int encryptionType; // 1 deterministic, 2 randomized
        String plainType;
    }

    /** An RPC parameter as {@link TdsRpc} reads it, with the ParamCipherInfo of an encrypted one. */
    static final class Param {
        String name;
        int status;
        int plainType; // an encrypted parameter's plaintext TYPE_INFO type, algorithm and encryption type
        int algorithm;
        int encryptionType;
        Object value;
    }

    private TdsEncryption() {
    }

    private static Keys keys(String database) {
        return KEYS.computeIfAbsent(database.toLowerCase(Locale.ROOT), k -> new Keys());
    }

    private static String key(String name) {
        Matcher m = Pattern.compile(NAME).matcher(name);
        String last = name;
        while (m.find()) {
            last = m.group();
        }
        return (last.startsWith("[") || last.startsWith("\"") ? last.substring(1, last.length() - 1) : last)
                .toLowerCase(Locale.ROOT);
    }

    private static Map<String, String> options(String text) {
        Map<String, String> options = new LinkedHashMap<String, String>();
        Matcher m = OPTION.matcher(text);
        while (m.find()) {
            options.put(m.group(1).toUpperCase(Locale.ROOT), m.group(2) != null ? m.group(2).replace("''", "'") : m.group(3));
        }
        return options;
    }

    // ---- DDL and LOGIN7 -------------------------------------------------------------------------

    /** CREATE COLUMN MASTER KEY / CREATE COLUMN ENCRYPTION KEY, matched by {@link #CREATE_KEY}. */
    static void createKey(TdsTokens t, Matcher m, String database) throws SQLException {
        Keys keys = keys(database);
        Map<String, String> options = options(m.group(3));
        if (m.group(1).equalsIgnoreCase("master")) {
            keys.masterKeys.put(key(m.group(2)), new String[] {options.get("KEY_STORE_PROVIDER_NAME"), options.get("KEY_PATH")});
        } else {
            Cek first = null;
            Matcher value = Pattern.compile("\\(([^)]*)\\)").matcher("(" + m.group(3) + ")" + m.group(4));
            for (Cek last = null; value.find(); ) {
                options = options(value.group(1));
                Cek cek = new Cek();
                cek.masterKey = keys.masterKeys.get(key(String.valueOf(options.get("COLUMN_MASTER_KEY"))));
                if (cek.masterKey == null) {
                    throw new SQLException("Cannot find the column master key '" + options.get("COLUMN_MASTER_KEY") + "'.", "42000", 33013);
                }
                cek.id = keys.ceks.size() + 1;
                cek.algorithm = options.get("ALGORITHM");
                String hex = String.valueOf(options.get("ENCRYPTED_VALUE")).replaceFirst("^0[xX]", "");
                cek.value = new byte[hex.length() / 2];
                for (int i = 0; i < cek.value.length; i++) {
                    cek.value[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
                }
                if (last == null) {
                    first = cek;
                } else {
                    cek.id = last.id;
                    last.next = cek;
                }
                last = cek;
            }
            keys.ceks.put(key(m.group(2)), first);
        }
        t.done(TdsTokens.DONE_FINAL, 0, 0);
    }

    /** CREATE TABLE with ENCRYPTED WITH (...) columns: records them and gives H2 varbinary columns instead. */
    static String createTable(String sql, String database) throws SQLException {
        Matcher table = CREATE_TABLE.matcher(sql);
        if (!table.lookingAt()) {
            return sql;
        }
        Keys keys = keys(database);
        StringBuffer h2Sql = new StringBuffer();
        Matcher m = ENCRYPTED_COLUMN.matcher(sql);
        while (m.find()) {
            Map<String, String> options = options(m.group(4));
            Column column = new Column();
            column.cek = keys.ceks.get(key(String.valueOf(options.get("COLUMN_ENCRYPTION_KEY"))));
            if (column.cek == null) {
                throw new SQLException("Cannot find the column encryption key '" + options.get("COLUMN_ENCRYPTION_KEY") + "'.", "42000", 33013);
            }
            column.encryptionType = "RANDOMIZED".equalsIgnoreCase(options.get("ENCRYPTION_TYPE")) ? 2 : 1;
            column.plainType = m.group(3);
            typeInfo(new TdsTokens(), column.plainType); // the type must be one the stand-in describes
            keys.columns.put(key(table.group(1)) + "." + key(m.group(2)), column);
            m.appendReplacement(h2Sql, Matcher.quoteReplacement(m.group(1) + m.group(2) + " varbinary(8000)"));
        }
        m.appendTail(h2Sql);
        return h2Sql.toString();
    }

    /** FEATUREEXTACK with COLUMNENCRYPTION version 1 when LOGIN7 (MS-TDS 2.2.6.4) asks for it. */
    static boolean ackColumnEncryption(byte[] login, TdsTokens t) {
        if ((login[27] & 0x10) == 0) {
            return false;
        }
        ByteBuffer b = ByteBuffer.wrap(login).order(ByteOrder.LITTLE_ENDIAN);
        for (int pos = b.getInt(b.getShort(56) & 0xFFFF); pos < login.length && (login[pos] & 0xFF) != 0xFF; pos += 5 + b.getInt(pos + 1)) {
            if (login[pos] == 4) {
                t.u8(0xAE).u8(4).i32(1).u8(1).u8(0xFF);
                return true;
            }
        }
        return false;
    }

    // ---- result columns -------------------------------------------------------------------------

    /** Sets the crypto metadata of the encrypted columns and returns the CEK table of a COLMETADATA. */
    static byte[] describe(String database, ResultSetMetaData md, TdsColumn[] columns) throws SQLException {
        Keys keys = keys(database);
        List<Cek> table = new ArrayList<Cek>();
        for (int i = 0; i < columns.length; i++) {
            Column c = keys.columns.get((md.getTableName(i + 1) + "." + md.getColumnName(i + 1)).toLowerCase(Locale.ROOT));
            if (c != null) {
                if (!table.contains(c.cek)) {
                    table.add(c.cek);
                }
                TdsTokens meta = new TdsTokens().u16(table.indexOf(c.cek)).i32(0);
                typeInfo(meta, c.plainType);
                columns[i].cryptoMetadata = meta.u8(2).u8(c.encryptionType).u8(1).toByteArray();
            }
        }
        TdsTokens t = new TdsTokens().u16(table.size());
        for (Cek cek : table) { // EK_INFO: ids, metadata version, its encrypted values
            int count = 0;
            for (Cek v = cek; v != null; v = v.next) {
                count++;
            }
            t.i32(1).i32(cek.id).i32(1).i64(cek.id).u8(count);
            for (Cek v = cek; v != null; v = v.next) {
                t.u16(v.value.length).bytes(v.value).bVarChar(v.masterKey[0]).usVarChar(v.masterKey[1]).bVarChar(v.algorithm);
            }
        }
        return t.toByteArray();
    }

    /** TYPE_INFO of a plaintext type as declared. */
    private static void typeInfo(TdsTokens t, String type) throws SQLException {
        Matcher m = TYPE.matcher(type);
        m.lookingAt();
        String size = m.group(2) == null ? "1" : m.group(2);
        int n = size.equalsIgnoreCase("max") ? 0xFFFF : Integer.parseInt(size);
        switch (m.group(1).toLowerCase(Locale.ROOT)) {
            case "tinyint": t.u8(0x26).u8(1); break;
            case "smallint": t.u8(0x26).u8(2); break;
            case "int": t.u8(0x26).u8(4); break;
            case "bigint": t.u8(0x26).u8(8); break;
            case "bit": t.u8(0x68).u8(1); break;
            case "float": t.u8(0x6D).u8(8); break;
            case "date": t.u8(0x28); break;
            case "time": t.u8(0x29).u8(m.group(2) == null ? 7 : n); break;
            case "datetime": t.u8(0x6F).u8(8); break;
            case "varchar": t.u8(0xA7).u16(n).bytes(TdsTokens.COLLATION); break;
            case "char": t.u8(0xAF).u16(n).bytes(TdsTokens.COLLATION); break;
            case "nvarchar": t.u8(0xE7).u16(n == 0xFFFF ? n : 2 * n).bytes(TdsTokens.COLLATION); break;
            case "nchar": t.u8(0xEF).u16(2 * n).bytes(TdsTokens.COLLATION); break;
            case "varbinary": t.u8(0xA5).u16(n); break;
            case "binary": t.u8(0xAD).u16(n); break;
            default: throw new SQLException("The TDS stand-in does not encrypt columns of type " + type + ".", "42000", 50000);
        }
    }

    // ---- RPC ------------------------------------------------------------------------------------

    /** The parameter after its value: an encrypted one (status 0x08) is followed by its ParamCipherInfo. */
    static Param param(String name, int status, Object value, ByteBuffer b) throws SQLException {
        Param p = new Param();
        p.name = name;
        p.status = status;
        p.value = value;
        if ((status & 0x08) != 0) { // TYPE_INFO, algorithm [name], encryption type, ids, versions
            p.plainType = typeInfo(b);
            if ((p.algorithm = b.get()) == 0) {
                b.position(b.position() + 2 * (b.get() & 0xFF));
            }
            p.encryptionType = b.get();
            b.position(b.position() + 12 + 8 + 1);
        }
        return p;
    }

    /**
     * Runs sp_describe_parameter_encryption or sp_executesql (RPC, MS-TDS 2.2.6.6) and ends the reply with
     * RETURNSTATUS and DONEPROC; false for other procedures.
     */
    static boolean call(TdsTokens t, String procedure, List<Param> params, TdsSession session) throws SQLException {
        Keys keys = keys(session.database.name);
        if (procedure.equalsIgnoreCase("sp_describe_parameter_encryption")) {
            describeParameters(t, keys, (String) params.get(0).value, (String) params.get(1).value, session.columnEncryption);
        } else if (procedure.equalsIgnoreCase("sp_executesql")) {
            executeSql(t, keys, session.h2, params);
        } else {
            return false;
        }
        t.u8(0x79).i32(0); // RETURNSTATUS
        t.u8(0xFE).u16(TdsTokens.DONE_FINAL).u16(0xE0).i64(0); // DONEPROC
        return true;
    }

    /** The parameters of the statement, each to the (lower-case) column it is compared with or inserted into. */
    private static Map<String, String> targets(String sql) {
        Map<String, String> targets = new LinkedHashMap<String, String>();
        Matcher m = TARGET.matcher(sql);
        String table = m.find() ? key(m.group(1)) : "";
        if ((m = INSERT.matcher(sql)).find()) {
            String[] columns = m.group(2).split(",");
            String[] values = m.group(3).split(",");
            for (int i = 0; i < Math.min(columns.length, values.length); i++) {
                targets.put(values[i].trim().toLowerCase(Locale.ROOT), table + "." + key(columns[i].trim()));
            }
        }
        m = COMPARED.matcher(sql);
        while (m.find()) {
            targets.put(m.group(2).toLowerCase(Locale.ROOT), table + "." + key(m.group(1)));
        }
        return targets;
    }

    /** The CEK result set (11 columns) and the parameter result set of sp_describe_parameter_encryption. */
    private static void describeParameters(TdsTokens t, Keys keys, String sql, String declarations, boolean acknowledged) {
        Map<String, String> targets = targets(sql);
        List<Cek> ceks = new ArrayList<Cek>();
        List<Object[]> rows = new ArrayList<Object[]>();
        Matcher m = DECLARED.matcher(declarations);
        for (int ordinal = 1; m.find(); ordinal++) {
            Column c = keys.columns.get(String.valueOf(targets.get(m.group(1).toLowerCase(Locale.ROOT))));
            if (c != null && !ceks.contains(c.cek)) {
                ceks.add(c.cek);
            }
            rows.add(new Object[] {ordinal, m.group(1), c == null ? 0 : 2, c == null ? 0 : c.encryptionType,
                c == null ? 0 : ceks.indexOf(c.cek) + 1, 1});
        }
        metadata(t, acknowledged, "column_encryption_key_ordinal", 0x26, 4, "database_id", 0x26, 4,
                "column_encryption_key_id", 0x26, 4, "column_encryption_key_version", 0x26, 4,
                "column_encryption_key_metadata_version", 0xAD, 8, "column_encryption_key_encrypted_value", 0xA5, 8000,
                "column_master_key_store_provider_name", 0xE7, 256, "column_master_key_path", 0xE7, 8000,
                "column_encryption_key_encryption_algorithm_name", 0xE7, 256, "is_requested_by_enclave", 0x68, 1,
                "column_master_key_signature", 0xA5, 8000);
        int values = 0;
        for (Cek cek : ceks) { // a row per encrypted value of each key
            for (Cek v = cek; v != null; v = v.next, values++) {
                t.u8(0xD1).u8(4).i32(ceks.indexOf(cek) + 1).u8(4).i32(1).u8(4).i32(cek.id).u8(4).i32(1);
                t.u16(8).i64(cek.id).u16(v.value.length).bytes(v.value);
                nvarchar(t, v.masterKey[0]);
                nvarchar(t, v.masterKey[1]);
                nvarchar(t, v.algorithm);
                t.u8(1).u8(0).u16(0);
            }
        }
        t.u8(0xFF).u16(TdsTokens.DONE_COUNT).u16(0xC1).i64(values); // DONEINPROC
        metadata(t, acknowledged, "parameter_ordinal", 0x26, 4, "parameter_name", 0xE7, 256,
                "column_encryption_algorithm", 0x26, 1, "column_encryption_type", 0x26, 1,
                "column_encryption_key_ordinal", 0x26, 4, "column_encryption_normalization_rule_version", 0x26, 1);
        for (Object[] row : rows) {
            t.u8(0xD1).u8(4).i32((Integer) row[0]);
            nvarchar(t, (String) row[1]);
            t.u8(1).u8((Integer) row[2]).u8(1).u8((Integer) row[3]).u8(4).i32((Integer) row[4]).u8(1).u8((Integer) row[5]);
        }
        t.u8(0xFF).u16(TdsTokens.DONE_COUNT).u16(0xC1).i64(rows.size());
    }

    /** COLMETADATA of (name, type, length) triples; with COLUMNENCRYPTION an empty CEK table. */
    private static void metadata(TdsTokens t, boolean acknowledged, Object... columns) {
        t.u8(0x81).u16(columns.length / 3);
        if (acknowledged) {
            t.u16(0);
        }
        for (int i = 0; i < columns.length; i += 3) {
            int type = (Integer) columns[i + 1];
            int length = (Integer) columns[i + 2];
            t.i32(0).u16(0x01).u8(type);
            if (type == 0xA5 || type == 0xAD || type == 0xE7) {
                t.u16(length);
            } else {
                t.u8(length);
            }
            if (type == 0xE7) {
                t.bytes(TdsTokens.COLLATION);
            }
            t.bVarChar((String) columns[i]);
        }
    }

    private static void nvarchar(TdsTokens t, String s) {
        byte[] b = s.getBytes(StandardCharsets.UTF_16LE);
        t.u16(b.length).bytes(b);
    }

    /**
     * sp_executesql: the statement with its @ parameters bound, on H2. A parameter of an encrypted column must
     * come encrypted; its ciphertext is stored as it is.
     */
    private static void executeSql(TdsTokens t, Keys keys, Connection h2, List<Param> params) throws SQLException {
        String sql = (String) params.get(0).value;
        Map<String, String> targets = targets(sql);
        Map<String, Param> byName = new LinkedHashMap<String, Param>();
        for (Param p : params.subList(2, params.size())) {
            byName.put(p.name.toLowerCase(Locale.ROOT), p);
            Column c = keys.columns.get(String.valueOf(targets.get(p.name.toLowerCase(Locale.ROOT))));
            TdsTokens columnType = new TdsTokens();
            if (c != null) {
                typeInfo(columnType, c.plainType);
            }
            if (c != null && ((p.status & 0x08) == 0 || family(p.plainType) != family(columnType.toByteArray()[0] & 0xFF)
                    || p.algorithm != 2 || p.encryptionType != c.encryptionType)) {
                throw new SQLException("Operand type clash: " + p.name + " is incompatible with " + c.plainType
                        + " encrypted with (encryption_type = '" + (c.encryptionType == 1 ? "DETERMINISTIC" : "RANDOMIZED")
                        + "', encryption_algorithm_name = 'AEAD_AES_256_CBC_HMAC_SHA256')", "22005", 206);
            }
        }
        List<Object> values = new ArrayList<Object>();
        Matcher m = Pattern.compile("@\\w+").matcher(sql);
        StringBuffer h2Sql = new StringBuffer();
        while (m.find()) {
            Param p = byName.get(m.group().toLowerCase(Locale.ROOT));
            if (p == null) {
                throw new SQLException("Must declare the scalar variable \"" + m.group() + "\".", "42000", 137);
            }
            values.add(p.value);
            m.appendReplacement(h2Sql, "?");
        }
        m.appendTail(h2Sql);
        try (PreparedStatement ps = h2.prepareStatement(h2Sql.toString())) {
            for (int i = 0; i < values.size(); i++) {
                ps.setObject(i + 1, values.get(i));
            }
            int count = ps.executeUpdate();
            t.u8(0xFF).u16(TdsTokens.DONE_COUNT).u16(0).i64(count); // DONEINPROC
        }
    }

    /** Types of one family convert to each other; others clash. */
    private static int family(int type) {
        return type == 0xAF ? 0xA7 : type == 0xEF ? 0xE7 : type == 0xAD ? 0xA5 : type;
    }

    /** Reads the TYPE_INFO of a plaintext; returns its type. */
    private static int typeInfo(ByteBuffer b) throws SQLException {
        int type = b.get() & 0xFF;
        switch (type) {
            case 0x26: case 0x68: case 0x6D: case 0x24: case 0x6E: case 0x6F: case 0x29: case 0x2A: case 0x2B:
                b.get();
                return type;
            case 0x6A: case 0x6C:
                b.position(b.position() + 3);
                return type;
            case 0xA7: case 0xAF: case 0xE7: case 0xEF:
                b.position(b.position() + 7); // max length, collation
                return type;
            case 0xA5: case 0xAD:
                b.getShort();
                return type;
            case 0x28:
                return type;
            default:
                throw new SQLException("The TDS stand-in does not read encrypted parameters of type 0x" + Integer.toHexString(type) + ".");
        }
    }
}
