package VelreBex;

/**
 * Quotes names and string literals for T-SQL.
 */
final class SqlQuoting
{
    private SqlQuoting()
    {
    }

    /**
     * The name between the given quotes; a closing quote inside it is doubled.
     */
    static String quote(String name, String openQuote, String closeQuote)
    {
        if (name == null) {
            return null;
        }
        return openQuote + name.replace(closeQuote, closeQuote + closeQuote) + closeQuote;
    }

    /**
     * Appends the value as a literal between the first of the given characters; each of them inside it is doubled.
     */
    static void appendEscaped(StringBuilder sb, String value, Character[] escaped)
    {
        char quote = escaped[0].charValue();
        sb.append(quote);
        for (int i = 0; i < value.length(); i++) {
            char ch = value.charAt(i);
            for (Character e : escaped) {
                if (e.charValue() == ch) {
                    sb.append(ch);
                    break;
                }
            }
            sb.append(ch);
        }
        sb.append(quote);
    }
}
