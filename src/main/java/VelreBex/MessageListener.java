/*
 * Callback interface through which events are reported as text, such as messages, status, errors,
 * codes, name and value pairs, and entries being added or changed.
 */
package VelreBex;

public interface MessageListener
{
    void onMessage(final String message);
    
    void onStatus(final String status);
    
    void onEntryAdded(final String name, final String value, final String detail, final boolean flag);
    
    void onError(final String error);
    
    void onCode(final int code, final String text);
    
    void onValues(final String name, final String[] values);
    
    void onInfo(final String info);
    
    void onWarning(final String warning);
    
    void onDebug(final String text);
    
    void onPair(final String name, final String value);
    
    void onEntryChanged(final String name, final String value, final String detail, final boolean flag);
    
    void onPairChanged(final String name, final String value);

    /**
     * An overload of onMessage that also carries an integer count, and implementors must define
     * both forms.
     */
    void onMessage(int transactionCount, String message);
}
