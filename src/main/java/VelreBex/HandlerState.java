package VelreBex;

/**
 * How far a login phase has come. Login phases also name it {@link LoginState}.
 */
class HandlerState
{
    static final HandlerState INITIAL = new HandlerState("INITIAL");
    static final HandlerState SENT_INITIAL_PRELOGIN_PACKET = new HandlerState("SENT_INITIAL_PRELOGIN_PACKET");
    static final HandlerState SENT_TLS_SSL_NEGOTIATION_PACKET = new HandlerState("SENT_TLS_SSL_NEGOTIATION_PACKET");
    static final HandlerState SENT_LOGIN7_RECORD_WITH_COMPLETE_AUTHENTICATION_TOKEN = new HandlerState("SENT_LOGIN7_RECORD_WITH_COMPLETE_AUTHENTICATION_TOKEN");
    static final HandlerState SENT_LOGIN7_RECORD_WITH_SPNEGO_PACKET = new HandlerState("SENT_LOGIN7_RECORD_WITH_SPNEGO_PACKET");
    static final HandlerState SENT_LOGIN7_RECORD_WITH_FEDERATED_AUTHENTICATION_INFORMATION_REQUEST = new HandlerState("SENT_LOGIN7_RECORD_WITH_FEDERATED_AUTHENTICATION_INFORMATION_REQUEST");
    static final HandlerState LOGGED_IN = new HandlerState("LOGGED_IN");

    private final String name;

    HandlerState(String name)
    {
        this.name = name;
    }

    @Override
    public String toString()
    {
        return name;
    }
}
