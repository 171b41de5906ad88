package VelreBex;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;

/**
 * An AMQP 1.0 value (spec part 1): a format code with its value, or a list or map of fields,
 * optionally described by a descriptor (performatives, sections, outcomes). {@link #encode()}
 * writes it as AMQP does; the subclasses name its fields. The several names of one setter or
 * factory are the names its callers use.
 */
public class FieldBase implements OptionsBase
{
  private int format = 0x40;
  private FieldBase descriptor;
  private Object value;
  private boolean composite;
  private boolean valid = true;
  /** List items, or map keys and values in turn. */
  private final ArrayList<FieldBase> fields = new ArrayList<>();

  private static FieldBase of(int format, Object value) { FieldBase f = new FieldBase(); f.format = format; f.value = value; return f; }

  // uint (handles, ids, windows, counts)
  static FieldBase uint(long v) { return of(0x70, v & 0xFFFFFFFFL); }
  static FieldBase fromLong(long v) { return uint(v); }
  static FieldBase longValue(long v) { return uint(v); }
  static FieldBase wrapLong(long v) { return uint(v); }
  static FieldBase encodeLong(long v) { return uint(v); }
  // ulong (descriptors, max-message-size)
  static FieldBase ulongField(long v) { return of(0x80, v); }
  static FieldBase fromUnsignedLong(long v) { return ulongField(v); }
  static FieldBase typeValue(long v) { return ulongField(v); }
  static FieldBase wrapCode(long v) { return ulongField(v); }
  static FieldBase encodeTag(long v) { return ulongField(v); }
  static FieldBase makeIdentifier(long v) { return ulongField(v); }
  static FieldBase sizeOf(long v) { return ulongField(v); }
  static FieldBase booleanField(boolean v) { return of(0x56, v); }
  static FieldBase fromBoolean(boolean v) { return booleanField(v); }
  static FieldBase booleanValue(boolean v) { return booleanField(v); }
  static FieldBase wrapBoolean(boolean v) { return booleanField(v); }
  /** A ubyte (the settle modes its callers set) when it fits, else an int. */
  static FieldBase fromInt(int v) { return v >= 0 && v < 256 ? of(0x50, (long) v) : of(0x71, (long) v); }
  static FieldBase fromString(String v) { return v == null ? null : of(0xA1, v); }
  static FieldBase encodeString(String v) { return fromString(v); }
  static FieldBase encodeValue(String v) { return fromString(v); }
  static FieldBase symbol(String v) { return v == null ? null : of(0xA3, v); }
  static FieldBase fromBytes(byte[] v) { return v == null ? null : of(0xA0, v); }

  public void setDescriptor(FieldBase d) { this.descriptor = d; }
  public void setType(FieldBase d) { setDescriptor(d); }
  public void setTag(FieldBase d) { setDescriptor(d); }
  public void setIdentifier(FieldBase d) { setDescriptor(d); }
  public void setSize(FieldBase d) { setDescriptor(d); }
  public long getDescriptorCode() { return descriptor == null || !(descriptor.value instanceof Long) ? -1 : (Long) descriptor.value; }

  public void setFormatCode(int code) { this.format = code; }
  public void setFlags(int code) { setFormatCode(code); }
  public void setTypeFlags(int code) { setFormatCode(code); }
  public void setFormat(int code) { setFormatCode(code); }
  public void setTagClass(int code) { setFormatCode(code); }
  public void setTypeCode(int code) { setFormatCode(code); }
  public void setOptions(int code) { setFormatCode(code); }
  public void setCapacity(int code) { setFormatCode(code); }
  public int getTag() { return format; }
  /** A composite (described list) is written as list0 while it has no fields. */
  public void setComposite(boolean composite) { this.composite = composite; }

  public FieldBase getField(int index) { return index < fields.size() ? fields.get(index) : null; }
  public FieldBase getElement(int index) { return getField(index); }
  public FieldBase getChild(int index) { return getField(index); }
  public FieldBase getData(int index) { return getField(index); }
  public boolean hasField(int index) { return getField(index) != null; }
  public boolean isSet(int index) { return hasField(index); }
  public void setField(FieldBase field, int index) {
    while (fields.size() <= index) fields.add(null);
    fields.set(index, field);
  }
  public void setElement(FieldBase field, int index) { setField(field, index); }
  public void setChild(FieldBase field, int index) { setField(field, index); }
  public void setValue(FieldBase field, int index) { setField(field, index); }
  public void setData(FieldBase field, int index) { setField(field, index); }

