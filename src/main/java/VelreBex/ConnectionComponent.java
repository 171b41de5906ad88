package VelreBex;

/** The component DelegatingConnectionListener drives; it keeps its settings (see ComponentOptions). */
public class ConnectionComponent extends ComponentOptions
{
    public ConnectionComponent(ConnectionComponentEvents events, Object owner) {
        super(events, owner);
    }

    public void setName(String v) { put("Name", v); }
    public void setFlags(int v) { put("Flags", v); }
    public void setTarget(String v) { put("Target", v); }
}
