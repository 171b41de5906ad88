/*
 * Stores TypeHandler objects in one flat array holding rows of 20 columns each. A fixed switch
 * maps each type code to a column, and get and set both address cell row*20+column.
 */
package VelreBex;

/**
 * Table to map TypeCode to index in the dispatch table.
 */
class TypeCodeTable
{

    private TypeHandler cells[];
    /**
     * This must stay at least 20, because columnOf returns columns up to 19.
     */
    private static int columnCount = 20;

    public TypeCodeTable(int rows)
    {
        // Neither get nor set checks bounds, so a row outside 0..rows-1 throws
        // ArrayIndexOutOfBoundsException.
        cells = new TypeHandler[rows * columnCount];
    }

    public TypeHandler get(int row, int typeCode)
    {
        return cells[row * columnCount + columnOf(typeCode)];
    }

    public void set(int row, int typeCode, TypeHandler handler)
    {
        cells[row * columnCount + columnOf(typeCode)] = handler;
    }

    private int columnOf(int typeCode)
    {
        // Each of columns 0 to 19 is given to exactly one listed code, but any unlisted code also
        // falls to column 0 and shares its cell with -2, so their handlers overwrite each other.
        // For example, row 1 with code 93 gives cell 1*20+6=26.
        switch (typeCode)
        {
            default:
                return 0;
            case -2:
                return 0;
            case -3:
                return 1;
            case -4:
                return 2;
            case 2004:
                return 3;
            case 16:
                return 4;
            case 2:
                return 17;
            case 3:
                return 7;
            case 4:
                return 11;
            case 5:
                return 10;
            case 6:
                return 13;
            case 12:
                return 14;
            case -99: 
                return 19;
            case -5:
                return 12;
            case 66647: 
                return 18;
            case -6:
                return 9;
            case 92:
                return 15;
            case 93:
                return 6;
            case 2000:
                return 16;
            case 8:
                return 8;
            case 91:
                return 5;
        }
    }
}
