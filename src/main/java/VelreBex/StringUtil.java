package VelreBex;

/**
 * The string and text helpers. Callers also reach them as {@link StringUtil2}, {@link TextUtil} and
 * {@link ExceptionFormatter}.
 */
public class StringUtil
{
  /** What joins several messages into one. */
  public static final String SEPARATOR = ", ";

  public static final String LINE_SEPARATOR = System.getProperty("line.separator", "\n");

  /**
   * Parses an integer; an empty value gives the default.
   *
   * @throws OperationException when the value is not an integer.
   */
  public static int parseInt(String value, int defaultValue)
  {
    if (value == null || value.trim().length() == 0) return defaultValue;
    try
    {
      return Integer.parseInt(value.trim());
    }
    catch (NumberFormatException e)
    {
      throw new OperationException("NumberFormat", "'" + value + "' is not an integer.", e);
    }
  }

  /**
   * Puts the value in the place of {0} in the pattern.
   */
  public static String applyPattern(String pattern, String value)
  {
    return pattern == null ? value : pattern.replace("{0}", value == null ? "" : value);
  }

  public static String getSystemProperty(String name, String defaultValue)
  {
    try
    {
      return System.getProperty(name, defaultValue);
    }
    catch (SecurityException e)
    {
      return defaultValue;
    }
  }

  public static String describe(Throwable exception) { return ErrorCodeException.describe(exception); }

  /**
   * The message of an exception, or its class name where it has none.
   */
  public static String toMessage(Throwable exception)
  {
    String message = describe(exception);
    return message == null || message.length() == 0 ? exception.getClass().getName() : message;
  }

  public static boolean isEmpty(String value) { return value == null || value.length() == 0; }

  public static boolean textEquals(String a, String b) { return a == null ? b == null : a.equalsIgnoreCase(b); }

  /**
   * Splits on every occurrence of the separator, taken literally; empty pieces are kept.
   */
  public static String[] split(String value, String separator)
  {
    java.util.List<String> parts = new java.util.ArrayList<String>();
    int start = 0;
    for (int at = value.indexOf(separator); at >= 0; at = value.indexOf(separator, start))
    {
      parts.add(value.substring(start, at));
      start = at + separator.length();
    }
    parts.add(value.substring(start));
    return parts.toArray(new String[parts.size()]);
  }

  public static byte[] getBytes(String value, String charsetName)
  {
    return value.getBytes(java.nio.charset.Charset.forName(charsetName));
  }

  /**
   * The low {@code length} bytes of the value, least significant first.
   */
  public static byte[] toBytes(long value, int length)
  {
    byte[] bytes = new byte[length];
    for (int i = 0; i < length; i++) bytes[i] = (byte) (value >>> (8 * i));
    return bytes;
  }

  public static boolean isNullOrEmpty(String value) { return isEmpty(value); }

  /**
   * The text with the characters HTML gives a meaning (&amp; &lt; &gt; &quot; &#39;) written as entities.
   */
  public static String escapeHtml(String text)
  {
    if (text == null) return null;
    return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
  }

  public static boolean hasText(String value) { return value != null && value.trim().length() > 0; }

  /**
   * Equality of names and keywords, which the driver compares without regard to case; null equals only null.
   */
  public static boolean equalsIgnoreCase(String a, String b) { return textEquals(a, b); }

  /** The order of names without regard to case; null comes first. */
  public static int compare(String a, String b)
  {
    return a == null ? (b == null ? 0 : -1) : b == null ? 1 : a.compareToIgnoreCase(b);
  }

  public static boolean isEqual(String a, String b) { return textEquals(a, b); }

  /**
   * Whether the rest of {@code a} from {@code aFrom} equals the rest of {@code b} from {@code bFrom}, case aside.
   */
  public static boolean isEqualFrom(String a, int aFrom, String b, int bFrom)
  {
    return a != null && b != null && a.length() - aFrom == b.length() - bFrom
        && a.regionMatches(true, aFrom, b, bFrom, a.length() - aFrom);
  }

