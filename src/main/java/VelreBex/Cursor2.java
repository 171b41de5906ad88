package VelreBex;

public abstract interface Cursor2
{
  public abstract IndexedSource fetchRow(int paramInt)
    throws RemoteException;
  
  public abstract void close()
    throws RemoteException;
}
