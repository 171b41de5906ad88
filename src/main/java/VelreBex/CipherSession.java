package VelreBex;

/** The component ConfigurableCipher drives; it keeps its settings (see ComponentOptions). */
public class CipherSession extends ComponentOptions
{
    public CipherSession(CipherEventSink events, Object owner) {
        super(events, owner);
    }

    public void setKey(String v) { put("Key", v); }
    public void setIV(String v) { put("IV", v); }
    public void setSalt(String v) { put("Salt", v); }
    public void setPassword(String v) { put("Password", v); }
}