  public static boolean endsWith(String value, String suffix, boolean ignoreCase)
  {
    return value != null && suffix != null && value.length() >= suffix.length()
        && value.regionMatches(ignoreCase, value.length() - suffix.length(), suffix, 0, suffix.length());
  }

  public static String orDefault(String value, String defaultValue) { return isEmpty(value) ? defaultValue : value; }

  public static int toInt(String value, int defaultValue)
  {
    if (!hasText(value)) return defaultValue;
    try
    {
      return Integer.parseInt(value.trim());
    }
    catch (NumberFormatException e)
    {
      return defaultValue;
    }
  }

  /**
   * True for "true", "yes", "on" and "1"; an empty value gives the default.
   */
  public static boolean toBoolean(String value, boolean defaultValue)
  {
    if (!hasText(value)) return defaultValue;
    String v = value.trim();
    return v.equalsIgnoreCase("true") || v.equalsIgnoreCase("yes") || v.equalsIgnoreCase("on") || v.equals("1");
  }

  public static String[] splitChars(String value, char separator) { return split(value, String.valueOf(separator)); }

  public static String errorMessage(Throwable exception) { return toMessage(exception); }

  public static String getMessage(Throwable exception) { return toMessage(exception); }

  public static String formatException(Throwable exception) { return toMessage(exception); }

  public static String format(Throwable exception) { return toMessage(exception); }

  public static byte[] toBytes(String value) { return value.getBytes(java.nio.charset.StandardCharsets.UTF_8); }

  public static String formatBytes(byte[] bytes)
  {
    if (bytes == null) return "";
    StringBuilder sb = new StringBuilder(bytes.length * 2);
    for (byte b : bytes) sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
    return sb.toString().toUpperCase();
  }

  public static boolean isFile(String value)
  {
    try
    {
      return hasText(value) && new java.io.File(value).isFile();
    }
    catch (SecurityException e)
    {
      return false;
    }
  }

  /**
   * The text of the file the value names, or the value itself where it names no file.
   */
  public static String readText(String value, boolean required)
  {
    if (!isFile(value))
    {
      if (required) throw new OperationException("FileNotFound", "The file '" + value + "' does not exist.");
      return value;
    }
    try
    {
      return new String(java.nio.file.Files.readAllBytes(new java.io.File(value).toPath()), java.nio.charset.StandardCharsets.UTF_8);
    }
    catch (java.io.IOException e)
    {
      throw new OperationException("IO", "Cannot read '" + value + "': " + e.getMessage(), e);
    }
  }

  /**
   * A certificate setting: the text of the file it names, or the setting itself (PEM or base64 text, or *).
   */
  public static String resolveCertificate(String value) { return readText(value, false); }

  public static String loadCertificate(String value) { return resolveCertificate(value); }

  /**
   * The store type of a certificate setting: the number SocketClient and TlsEngine read it by.
   */
  public static int toCertType(String value)
  {
    String[] names = { "USER", "MACHINE", "PFXFILE", "PFXBLOB", "JKSFILE", "JKSBLOB", "PEMKEY_FILE", "PEMKEY_BLOB" };
    for (int i = 0; i < names.length; i++) if (names[i].equalsIgnoreCase(orDefault(value, "USER").trim())) return i;
    return 0;
  }

  public static String normalize(String name) { return name == null ? null : name.trim(); }

  // Whether the text is a number: digits with an optional sign, and with withFraction also a fraction and an exponent.
  public static boolean isNumeric(String value, boolean withFraction) { return value != null && value.matches(withFraction ? "[+-]?(\\d+\\.?\\d*|\\.\\d+)([eE][+-]?\\d+)?" : "[+-]?\\d+"); }

