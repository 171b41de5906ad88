package VelreBex;

public abstract interface RowFetcher
{
  public abstract IndexedSource fetchRow(int paramInt)
    throws RemoteException;
  
  public abstract void close()
    throws RemoteException;
}
