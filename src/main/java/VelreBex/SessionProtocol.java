package VelreBex;

/** The component SessionDelegate drives; a stand-in that keeps its settings (see ComponentOptions). */
public class SessionProtocol extends ComponentOptions
{
    public SessionProtocol(SessionEventSink events, Object owner) {
        super(events, owner);
    }

    public void setSecure(boolean v) { put("Secure", v); }
}