  public static double parseDouble(String value, double defaultValue) { try { return Double.parseDouble(value.trim()); } catch (RuntimeException e) { return defaultValue; } }

  public static String format(String text, Object... args) { return ErrorFactory.format(text, args); }

  public static boolean namesEqual(String a, String b) { return textEquals(a, b); }

  public static boolean sameText(String a, String b) { return textEquals(a, b); }

  // Whether a name is the one given, in any case.
  public static boolean matchesName(String name, String other) { return textEquals(name, other); }

  // The text with every occurrence of a part replaced.
  public static String replaceAll(String text, String part, String with) { return text.replace(part, with); }

  // The helpers of the COPY batch operation's files and blob uploads.

  public static boolean areEqual(String a, String b) { return a == null ? b == null : a.equals(b); }

  public static String concat(String a, String b) { return a + b; }

  // A new name for a temporary file, without its unique part: in the JVM's temporary directory.
  public static String newTempFileBase()
  {
    return new java.io.File(System.getProperty("java.io.tmpdir"), "synapse_copy_").getPath();
  }

  // A unique part for a name.
  public static String randomId() { return java.util.UUID.randomUUID().toString().replace("-", ""); }

  // The name of a local file as the path of its blob in a container URL (the name, URL-escaped).
  public static String toUrlPath(String path)
  {
    return urlEncode(new java.io.File(path).getName()).replace("+", "%20");
  }

  public static String urlEncode(String text)
  {
    try { return java.net.URLEncoder.encode(text, "UTF-8"); }
    catch (java.io.UnsupportedEncodingException e) { throw new IllegalStateException(e); }
  }

  // The bytes of a stream, to its end.
  public static byte[] readAll(java.io.InputStream in) throws java.io.IOException
  {
    java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
    byte[] buffer = new byte[8192];
    for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
    return out.toByteArray();
  }

  // Bytes in base64.
  public static String encodeBytes(byte[] bytes) { return java.util.Base64.getEncoder().encodeToString(bytes); }

  // The UTF-8 bytes of a text in base64.
  public static String encodeText(String text) { return encodeBytes(toBytes(text)); }

  public static boolean isBlank(String value) { return !hasText(value); }

  public static String[] split(String value, char separator) { return splitChars(value, separator); }

  public static boolean isNumeric(String value) { return isNumeric(value, true); }

  public static double toDouble(String value, double defaultValue) { return parseDouble(value, defaultValue); }

  public static String getClassName(Object value) { return value.getClass().getSimpleName(); }

  /** A number as plain text, without a fraction when it is whole ("3", "1.5"). */
  public static String fromDouble(double value)
  {
    return Double.isNaN(value) || Double.isInfinite(value) ? String.valueOf(value)
        : java.math.BigDecimal.valueOf(value).stripTrailingZeros().toPlainString();
  }

  public static String formatNumber(double value) { return fromDouble(value); }

  public static java.math.BigDecimal toBigDecimal(String value, java.math.BigDecimal defaultValue)
  {
    try { return new java.math.BigDecimal(value.trim()); }
    catch (RuntimeException e) { return defaultValue; }
  }

  public static String formatDecimal(java.math.BigDecimal value) { return value.toPlainString(); }

  /** Whether the text holds the part (ignoring case when asked); false for a null text. */
  public static boolean contains(String text, String part, boolean ignoreCase)
  {
    if (text == null || part == null) return false;
    return ignoreCase ? text.toLowerCase().contains(part.toLowerCase()) : text.contains(part);
  }

  public static boolean contains(String text, String part) { return contains(text, part, false); }

  /** The text with each occurrence of the part, in any case, replaced. */
  public static String replace(String text, String part, String with)
  {
    return java.util.regex.Pattern.compile(java.util.regex.Pattern.quote(part), java.util.regex.Pattern.CASE_INSENSITIVE)
        .matcher(text).replaceAll(java.util.regex.Matcher.quoteReplacement(with));
  }
}
