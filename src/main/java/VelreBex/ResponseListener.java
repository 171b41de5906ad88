/*
 * Callbacks for a response with status codes, for received data, and for an error code with its
 * messages.
 */
package VelreBex;

public interface ResponseListener {
    void onResponse(byte[] data, String host, String message, String rawData, int response, int status);

    void onData(byte[] data, String host, String message, String rawData, boolean leaseInfo);

    void onError(int errorCode, String message, String error);
}
