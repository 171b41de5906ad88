package VelreBex;

/** Walks the several values one column of the current row stands for (a multi-valued column read as several rows). */
interface ValueIterator
{
    void reset(boolean reparse) throws Exception;
    
    boolean next() throws Exception;
    
    String getValue(String name) throws Exception;
    
    boolean isFor(ColumnDef column);
}
