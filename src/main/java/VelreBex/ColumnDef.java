package VelreBex;

import java.util.Hashtable;

/** A column's definition as the engine sees it: its name and the options set on it (such as Delimiter). */
interface ColumnDef
{
    String getName();
    
    Hashtable<String, String> getProperties();
}
