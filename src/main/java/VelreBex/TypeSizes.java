package VelreBex;

/**
 * The sizes of the java.sql.Types types, when the server leaves them out.
 */
final class TypeSizes
{
    private TypeSizes()
    {
    }

    /**
     * The column size of a type of fixed size; 0 for the types that carry their own length.
     */
    static int defaultLength(int jdbcType)
    {
        switch (jdbcType) {
            case -7:
            case 16:
                return 1;
            case -6:
                return 3;
            case 5:
                return 5;
            case 4:
                return 10;
            case -5:
                return 19;
            case 6:
            case 7:
                return 7;
            case 8:
                return 15;
            case 2:
            case 3:
                return 38;
            case 91:
                return 10;
            case 92:
                return 16;
            case 93:
                return 23;
            default:
                return 0;
        }
    }

    /**
     * The digits after the decimal point (of a second, for times and timestamps).
     */
    static int defaultScale(int jdbcType)
    {
        switch (jdbcType) {
            case 92:
                return 7;
            case 93:
                return 3;
            default:
                return 0;
        }
    }

    /**
     * The length, precision and scale of a type from the texts of its size and scale; a missing or
     * empty text gives the type's default.
     */
    static int[] resolveSizes(int jdbcType, String size, String scale)
    {
        int length = StringUtil.parseInt(size, defaultLength(jdbcType));
        return new int[] { length, length, StringUtil.parseInt(scale, defaultScale(jdbcType)) };
    }
}
