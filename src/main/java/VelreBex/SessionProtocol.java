package VelreBex;

/** The component SessionDelegate drives; it keeps its settings (see ComponentOptions). */
public class SessionProtocol extends ComponentOptions
{
    public SessionProtocol(SessionEventSink events, Object owner) {
        super(events, owner);
    }

    public void setSecure(boolean v) { put("Secure", v); }
}
