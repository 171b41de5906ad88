// Stand-in for the Azure Synapse / SQL Server host, used for tests only.
// COPY INTO (Azure Synapse): reads the CSV blob its FROM names, by HTTP GET with the SAS of its CREDENTIAL
// (the blob stand-in, stubs/blobserver), and inserts the rows into H2.
package tdsserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** COPY INTO table (columns) FROM 'url' WITH (FILE_TYPE = 'CSV', CREDENTIAL = (...), FIELDQUOTE, FIELDTERMINATOR, ROWTERMINATOR, DATEFORMAT). */
final class TdsCopyInto {
    static final Pattern COPY_INTO = Pattern.compile(
            "copy\\s+into\\s+([^(]+?)\\s*\\((.*?)\\)\\s*from\\s+'((?:[^']|'')*)'\\s*with\\s*\\((.*)\\)\\s*$",
            Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    private static final Pattern OPTION = Pattern.compile("(\\w+)\\s*=\\s*'((?:[^']|'')*)'");
    private static final Pattern DATE = Pattern.compile("(\\d+)[-/.](\\d+)[-/.](\\d+)(.*)", Pattern.DOTALL);

    private TdsCopyInto() {
    }

    /** Loads the blob into the table, all rows or none, and answers DONE with their count. */
    static void run(TdsTokens t, Connection h2, Matcher m) throws SQLException {
        Map<String, String> options = new HashMap<String, String>();
        Matcher o = OPTION.matcher(m.group(4));
        while (o.find()) {
            options.put(o.group(1).toUpperCase(Locale.ROOT), o.group(2).replace("''", "'"));
        }
        if (!"CSV".equalsIgnoreCase(options.get("FILE_TYPE"))) {
            throw new SQLException("The stand-in's COPY INTO reads FILE_TYPE = 'CSV' only.", "42000", 102);
        }
        String csv = fetch(m.group(3).replace("''", "'"), options.get("SECRET"));
        char quote = options.containsKey("FIELDQUOTE") ? options.get("FIELDQUOTE").charAt(0) : '"';
        List<List<String>> rows = parse(csv, quote, terminator(options.get("FIELDTERMINATOR"), ","),
                terminator(options.get("ROWTERMINATOR"), "\n"));
        String order = options.containsKey("DATEFORMAT") ? options.get("DATEFORMAT").toLowerCase(Locale.ROOT) : "ymd";
        String[] names = m.group(2).split(",");
        int columns = names.length;
        // an identity column's values are checked but not imported (IDENTITY_INSERT = 'OFF', the default)
        boolean identityInsert = "ON".equalsIgnoreCase(options.get("IDENTITY_INSERT"));
        boolean[] date = new boolean[columns];
        boolean[] skip = new boolean[columns];
        List<String> imported = new ArrayList<String>();
        try (java.sql.Statement st = h2.createStatement();
             java.sql.ResultSet rs = st.executeQuery("select " + m.group(2) + " from " + m.group(1) + " where 1 = 0")) {
            for (int i = 0; i < columns; i++) {
                int type = rs.getMetaData().getColumnType(i + 1);
                date[i] = type == Types.DATE || type == Types.TIMESTAMP;
                skip[i] = rs.getMetaData().isAutoIncrement(i + 1) && !identityInsert;
                if (!skip[i]) {
                    imported.add(names[i]);
                }
            }
        }
        String sql = "insert into " + m.group(1) + " (" + String.join(",", imported) + ") values ("
                + String.join(", ", Collections.nCopies(imported.size(), "?")) + ")";
        boolean autoCommit = h2.getAutoCommit();
        h2.setAutoCommit(false);
        int count = 0;
        try (PreparedStatement insert = h2.prepareStatement(sql)) {
            for (List<String> row : rows) {
                if (row.size() != columns) {
                    throw new SQLException("Row " + (count + 1) + " has " + row.size() + " fields, " + columns + " columns are named.", "22018", 245);
                }
                for (int i = 0, p = 1; i < columns; i++) {
                    if (!skip[i]) {
                        insert.setString(p++, date[i] && row.get(i) != null ? toYmd(row.get(i), order) : row.get(i));
                    }
                }
                count += insert.executeUpdate();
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
        t.done(TdsTokens.DONE_COUNT, 0, count);
    }

    private static String fetch(String url, String sas) throws SQLException {
        try {
            HttpURLConnection http = (HttpURLConnection) new URL(url + (sas == null ? "" : "?" + sas)).openConnection();
            int status = http.getResponseCode();
            if (status != 200) {
                throw new SQLException("Cannot bulk load because the file \"" + url + "\" could not be opened (HTTP " + status + ").", "42000", 4861);
            }
            try (InputStream in = http.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
                return new String(out.toByteArray(), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            throw new SQLException("Cannot bulk load because the file \"" + url + "\" could not be opened: " + e, "42000", 4861);
        }
    }

    /** A terminator as COPY writes it: hex ('0x0A'), or the text itself. */
    private static String terminator(String value, String dflt) {
        if (value == null) {
            return dflt;
        }
        if (value.toLowerCase(Locale.ROOT).startsWith("0x")) {
            StringBuilder text = new StringBuilder();
            for (int i = 2; i + 1 < value.length(); i += 2) {
                text.append((char) Integer.parseInt(value.substring(i, i + 2), 16));
            }
            return text.toString();
        }
        return value;
    }

    /** CSV rows: a quoted field keeps its text (quotes doubled inside), an empty unquoted field is NULL. */
    private static List<List<String>> parse(String csv, char quote, String field, String row) {
        List<List<String>> rows = new ArrayList<List<String>>();
        List<String> current = new ArrayList<String>();
        int i = 0;
        while (i < csv.length()) {
            String value;
            if (csv.charAt(i) == quote) {
                StringBuilder text = new StringBuilder();
                i++;
                while (i < csv.length() && !(csv.charAt(i) == quote && (i + 1 >= csv.length() || csv.charAt(i + 1) != quote))) {
                    text.append(csv.charAt(i));
                    i += csv.charAt(i) == quote ? 2 : 1;
                }
                value = text.toString();
                i++;
            } else {
                int end = i;
                while (end < csv.length() && !csv.startsWith(field, end) && !csv.startsWith(row, end)) {
                    end++;
                }
                value = end == i ? null : csv.substring(i, end);
                i = end;
            }
            current.add(value);
            if (csv.startsWith(field, i)) {
                i += field.length();
                if (i >= csv.length()) {
                    current.add(null);
                }
            } else {
                i += row.length();
                rows.add(current);
                current = new ArrayList<String>();
            }
        }
        return rows;
    }

    /** A date written in DATEFORMAT's order ('dmy', ...) as year-month-day, the rest (a time) kept. */
    private static String toYmd(String value, String order) {
        Matcher d = DATE.matcher(value);
        if (order.equals("ymd") || !d.matches()) {
            return value;
        }
        String[] part = new String[3];
        for (int i = 0; i < 3; i++) {
            part["ymd".indexOf(order.charAt(i))] = d.group(i + 1);
        }
        return part[0] + "-" + part[1] + "-" + part[2] + d.group(4);
    }
}
