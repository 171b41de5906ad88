package VelreBex;

/** Receives what a connection reports: environment changes, messages, status and security. */
public interface ConnectionEventListener
{
    void onDatabase(String db);
    void onLanguage(String lang);
    void onRedirect(String host, String ip, String port, boolean encrypt);
    void onEnvironment(String environment);
    void onStatus(int status, String error);
    void onMessages(String msg, String[] par);
    void onWarning(String msg);
    void onInfo(String info);
    void onPrompt(String msg);
    void onParameter(String s, String val);
    void onSecurity(String auth, String cipherSpec, String cipherAlgorithm, boolean keyExchange);
    void onVersion(String v, String s);
}