  static long toLong(FieldBase f, long def) { return f != null && f.value instanceof Number ? ((Number) f.value).longValue() : def; }
  static long asLong(FieldBase f, long def) { return toLong(f, def); }
  static long asUnsignedLong(FieldBase f, long def) { return toLong(f, def); }
  static int toInt(FieldBase f, int def) { return (int) toLong(f, def); }
  static int toInt(FieldBase f) { return toInt(f, 0); }
  static int asInt(FieldBase f) { return toInt(f, 0); }
  static boolean toBoolean(FieldBase f, boolean def) { return f != null && f.value instanceof Boolean ? (Boolean) f.value : def; }
  static boolean asBoolean(FieldBase f, boolean def) { return toBoolean(f, def); }
  static String asString(FieldBase f, String def) { return f != null && f.value instanceof String ? (String) f.value : def; }
  static String textOf(FieldBase f, String def) { return asString(f, def); }
  public boolean getBoolean() { return toBoolean(this, false); }
  public String getStringValue() { return asString(this, null); }
  /** The value as text: a string as it is, anything else as JSON. */
  public String toText(boolean formatted) { return value instanceof String ? (String) value : toJson(formatted); }

  /** Takes over the format, descriptor, value and fields of the given (received) field. */
  public void readFrom(FieldBase f) {
    if (f == null) return;
    format = f.format; descriptor = f.descriptor; value = f.value; composite = f.composite;
    fields.clear(); fields.addAll(f.fields);
  }

  public void reset() { fields.clear(); value = null; valid = true; }

  public byte[] encode() {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    write(out);
    return out.toByteArray();
  }

  private void write(ByteArrayOutputStream out) {
    if (descriptor != null) { out.write(0); descriptor.write(out); }
    int f = format;
    if (f == 0x45 || f == 0xC0 || f == 0xD0 || f == 0xC1 || f == 0xD1) {
      if (fields.isEmpty() && f != 0xC1 && f != 0xD1 && (composite || f == 0x45)) { out.write(0x45); return; }
      ByteArrayOutputStream body = new ByteArrayOutputStream();
      for (FieldBase item : fields) {
        byte[] data = item == null ? new byte[] {0x40} : item.encode();
        body.write(data, 0, data.length);
      }
      boolean map = f == 0xC1 || f == 0xD1;
      if (body.size() < 255 && fields.size() < 256) { out.write(map ? 0xC1 : 0xC0); out.write(body.size() + 1); out.write(fields.size()); }
      else { out.write(map ? 0xD1 : 0xD0); putInt(out, body.size() + 4); putInt(out, fields.size()); }
      out.write(body.toByteArray(), 0, body.size());
      return;
    }
    if (value == null) { out.write(0x40); return; }
    if (value instanceof Boolean) { out.write((Boolean) value ? 0x41 : 0x42); return; }
    if (value instanceof Double) { out.write(0x82); long bits = Double.doubleToLongBits((Double) value); putInt(out, (int) (bits >>> 32)); putInt(out, (int) bits); return; }
    if (value instanceof Long) {
      long v = (Long) value;
      switch (f) {
        case 0x70: if (v == 0) out.write(0x43); else if (v < 256) { out.write(0x52); out.write((int) v); } else { out.write(0x70); putInt(out, (int) v); } return;
        case 0x80: if (v == 0) out.write(0x44); else if (v >= 0 && v < 256) { out.write(0x53); out.write((int) v); } else { out.write(0x80); putInt(out, (int) (v >>> 32)); putInt(out, (int) v); } return;
        case 0x50: out.write(0x50); out.write((int) v); return;
        case 0x71: out.write(0x71); putInt(out, (int) v); return;
        default: if (v >= -128 && v < 128) { out.write(0x55); out.write((int) v); } else { out.write(0x81); putInt(out, (int) (v >>> 32)); putInt(out, (int) v); } return;
      }
    }
    byte[] data = value instanceof String ? ((String) value).getBytes(StandardCharsets.UTF_8) : (byte[]) value;
    int small = f == 0xA3 || f == 0xB3 ? 0xA3 : f == 0xA0 || f == 0xB0 ? 0xA0 : 0xA1;
    if (data.length < 256) { out.write(small); out.write(data.length); } else { out.write(small + 0x10); putInt(out, data.length); }
    out.write(data, 0, data.length);
  }

  private static void putInt(ByteArrayOutputStream out, int v) {
    out.write(v >>> 24); out.write(v >>> 16); out.write(v >>> 8); out.write(v);
  }

