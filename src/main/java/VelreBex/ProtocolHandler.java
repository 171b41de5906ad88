/*
 * Callback interface for protocol events: messages, errors and failures, correlation and scope
 * events, namespace, task start and finish, issuer data, channel messages and a completion signal.
 * The interface itself imposes no order on these calls.
 */
package VelreBex;

public interface ProtocolHandler {
    void onMessage(int peeks, String ptr);

    /**
     * An error arrives with numeric codes, its source line, a category and several text fields.
     */
    void onError(int error, String infoMsg, int sourceLine, String errorCategory, String eventId, String msgResId, String messageText, int code);

    void onCorrelation(String correlationId, String messageId);

    void onScopeEvent(String scope, String correlationId, String eventId);

    void onEventReceived(String csi, String eventId, String correlationId);

    void onFailure(String tt, String s, String errno, String message);

    void onNamespace(String namespace);

    void onComplete();

    void onTaskStarted(String spId, String taskId, int keychainIntegration, String userId);

    void onTaskFinished(String spId, String taskId, int rivestCipher2, String userId);

    void onIssuer(String issuerNameId, String ce, String password);

    void onChannelMessage(String expeditedChannel, String body, String sealingKey, String keyFactory);
}
