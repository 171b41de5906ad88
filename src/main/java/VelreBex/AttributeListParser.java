package VelreBex;

import java.util.Vector;

class AttributeListParser {

  private int state = STATE_EXPECT_NAME;
  private int position = 0;
  private int length = 0;
  private char[] chars = null;
  private String name = "";
  private String value = "";

  private static final int STATE_EXPECT_NAME = 0;
  private static final int STATE_READ_NAME = 1;
  private static final int STATE_READ_VALUE = 2;

  public static void replaceEntries(Vector entries, String attrs, int linkRel) {
    // remove existing entries of this type
    for (int i = entries.size() - 1; i >= 0; i--) {
      LinkEntry en = (LinkEntry) entries.get(i);
      if (en.getLinkRel() == linkRel) {
        entries.removeElementAt(i);
      }
    }

    // new entries
    AttributeListParser parser = new AttributeListParser(attrs);
    while (parser.nextEntry()) {
      entries.add(new LinkEntry(parser.getValue(), parser.getName(), "", linkRel));
    }
  }

  public static String joinValues(Vector entries, int linkRel) {
    StringBuffer buffer = new StringBuffer();
    for (int i = 0; i < entries.size(); i++) {
      LinkEntry en = (LinkEntry) entries.elementAt(i);
      if (en.getLinkRel() == linkRel) {
        if (buffer.length() != 0) {
          buffer.append(", ");
        }
        buffer.append(en.getText());
      }
    }
    return buffer.toString();
  }

  AttributeListParser(String attrs) {
    chars = attrs.toCharArray();
    length = chars.length;
  }

  public boolean nextEntry() {
    if (position == length)
      return false;

    name = "";
    value = "";

    int nameStart = position;
    int valueEnd = position;
    int escapeState = 0;

    while (position < length) {
      char ch = chars[position++];

      // whitespace is skipped everywhere
      if (Character.isWhitespace(ch)) {
        continue;
      }

      switch (state) {
        case STATE_EXPECT_NAME: // beginning of the list or after comma (,) or
                                // semicolon (;)
          // trim list (empty entry), ex: ", ;"
          if (ch == ',' || ch == ';')
            continue;

          // else expect name ...
          nameStart = position - 1;
          state = STATE_READ_NAME;
          // fall through

        case STATE_READ_NAME: // name of the pair (up to semicolon or comma)
          // text before an unquoted less than (<) is the value
          if (ch == '<' && valueEnd > nameStart && escapeState == 0) {
            // trim quotes
            if (chars[nameStart] == '"')
              ++nameStart;
            if (chars[valueEnd - 1] == '"')
              --valueEnd;

            // found
            value = new String(chars, nameStart, valueEnd - nameStart);

            nameStart = position - 1;
            state = STATE_READ_VALUE;
            break;
          }

          // entry ends with comma or semicolon (trim)
          else if (!Character.isWhitespace(ch)) {
            // toggle quote state
            if (ch == '"') {
              escapeState = (escapeState == 0) ? 1 : 0;
            }

            if ((escapeState == 0 && ch == ',') || ch == ';') {
              // trim angle brackets
              if (chars[nameStart] == '<')
                ++nameStart;
              if (chars[valueEnd - 1] == '>')
                --valueEnd;

              // found
              name = new String(chars, nameStart, valueEnd - nameStart);

              state = STATE_EXPECT_NAME;
              return true;
            } else if (ch == '\\' && escapeState != 0 && position < length) {
              ++position;
            }
          }
          break;

        case STATE_READ_VALUE: // after the value, up to the next comma or semicolon
          // entry ends with comma or semicolon
          if (!Character.isWhitespace(ch) && (ch == ',' || ch == ';')) {
            // trim angle brackets
            if (chars[nameStart] == '<')
              ++nameStart;
            if (chars[valueEnd - 1] == '>')
              --valueEnd;

            // found
            name = new String(chars, nameStart, valueEnd - nameStart);

            state = STATE_EXPECT_NAME;
            return true;
          }
          break;

      }
      valueEnd = position;
    }

    if (nameStart != valueEnd) {
      // trim angle brackets
      if (chars[nameStart] == '<')
        ++nameStart;
      if (chars[valueEnd - 1] == '>')
        --valueEnd;

      // found
      name = new String(chars, nameStart, valueEnd - nameStart);

    }

    // true if at least one character was read
    return (nameStart != valueEnd);
  }

  public String getName() {
    // pre-condition: nextEntry() is true
    return name;
  }

  public String getValue() {
    // pre-condition: nextEntry() is true
    return value;
  }

}