  /** Makes this field the AMQP map (symbol keys), list or value of the JSON text; isValid() tells whether it parsed. */
  public void parseJson(String json) {
    reset();
    try {
      int[] pos = {0};
      FieldBase parsed = parse(json, pos);
      skipSpace(json, pos);
      if (pos[0] != json.length()) throw new IllegalArgumentException();
      readFrom(parsed);
    } catch (RuntimeException e) {
      valid = false;
    }
  }

  public boolean isValid() { return valid; }

  private static void skipSpace(String s, int[] pos) { while (pos[0] < s.length() && Character.isWhitespace(s.charAt(pos[0]))) pos[0]++; }

  private static FieldBase parse(String s, int[] pos) {
    skipSpace(s, pos);
    char c = s.charAt(pos[0]);
    if (c == '{' || c == '[') {
      FieldBase f = of(c == '{' ? 0xC1 : 0xC0, null);
      pos[0]++; skipSpace(s, pos);
      char end = c == '{' ? '}' : ']';
      if (s.charAt(pos[0]) == end) { pos[0]++; return f; }
      while (true) {
        if (c == '{') {
          FieldBase key = parse(s, pos);
          if (!(key.value instanceof String)) throw new IllegalArgumentException();
          f.fields.add(symbol((String) key.value));
          skipSpace(s, pos);
          if (s.charAt(pos[0]++) != ':') throw new IllegalArgumentException();
        }
        f.fields.add(parse(s, pos));
        skipSpace(s, pos);
        char next = s.charAt(pos[0]++);
        if (next == end) return f;
        if (next != ',') throw new IllegalArgumentException();
      }
    }
    if (c == '"') {
      StringBuilder sb = new StringBuilder();
      for (pos[0]++; (c = s.charAt(pos[0]++)) != '"'; ) {
        if (c != '\\') { sb.append(c); continue; }
        c = s.charAt(pos[0]++);
        if (c == 'u') { sb.append((char) Integer.parseInt(s.substring(pos[0], pos[0] + 4), 16)); pos[0] += 4; }
        else sb.append(c == 'n' ? '\n' : c == 't' ? '\t' : c == 'r' ? '\r' : c == 'b' ? '\b' : c == 'f' ? '\f' : c);
      }
      return fromString(sb.toString());
    }
    for (String word : new String[] {"true", "false", "null"}) {
      if (s.startsWith(word, pos[0])) { pos[0] += word.length(); return word.equals("null") ? new FieldBase() : booleanField(word.equals("true")); }
    }
    int start = pos[0];
    while (pos[0] < s.length() && "+-0123456789.eE".indexOf(s.charAt(pos[0])) >= 0) pos[0]++;
    String num = s.substring(start, pos[0]);
    if (num.matches("-?\\d+")) return of(0x81, Long.parseLong(num));
    return of(0x82, Double.parseDouble(num));
  }

  /** The field as JSON text; maps become objects, lists arrays, binary base64 text. */
  public String toJson(boolean formatted) {
    StringBuilder sb = new StringBuilder();
    json(sb, formatted, "");
    return sb.toString();
  }

  private void json(StringBuilder sb, boolean formatted, String indent) {
    boolean map = format == 0xC1 || format == 0xD1;
    if (map || format == 0x45 || format == 0xC0 || format == 0xD0) {
      String inner = indent + "  ";
      sb.append(map ? '{' : '[');
      for (int i = 0; i < fields.size(); i += map ? 2 : 1) {
        if (i > 0) sb.append(',');
        if (formatted) sb.append('\n').append(inner);
        if (map) { jsonItem(fields.get(i), sb, formatted, inner); sb.append(formatted ? ": " : ":"); }
        jsonItem(fields.get(map ? i + 1 : i), sb, formatted, inner);
      }
      if (formatted && !fields.isEmpty()) sb.append('\n').append(indent);
      sb.append(map ? '}' : ']');
    } else if (value instanceof String || value instanceof byte[]) {
      String text = value instanceof String ? (String) value : Base64.getEncoder().encodeToString((byte[]) value);
      sb.append('"');
      for (char c : text.toCharArray()) {
        if (c == '"' || c == '\\') sb.append('\\').append(c);
        else if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
        else sb.append(c);
      }
      sb.append('"');
    } else {
      sb.append(value);
    }
  }

  private static void jsonItem(FieldBase f, StringBuilder sb, boolean formatted, String indent) {
    if (f == null) sb.append("null"); else f.json(sb, formatted, indent);
  }
}
