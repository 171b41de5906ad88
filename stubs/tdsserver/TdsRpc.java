// Stand-in for the Azure Synapse / SQL Server host, used for tests only.
// Runs the procedures that TdsProcedures keeps: RPC requests (packet type 3, MS-TDS 2.2.6.6) and EXEC name args
// in a SQL batch. The body's statements run as a batch's do, with the parameters as @name, SET @x = expr,
// SELECT @x = expr (evaluated by H2), DECLARE and RETURN [n]; then RETURNSTATUS, a RETURNVALUE for each output
// parameter and DONEPROC (MS-TDS 2.2.7.16 - 2.2.7.18).
package tdsserver;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** One call of a kept procedure in a session. */
final class TdsRpc {
    static final int RPC = 0x03;
    private static final String NAME = "(?:[\\w#$]+|\\[[^\\]]+\\]|\"[^\"]+\")";
    /** EXEC[UTE] [@status =] [[db.]schema.]name [arguments]: a statement of a batch. */
    static final Pattern EXEC = Pattern.compile("exec(?:ute)?\\s+(?:@\\w+\\s*=\\s*)?((?:" + NAME + "\\s*\\.\\s*){0,2}"
            + NAME + ")(.*)", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    private static final Pattern DECLARE = Pattern.compile("declare\\s+(@\\w+)\\s+(?:as\\s+)?(\\w+\\s*(?:\\([^)]*\\))?)"
            + "\\s*(?:=\\s*(.*))?", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    private static final Pattern SET = Pattern.compile("set\\s+(@\\w+)\\s*=\\s*(.*)", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    private static final Pattern SELECT_ASSIGN = Pattern.compile("select\\s+@\\w+\\s*=", Pattern.CASE_INSENSITIVE);
    private static final Pattern RETURN = Pattern.compile("return\\b\\s*(.*)", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    private static final Pattern BLOCK = Pattern.compile("begin\\b(.*)\\bend\\s*;?", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    private static final String[] PROC_IDS = {null, "sp_cursor", "sp_cursoropen", "sp_cursorprepare", "sp_cursorexecute",
        "sp_cursorprepexec", "sp_cursorunprepare", "sp_cursorfetch", "sp_cursoroption", "sp_cursorclose", "sp_executesql",
        "sp_prepare", "sp_execute", "sp_prepexec", "sp_prepexecrpc", "sp_unprepare"};

    /** A variable of the call: a parameter or a DECLAREd one, with its T-SQL type and current value. */
    private static final class Variable {
        final String name;
        final String type;
        final int ordinal;
        final boolean output;
        Object value;

        Variable(String name, String type, int ordinal, boolean output) {
            this.name = name;
            this.type = type;
            this.ordinal = ordinal;
            this.output = output;
        }
    }

    /** An argument of the call: its name (null when positional), whether it is an output, and its value. */
    private static final class Argument {
        final String name;
        final boolean output;
        final Object value;
        final String literal; // the SQL text of the value, for EXEC in a batch; DEFAULT for an RPC parameter flagged 0x02

        Argument(String name, boolean output, Object value, String literal) {
            this.name = name;
            this.output = output;
            this.value = value;
            this.literal = literal;
        }
    }

    private final TdsSession session;
    private final Map<String, Variable> variables = new TreeMap<String, Variable>(String.CASE_INSENSITIVE_ORDER);

    TdsRpc(TdsSession session) {
        this.session = session;
    }

    // ---- RPC requests --------------------------------------------------------------------------

    /** Answers an RPC request: ALL_HEADERS, the procedure by name or id, option flags, then the parameters. */
    byte[] request(byte[] payload) {
        TdsTokens t = new TdsTokens();
        ByteBuffer in = ByteBuffer.wrap(payload).order(ByteOrder.LITTLE_ENDIAN);
        try {
            int headers = in.getInt(0);
            in.position(headers >= 4 && headers <= payload.length ? headers : 0);
            int length = in.getShort() & 0xFFFF;
            String name;
            if (length == 0xFFFF) {
                int id = in.getShort() & 0xFFFF;
                name = id < PROC_IDS.length ? PROC_IDS[id] : null;
                if (name == null) {
                    throw new SQLException("Could not find stored procedure with id " + id + ".", "42000", 2812);
                }
            } else {
                name = chars(in, length);
            }
            in.getShort(); // option flags
            List<Argument> arguments = new ArrayList<Argument>();
            List<TdsEncryption.Param> params = new ArrayList<TdsEncryption.Param>(); // Always Encrypted's view of them
            while (in.hasRemaining() && (in.get(in.position()) & 0xFF) != 0xFF && (in.get(in.position()) & 0xFF) != 0x80) {
                String parameter = chars(in, in.get() & 0xFF);
                int status = in.get();
                boolean output = (status & 0x01) != 0;
                arguments.add(new Argument(parameter.isEmpty() ? null : parameter, output, readValue(in), (status & 0x02) != 0 ? "DEFAULT" : null));
                params.add(TdsEncryption.param(parameter, status, arguments.get(arguments.size() - 1).value, in));
            }
            if (TdsSession.DEBUG) {
                System.err.println("TDS stand-in session " + session.spid + " <- RPC " + name + " " + arguments.size() + " parameter(s)");
            }
            if (!TdsEncryption.call(t, name, params, session)) {
                call(t, name, arguments, true);
            }
        } catch (SQLException | RuntimeException e) {
            TdsSession.writeError(t, e);
            done(t, TdsTokens.DONE_ERROR);
        }
        return t.finishBatch();
    }

    private static String chars(ByteBuffer in, int count) {
        byte[] b = new byte[2 * count];
        in.get(b);
        return new String(b, StandardCharsets.UTF_16LE);
    }

    /** A parameter's TYPE_INFO and value (MS-TDS 2.2.5.4 - 2.2.5.6), as a Java value. */
    private static Object readValue(ByteBuffer in) throws SQLException {
        int type = in.get() & 0xFF;
        switch (type) {
            case 0x1F: return null;
            case 0x30: return fixed(in, type, 1);
            case 0x32: return fixed(in, type, 1);
            case 0x34: return fixed(in, type, 2);
            case 0x38: case 0x3A: case 0x3B: case 0x7A: return fixed(in, type, 4);
            case 0x3C: case 0x3D: case 0x3E: case 0x7F: return fixed(in, type, 8);
            case 0x24: case 0x26: case 0x68: case 0x6D: case 0x6E: case 0x6F: {
                in.get(); // maximum length
                int n = in.get() & 0xFF;
                return n == 0 ? null : fixed(in, type, n);
            }
            case 0x6A: case 0x6C: case 0x37: case 0x3F: {
                in.get();
                in.get(); // precision
                int scale = in.get() & 0xFF;
                int n = in.get() & 0xFF;
                if (n == 0) {
                    return null;
                }
                boolean positive = in.get() == 1;
                byte[] magnitude = new byte[n - 1];
                in.get(magnitude);
                BigDecimal value = new BigDecimal(new BigInteger(1, reverse(magnitude)), scale);
                return positive ? value : value.negate();
            }
            case 0x28: case 0x29: case 0x2A: case 0x2B: {
                int scale = type == 0x28 ? 0 : in.get() & 0xFF;
                int n = in.get() & 0xFF;
                if (n == 0) {
                    return null;
                }
                byte[] b = new byte[n];
                in.get(b);
                return dateTime(type, scale, b);
            }
            case 0xA5: case 0xA7: case 0xAD: case 0xAF: case 0xE7: case 0xEF: {
                int max = in.getShort() & 0xFFFF;
                if (type != 0xA5 && type != 0xAD) {
                    in.position(in.position() + 5); // collation
                }
                byte[] b = max == 0xFFFF ? plp(in) : varBytes(in, in.getShort() & 0xFFFF, 0xFFFF);
                return text(type, b);
            }
            case 0x22: case 0x23: case 0x63: {
                in.getInt();
                if (type != 0x22) {
                    in.position(in.position() + 5);
                }
                return text(type, varBytes(in, in.getInt(), -1));
            }
            default:
                throw new SQLException("The TDS stand-in does not take parameters of type 0x" + Integer.toHexString(type) + ".",
                        "HY004", 50000);
        }
    }

    private static byte[] varBytes(ByteBuffer in, int length, int nullLength) {
        if (length == nullLength) {
            return null;
        }
        byte[] b = new byte[length];
        in.get(b);
        return b;
    }

    /** A PLP value: its total length (all ones for NULL), then chunks ended by a zero length. */
    private static byte[] plp(ByteBuffer in) {
        if (in.getLong() == -1L) {
            return null;
        }
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        for (int n = in.getInt(); n > 0; n = in.getInt()) {
            byte[] chunk = new byte[n];
            in.get(chunk);
            out.write(chunk, 0, n);
        }
        return out.toByteArray();
    }

    private static Object text(int type, byte[] b) {
        if (b == null || type == 0xA5 || type == 0xAD || type == 0x22) {
            return b;
        }
        return new String(b, type == 0xE7 || type == 0xEF || type == 0x63 ? StandardCharsets.UTF_16LE : Charset.forName("windows-1252"));
    }

    private static byte[] reverse(byte[] b) {
        byte[] r = new byte[b.length];
        for (int i = 0; i < b.length; i++) {
            r[i] = b[b.length - 1 - i];
        }
        return r;
    }

    /** A fixed-length value of n bytes; for the N types, the type is read from n. */
    private static Object fixed(ByteBuffer in, int type, int n) {
        switch (type) {
            case 0x24: {
                long high = (in.getInt() & 0xFFFFFFFFL) << 32 | (in.getShort() & 0xFFFFL) << 16 | in.getShort() & 0xFFFFL;
                return new UUID(high, in.order(ByteOrder.BIG_ENDIAN).getLong()).toString();
            }
            case 0x32: case 0x68:
                return in.get() != 0;
            case 0x3B: case 0x3E: case 0x6D:
                return n == 4 ? (Object) Double.valueOf(in.getFloat()) : (Object) in.getDouble();
            case 0x3C: case 0x7A: case 0x6E:
                return BigDecimal.valueOf(n == 4 ? in.getInt() : (long) in.getInt() << 32 | in.getInt() & 0xFFFFFFFFL, 4);
            case 0x3A: case 0x3D: case 0x6F:
                if (n == 4) {
                    int days = in.getShort() & 0xFFFF;
                    return LocalDate.of(1900, 1, 1).plusDays(days).atStartOfDay().plusMinutes(in.getShort() & 0xFFFF);
                }
                int days = in.getInt();
                long ticks = in.getInt() & 0xFFFFFFFFL;
                return LocalDate.of(1900, 1, 1).plusDays(days).atStartOfDay().plusNanos(ticks * 10_000_000L / 3);
            default:
                return n == 1 ? (long) (in.get() & 0xFF) : n == 2 ? (long) in.getShort() : n == 4 ? (long) in.getInt() : in.getLong();
        }
    }

    /** DATE, TIME, DATETIME2 or DATETIMEOFFSET from its bytes. */
    private static Object dateTime(int type, int scale, byte[] b) {
        int timeLength = type == 0x28 ? 0 : b.length - (type == 0x29 ? 0 : type == 0x2A ? 3 : 5);
        long units = 0;
        for (int i = timeLength - 1; i >= 0; i--) {
            units = units << 8 | (b[i] & 0xFF);
        }
        LocalTime time = LocalTime.ofNanoOfDay(units * (long) Math.pow(10, 9 - scale));
        if (type == 0x29) {
            return time;
        }
        int days = (b[timeLength] & 0xFF) | (b[timeLength + 1] & 0xFF) << 8 | (b[timeLength + 2] & 0xFF) << 16;
        LocalDate date = LocalDate.of(1, 1, 1).plusDays(days);
        if (type == 0x28) {
            return date;
        }
        if (type == 0x2A) {
            return LocalDateTime.of(date, time);
        }
        int minutes = (short) ((b[b.length - 2] & 0xFF) | (b[b.length - 1] & 0xFF) << 8);
        return LocalDateTime.of(date, time).atOffset(ZoneOffset.UTC).withOffsetSameInstant(ZoneOffset.ofTotalSeconds(60 * minutes));
    }

    // ---- EXEC in a batch -----------------------------------------------------------------------

    /** Runs EXEC name args, a statement of a batch; the arguments are literals, DEFAULT or NULL. */
    void exec(TdsTokens t, Matcher m) throws SQLException {
        List<Argument> arguments = new ArrayList<Argument>();
        String args = m.group(2).trim();
        for (String item : TdsProcedures.splitTopLevel(args)) {
            String text = item.trim();
            if (text.isEmpty() && args.isEmpty()) {
                break;
            }
            Matcher a = Pattern.compile("(?:(@\\w+)\\s*=\\s*)?(.*?)(\\s+out(?:put)?)?", Pattern.CASE_INSENSITIVE | Pattern.DOTALL).matcher(text);
            a.matches();
            if (a.group(2).startsWith("@")) {
                throw new SQLException("Must declare the scalar variable \"" + a.group(2) + "\".", "42000", 137);
            }
            arguments.add(new Argument(a.group(1), a.group(3) != null, null, a.group(2)));
        }
        call(t, m.group(1), arguments, false);
    }

    // ---- the call ------------------------------------------------------------------------------

    /**
     * Calls the procedure: a kept one, else a catalog procedure; an unknown name is error 2812. With returnValues,
     * each output argument comes back as a RETURNVALUE.
     */
    private void call(TdsTokens t, String qualifiedName, List<Argument> arguments, boolean returnValues) throws SQLException {
        String[] parts = qualifiedName.split("\\s*\\.\\s*");
        String name = unquote(parts[parts.length - 1]);
        String schema = parts.length > 1 ? unquote(parts[parts.length - 2]) : "dbo";
        String body = definition(schema, name);
        if (body == null) {
            List<String[]> named = new ArrayList<String[]>();
            for (Argument a : arguments) {
                Object value = a.literal != null ? evaluate("SELECT " + a.literal) : a.value;
                named.add(new String[] {a.name == null ? null : a.name.substring(1), value == null ? null : value.toString()});
            }
            String query = name.toLowerCase(Locale.ROOT).startsWith("sp_") ? TdsCatalog.procedureQuery(name.toLowerCase(Locale.ROOT), named) : null;
            if (query == null) {
                String shown = "";
                for (String part : parts) {
                    shown += (shown.isEmpty() ? "" : ".") + unquote(part);
                }
                throw new SQLException("Could not find stored procedure '" + shown + "'.", "42000", 2812);
            }
            int mark = t.size();
            session.runStatement(t, query);
            t.retype(mark, 0xFF);
            returnStatus(t, 0);
            done(t, TdsTokens.DONE_FINAL);
            return;
        }
        Map<Variable, Argument> outputs = bind(schema, name, arguments);
        int mark = t.size();
        Integer status = run(t, body);
        t.retype(mark, 0xFF);
        returnStatus(t, status == null ? 0 : status);
        if (returnValues) {
            for (Map.Entry<Variable, Argument> output : outputs.entrySet()) {
                returnValue(t, output.getKey());
            }
        }
        done(t, TdsTokens.DONE_FINAL);
    }

    private static String unquote(String name) {
        return name.startsWith("[") || name.startsWith("\"") ? name.substring(1, name.length() - 1) : name;
    }

    private String definition(String schema, String name) throws SQLException {
        try (PreparedStatement ps = session.h2.prepareStatement(
                "SELECT definition FROM sys.tds_procedures WHERE schema_name = ? AND name = ?")) {
            ps.setString(1, schema);
            ps.setString(2, name);
            try (ResultSet rs = ps.executeQuery()) {
                return rs.next() ? rs.getString(1) : null;
            }
        }
    }

    /**
     * Makes a variable of each parameter with its argument's value (positional ones first, then by name), its
     * default, or error 201; returns the output arguments (BYREF) by their variables, in the parameters' order.
     */
    private Map<Variable, Argument> bind(String schema, String name, List<Argument> arguments) throws SQLException {
        Map<Variable, Argument> outputs = new LinkedHashMap<Variable, Argument>();
        int given = 0;
        try (PreparedStatement ps = session.h2.prepareStatement("SELECT name, type_name, size, scale, is_output, default_value, ordinal"
                + " FROM sys.tds_procedure_parameters WHERE schema_name = ? AND procedure_name = ? AND ordinal > 0 ORDER BY ordinal")) {
            ps.setString(1, schema);
            ps.setString(2, name);
            try (ResultSet rs = ps.executeQuery()) {
                int position = 0;
                while (rs.next()) {
                    String type = rs.getString(2) + (rs.getObject(3) == null || rs.getInt(3) < 0 ? ""
                            : "(" + rs.getInt(3) + (rs.getObject(4) == null ? "" : ", " + rs.getInt(4)) + ")");
                    Variable v = new Variable(rs.getString(1), type, rs.getInt(7), rs.getInt(5) == 1);
                    Argument argument = position < arguments.size() && arguments.get(position).name == null ? arguments.get(position++) : null;
                    for (Argument a : arguments) {
                        if (argument == null && a.name != null && a.name.equalsIgnoreCase(v.name)) {
                            argument = a;
                        }
                    }
                    if (argument != null && !"default".equalsIgnoreCase(argument.literal)) {
                        given++;
                        v.value = argument.literal != null ? evaluate("SELECT CAST(" + argument.literal + " AS " + type + ")")
                                : argument.value == null ? null : evaluate("SELECT " + literal(argument.value, type));
                        if (argument.output) {
                            outputs.put(v, argument);
                        }
                    } else if (rs.getString(6) != null) {
                        v.value = evaluate("SELECT CAST(" + rs.getString(6) + " AS " + type + ")");
                    } else {
                        throw new SQLException("Procedure or function '" + name + "' expects parameter '" + v.name
                                + "', which was not supplied.", "42000", 201);
                    }
                    variables.put(v.name, v);
                }
            }
        }
        for (Argument a : arguments) {
            if (a.name != null && !variables.containsKey(a.name)) {
                throw new SQLException(a.name + " is not a parameter for procedure " + name + ".", "42000", 8145);
            }
        }
        if (given + countDefaults(arguments) < arguments.size()) {
            throw new SQLException("Procedure or function " + name + " has too many arguments specified.", "42000", 8144);
        }
        return outputs;
    }

    private static int countDefaults(List<Argument> arguments) {
        int n = 0;
        for (Argument a : arguments) {
            n += "default".equalsIgnoreCase(a.literal) ? 1 : 0;
        }
        return n;
    }

    /** Runs the body's statements; returns the status of a RETURN, else null. */
    private Integer run(TdsTokens t, String body) {
        Matcher block = BLOCK.matcher(body.trim());
        for (String statement : TdsSession.splitStatements(block.matches() ? block.group(1) : body)) {
            Matcher m;
            try {
                if ((m = DECLARE.matcher(statement)).matches()) {
                    Variable v = new Variable(m.group(1), m.group(2), 0, false);
                    v.value = m.group(3) == null ? null : evaluate("SELECT CAST(" + substitute(m.group(3)) + " AS " + v.type + ")");
                    variables.put(v.name, v);
                } else if ((m = SET.matcher(statement)).matches()) {
                    Variable v = variable(m.group(1));
                    v.value = evaluate("SELECT CAST(" + substitute(m.group(2)) + " AS " + v.type + ")");
                } else if (SELECT_ASSIGN.matcher(statement).lookingAt()) {
                    selectAssign(statement);
                } else if ((m = RETURN.matcher(statement)).matches()) {
                    Object status = m.group(1).trim().isEmpty() ? null : evaluate("SELECT CAST(" + substitute(m.group(1)) + " AS int)");
                    return status == null ? 0 : ((Number) status).intValue();
                } else {
                    for (String rest = substitute(statement); !rest.isEmpty(); ) {
                        rest = session.runStatement(t, rest).trim();
                    }
                }
            } catch (SQLException e) {
                TdsSession.writeError(t, e);
                t.done(TdsTokens.DONE_ERROR, 0, 0);
            }
        }
        return null;
    }

    private Variable variable(String name) throws SQLException {
        Variable v = variables.get(name);
        if (v == null) {
            throw new SQLException("Must declare the scalar variable \"" + name + "\".", "42000", 137);
        }
        return v;
    }

    /** SELECT @x = expr, @y = expr [FROM ...]: each variable gets its expression's value on the last row. */
    private void selectAssign(String statement) throws SQLException {
        String list = statement.substring(6);
        Matcher from = Pattern.compile("\\bfrom\\b", Pattern.CASE_INSENSITIVE).matcher(list);
        int end = from.find() ? from.start() : list.length();
        List<Variable> targets = new ArrayList<Variable>();
        StringBuilder query = new StringBuilder("SELECT ");
        for (String item : TdsProcedures.splitTopLevel(list.substring(0, end))) {
            Matcher m = Pattern.compile("\\s*(@\\w+)\\s*=(.*)", Pattern.DOTALL).matcher(item);
            if (!m.matches()) {
                throw new SQLException("A SELECT statement that assigns a value to a variable must not be combined with"
                        + " data-retrieval operations.", "42000", 141);
            }
            Variable v = variable(m.group(1));
            targets.add(v);
            query.append(targets.size() > 1 ? ", " : "").append("CAST(").append(m.group(2)).append(" AS ").append(v.type).append(')');
        }
        query.append(' ').append(list.substring(end));
        try (Statement st = session.h2.createStatement(); ResultSet rs = st.executeQuery(session.toH2(substitute(query.toString())))) {
            while (rs.next()) {
                for (int i = 0; i < targets.size(); i++) {
                    targets.get(i).value = rs.getObject(i + 1);
                }
            }
        }
    }

    /** The first value of the query's first row, run on H2. */
    private Object evaluate(String query) throws SQLException {
        try (Statement st = session.h2.createStatement(); ResultSet rs = st.executeQuery(session.toH2(query))) {
            return rs.next() ? rs.getObject(1) : null;
        }
    }

    /** The SQL text with each @variable (outside literals and quoted names) replaced by its value. */
    private String substitute(String sql) throws SQLException {
        StringBuilder out = new StringBuilder();
        int i = 0;
        int n = sql.length();
        while (i < n) {
            char c = sql.charAt(i);
            if (c == '\'' || c == '"' || c == '[') {
                char close = c == '[' ? ']' : c;
                int j = i + 1;
                while (j < n && (sql.charAt(j) != close || (j + 1 < n && sql.charAt(j + 1) == close && ++j > 0))) {
                    j++;
                }
                out.append(sql, i, Math.min(j + 1, n));
                i = j + 1;
            } else if (c == '@' && i + 1 < n && sql.charAt(i + 1) != '@') {
                int j = i + 1;
                while (j < n && (Character.isLetterOrDigit(sql.charAt(j)) || sql.charAt(j) == '_')) {
                    j++;
                }
                Variable v = variable(sql.substring(i, j));
                out.append(literal(v.value, v.type));
                i = j;
            } else if (c == '@') {
                int j = i + 2;
                while (j < n && (Character.isLetterOrDigit(sql.charAt(j)) || sql.charAt(j) == '_')) {
                    j++;
                }
                out.append(sql, i, j);
                i = j;
            } else {
                out.append(c);
                i++;
            }
        }
        return out.toString();
    }

    /** A value as a typed H2 literal: CAST(text AS type). */
    private static String literal(Object value, String type) {
        String text;
        if (value == null) {
            text = "NULL";
        } else if (value instanceof Boolean) {
            text = (Boolean) value ? "1" : "0";
        } else if (value instanceof BigDecimal) {
            text = ((BigDecimal) value).toPlainString();
        } else if (value instanceof Number) {
            text = value.toString();
        } else if (value instanceof byte[]) {
            StringBuilder hex = new StringBuilder("X'");
            for (byte b : (byte[]) value) {
                hex.append(String.format("%02x", b));
            }
            text = hex.append('\'').toString();
        } else if (value instanceof String || value instanceof UUID) {
            text = "'" + value.toString().replace("'", "''") + "'";
        } else { // a date or time: a typed literal, which H2 casts to the other date and time types
            String kind = value instanceof LocalDate || value instanceof java.sql.Date ? "DATE"
                    : value instanceof LocalTime || value instanceof java.sql.Time ? "TIME"
                    : value instanceof OffsetDateTime ? "TIMESTAMP WITH TIME ZONE" : "TIMESTAMP";
            text = kind + " '" + value.toString().replace('T', ' ') + "'";
        }
        return "CAST(" + text + " AS " + type + ")";
    }

    // ---- reply tokens --------------------------------------------------------------------------

    private static void returnStatus(TdsTokens t, int status) {
        t.u8(0x79).i32(status);
    }

    /** DONEPROC (0xFE). */
    private static void done(TdsTokens t, int status) {
        int mark = t.size();
        t.done(status, 0xE0, 0);
        t.retype(mark, 0xFE);
    }

    /**
     * RETURNVALUE (0xAC) of an output parameter: ordinal, name, status 1, user type, flags, TYPE_INFO and value, the
     * TYPE_INFO and value as the stand-in writes a result column of the value cast to the parameter's type.
     */
    private void returnValue(TdsTokens t, Variable v) throws SQLException {
        TdsTokens column = new TdsTokens();
        try (Statement st = session.h2.createStatement();
                ResultSet rs = st.executeQuery(session.toH2("SELECT " + literal(v.value, v.type)))) {
            TdsColumn[] columns = {TdsColumn.describe(rs.getMetaData(), 1, session.database.declaredTypes)};
            TdsColumn.writeMetadata(column, columns);
            int rowStart = column.size();
            rs.next();
            TdsColumn.writeRow(column, columns, rs);
            byte[] b = column.toByteArray();
            int typeStart = 1 + 2 + 4 + 2; // COLMETADATA, count, user type, flags
            int typeEnd = rowStart - TdsTokens.bVarCharSize(rs.getMetaData().getColumnLabel(1));
            t.u8(0xAC).u16(v.ordinal).bVarChar(v.name).u8(0x01).i32(0).u16(b[7] & 0xFF | (b[8] & 0xFF) << 8);
            t.bytes(java.util.Arrays.copyOfRange(b, typeStart, typeEnd));
            if ((b[rowStart] & 0xFF) == 0xD1) {
                t.bytes(java.util.Arrays.copyOfRange(b, rowStart + 1, b.length));
            } else { // NULL: PLP, USHORTLEN or BYTELEN
                int type = b[typeStart] & 0xFF;
                boolean ushort = type == 0xA5 || type == 0xA7 || type == 0xAD || type == 0xAF || type == 0xE7 || type == 0xEF;
                if (ushort && (b[typeStart + 1] & 0xFF) == 0xFF && (b[typeStart + 2] & 0xFF) == 0xFF) {
                    t.i64(-1L);
                } else if (ushort) {
                    t.u16(0xFFFF);
                } else {
                    t.u8(0);
                }
            }
        }
    }
}
