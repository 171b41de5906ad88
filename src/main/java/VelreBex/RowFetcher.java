/*
 * Contract for fetching a row by index and closing, each able to throw RemoteException.
 */
package VelreBex;

public interface RowFetcher
{
  IndexedSource fetchRow(int rowIndex)
    throws RemoteException;
  
  void close()
    throws RemoteException;
}
