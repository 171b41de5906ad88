// Stand-in for the Azure Synapse / SQL Server host, used for tests only.
// The T-SQL functions H2 lacks or answers otherwise: DATEPART, DATENAME, DATEDIFF and DATEADD (a datepart
// keyword first; a time-only string is a time of 1900-01-01; boundaries crossed for DATEDIFF, weeks starting
// on Sunday as with SET DATEFIRST 7), DATALENGTH (bytes: 2 a character for a column declared nchar/nvarchar/
// ntext) and LEN (without trailing spaces). toH2 rewrites the calls to H2 user functions of schema sys.
package tdsserver;

import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.TextStyle;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** SQL Server's date and length functions as H2 user functions. */
public final class TdsFunctions {
    private static final Pattern DATE_CALL = Pattern.compile("(?i)\\b(DATEPART|DATENAME|DATEDIFF|DATEADD)\\s*\\(\\s*(\\w+)\\s*,");
    private static final Pattern DATALENGTH = Pattern.compile("(?i)\\bDATALENGTH\\s*\\(\\s*(?:(?:[\\w\\[\\]\"]+\\s*\\.\\s*)*"
            + "(\\w+|\\[[^\\]]+]|\"[^\"]+\")\\s*\\))?");

    private TdsFunctions() {
    }

    /** Creates the functions; run with the catalog. */
    static void install(Statement st) throws SQLException {
        for (String f : new String[] {"datePart", "dateName", "dateDiff", "dateAdd", "dataLength", "len"}) {
            st.execute("CREATE ALIAS sys.TDS_" + f.toUpperCase(Locale.ROOT) + " FOR 'tdsserver.TdsFunctions." + f + "'");
        }
    }

