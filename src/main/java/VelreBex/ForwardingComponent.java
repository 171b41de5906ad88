package VelreBex;

/** The component ConnectionEventForwarder drives; it keeps its settings (see ComponentOptions). */
public class ForwardingComponent extends ComponentOptions
{
    public ForwardingComponent(ForwardingComponentEvents events, Object owner) {
        super(events, owner);
    }

    public void setRemotePort(int v) { put("RemotePort", v); }
    public void setRemoteHost(String v) { put("RemoteHost", v); }
    public void setProxyType(int v) { put("ProxyType", v); }
    public void setAuthScheme(int v) { put("AuthScheme", v); }
    public void setProtocolVersion(int v) { put("ProtocolVersion", v); }
    public void setSslProvider(int v) { put("SslProvider", v); }
    public void setSslMode(int v) { put("SslMode", v); }
    public void setUser(String v) { put("User", v); }
    public void setPassword(String v) { put("Password", v); }
    public void setLogLevel(int v) { put("LogLevel", v); }
    public void setRetryCount(int v) { put("RetryCount", v); }
}
