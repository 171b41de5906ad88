package VelreBex;

/** The events of a file transfer. */
interface TransferEvents
{
    void onTransferStarted(int request);
    void onNamesReceived(String[] names, boolean[] results);
    void onConfirm(int fileIndex, boolean[] results);
    void onEntryReceived(String objectId, int metadataId, int result, String use, boolean[] results);
    void onDataReceived(byte[] data, String objectId, long received, int result);
}