    /** A part of a statement outside string literals, its calls turned to the functions above. */
    static String toH2(String sql, Map<String, String> declaredTypes) {
        sql = DATE_CALL.matcher(sql).replaceAll("TDS_$1('$2',").replaceAll("(?i)\\bLEN\\s*\\(", "TDS_LEN(");
        Matcher m = DATALENGTH.matcher(sql);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            String column = m.group(1) == null ? null : m.group(1).replaceAll("^[\\[\"]|[\\]\"]$", "").toLowerCase(Locale.ROOT);
            int bytes = 1;
            for (Map.Entry<String, String> e : declaredTypes.entrySet()) {
                if (column != null && e.getKey().endsWith("." + column) && e.getValue().startsWith("n")) {
                    bytes = 2;
                }
            }
            String rest = m.group().substring(m.group().indexOf('(') + 1);
            m.appendReplacement(sb, Matcher.quoteReplacement("TDS_DATALENGTH(" + bytes + ", " + rest));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    private static String part(String part) {
        switch (part.toLowerCase(Locale.ROOT)) {
            case "year": case "yy": case "yyyy": return "year";
            case "quarter": case "qq": case "q": return "quarter";
            case "month": case "mm": case "m": return "month";
            case "dayofyear": case "dy": case "y": return "dayofyear";
            case "day": case "dd": case "d": return "day";
            case "week": case "wk": case "ww": return "week";
            case "weekday": case "dw": case "w": return "weekday";
            case "hour": case "hh": return "hour";
            case "minute": case "mi": case "n": return "minute";
            case "second": case "ss": case "s": return "second";
            case "millisecond": case "ms": return "millisecond";
            case "microsecond": case "mcs": return "microsecond";
            case "nanosecond": case "ns": return "nanosecond";
            default: throw new IllegalArgumentException("'" + part + "' is not a recognized datepart option.");
        }
    }

    /** A date, a time (of 1900-01-01) or both, as H2 passes a value or T-SQL writes a string. */
    private static LocalDateTime parse(String value) {
        String s = value.trim().replace('T', ' ');
        if (s.matches("\\d{1,2}:\\d{2}(:\\d{2}(\\.\\d+)?)?")) {
            s = "1900-01-01 " + (s.length() < 5 ? "0" + s : s);
        }
        return s.length() <= 10 ? LocalDate.parse(s).atStartOfDay() : LocalDateTime.parse(s.replace(' ', 'T'));
    }

    public static Integer datePart(String part, String date) {
        if (date == null) {
            return null;
        }
        LocalDateTime d = parse(date);
        switch (part(part)) {
            case "year": return d.getYear();
            case "quarter": return (d.getMonthValue() - 1) / 3 + 1;
            case "month": return d.getMonthValue();
            case "dayofyear": return d.getDayOfYear();
            case "day": return d.getDayOfMonth();
            case "week": // week 1 holds January 1st
                return (d.getDayOfYear() - 1 + d.withDayOfYear(1).getDayOfWeek().getValue() % 7) / 7 + 1;
            case "weekday": return d.getDayOfWeek().getValue() % 7 + 1; // Sunday is 1
            case "hour": return d.getHour();
            case "minute": return d.getMinute();
            case "second": return d.getSecond();
            case "millisecond": return d.getNano() / 1000000;
            case "microsecond": return d.getNano() / 1000;
            default: return d.getNano();
        }
    }

    public static String dateName(String part, String date) {
        if (date == null) {
            return null;
        }
        LocalDateTime d = parse(date);
        switch (part(part)) {
            case "month": return d.getMonth().getDisplayName(TextStyle.FULL, Locale.ENGLISH);
            case "weekday": return d.getDayOfWeek().getDisplayName(TextStyle.FULL, Locale.ENGLISH);
            default: return String.valueOf(datePart(part, date));
        }
    }

    /** The number of datepart boundaries crossed from start to end. */
    public static Integer dateDiff(String part, String start, String end) {
        if (start == null || end == null) {
            return null;
        }
        LocalDateTime a = parse(start);
        LocalDateTime b = parse(end);
        long nanos = 1000000000L;
        long na = a.toEpochSecond(ZoneOffset.UTC) * nanos + a.getNano();
        long nb = b.toEpochSecond(ZoneOffset.UTC) * nanos + b.getNano();
        long diff;
        switch (part(part)) {
            case "year": diff = b.getYear() - a.getYear(); break;
            case "quarter": diff = (b.getYear() * 4L + (b.getMonthValue() - 1) / 3) - (a.getYear() * 4L + (a.getMonthValue() - 1) / 3); break;
            case "month": diff = (b.getYear() * 12L + b.getMonthValue()) - (a.getYear() * 12L + a.getMonthValue()); break;
            case "week": // 1970-01-04 was a Sunday
                diff = Math.floorDiv(b.toLocalDate().toEpochDay() + 4, 7) - Math.floorDiv(a.toLocalDate().toEpochDay() + 4, 7); break;
            case "dayofyear": case "day": case "weekday": diff = b.toLocalDate().toEpochDay() - a.toLocalDate().toEpochDay(); break;
            case "hour": diff = Math.floorDiv(nb, 3600 * nanos) - Math.floorDiv(na, 3600 * nanos); break;
            case "minute": diff = Math.floorDiv(nb, 60 * nanos) - Math.floorDiv(na, 60 * nanos); break;
            case "second": diff = Math.floorDiv(nb, nanos) - Math.floorDiv(na, nanos); break;
            case "millisecond": diff = Math.floorDiv(nb, 1000000) - Math.floorDiv(na, 1000000); break;
            case "microsecond": diff = Math.floorDiv(nb, 1000) - Math.floorDiv(na, 1000); break;
            default: diff = nb - na;
        }
        return Math.toIntExact(diff);
    }

    public static Timestamp dateAdd(String part, long number, String date) {
        if (date == null) {
            return null;
        }
        LocalDateTime d = parse(date);
        switch (part(part)) {
            case "year": d = d.plusYears(number); break;
            case "quarter": d = d.plusMonths(3 * number); break;
            case "month": d = d.plusMonths(number); break;
            case "week": d = d.plusWeeks(number); break;
            case "dayofyear": case "day": case "weekday": d = d.plusDays(number); break;
            case "hour": d = d.plusHours(number); break;
            case "minute": d = d.plusMinutes(number); break;
            case "second": d = d.plusSeconds(number); break;
            case "millisecond": d = d.plusNanos(number * 1000000); break;
            case "microsecond": d = d.plusNanos(number * 1000); break;
            default: d = d.plusNanos(number);
        }
        return Timestamp.valueOf(d);
    }

    public static Integer dataLength(int bytesPerCharacter, String value) {
        return value == null ? null : value.length() * bytesPerCharacter;
    }

    public static Integer len(String value) {
        return value == null ? null : value.replaceAll(" +$", "").length();
    }
}
