/*
 * Adds to DataListener a callback for per-column null flags and one for a record of catalog,
 * schema, name, size and parameter fields.
 */
package VelreBex;

public interface ResultSetListener extends DataListener {
    void onNullFlags (int columnCount,  int size, boolean[] nullFlags);
	
    void onRecord(
        String catalog, 
        String schema, 
        String collectionName, 
        int id,
        String name,
        String sqlName,
        long size,
        String comment,
        String params,
        String paramSetName,  
        boolean direction, 
        String type); 
    
}
