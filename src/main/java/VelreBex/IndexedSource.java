package VelreBex;

public interface IndexedSource {
   int size();

   String getText(int from, int to) throws RemoteException;
}
