package VelreBex;

import java.util.List;

/**
 * Reads a flat name/value list: name, value, name, value... Names match without regard to case.
 */
final class NameValueUtil
{
    private NameValueUtil()
    {
    }

    public static String findValue(List<String> values, String name)
    {
        if (values != null) {
            for (int i = 0; i + 1 < values.size(); i += 2) {
                if (StringUtil.equalsIgnoreCase(values.get(i), name)) {
                    return values.get(i + 1);
                }
            }
        }
        return null;
    }

    public static String[] getNames(List<String> values)
    {
        if (values == null) {
            return new String[0];
        }
        String[] names = new String[values.size() / 2];
        for (int i = 0; i < names.length; i++) {
            names[i] = values.get(i * 2);
        }
        return names;
    }
}
