/*
 * Sends one DNS query as an HTTP request to the resolver's server URL, shaping the request by the
 * resolver's request format. It then hands the response body back to the resolver's
 * processResponse together with the remote host and port. Error, response and transfer reports go
 * to the listener only when the object passed at construction implements DohEventListener.
 * setActive refreshes the timeout from the resolver and replaces the per-host cache.
 */
package VelreBex;

import java.util.Hashtable;

class DohRequestHandler extends HttpClientBase implements DohTransport {
    private DohResolver control;
    private DohEventListener listener;
    private Hashtable cache;
    private boolean active;

    public DohRequestHandler(Object obj, Object context, DohResolver control) {
        super(null, context);
        cache = new Hashtable();
        active = false;
        setEmbedded(true);
        this.control = control;
        if (obj instanceof DohEventListener) {
            listener = (DohEventListener) obj;
        }
    }

    @Override
    public boolean isActive() {
        return active;
    }

    @Override
    public void setActive(boolean active) {
        // Only activating while already active throws. Any other call takes the resolver's current
        // timeout and drops every cached builder.
        if (isActive() && active) {
            throw new NtlmException(104, "Control is already Active.");
        }
        setTimeout(control.getTimeout());
        this.active = active;
        cache = new Hashtable();
    }

    @Override
    public void sendQuery(byte[] data) throws NtlmException {
        // Null or empty data sends nothing, even in format 2, where the query is built from the
        // resolver's name and type rather than from data.
        if (data == null || data.length == 0) {
            return;
        }
        int length = data.length;
        // Format 0 posts the raw DNS message as the body. Format 1 sends it base64-encoded in the
        // dns query parameter of a GET. Format 2 sends a GET with name and type parameters.
        if (control.getRequestFormat() == 0) {
            setUrl(control.getServerUrl()); // Use the DoH URL for POST
            setPostData(data, 0, length);
            setContentType("application/dns-message");
            setAccept("application/dns-message");
            setRequestMethod(2);
        } else if (control.getRequestFormat() == 1) {
            setUrl(ByteUtil.trimChars(control.getServerUrl() + "?dns=" + ByteUtil.encodeBase64(data), new char[]{'='}));
            setAccept("application/dns-message");
            setRequestMethod(1);
        } else if (control.getRequestFormat() == 2) {
            setUrl(control.getServerUrl() + "?name=" + control.getQueryName() + "&ct=application/dns-json&do=false&cd=1&type=" + control.getQueryType());
            setRequestMethod(1);
        }
        perform(false, false);
        processData(getBody(), getRemoteHost(), getRemotePort());
    }

    private void processData(byte[] data, String address, int txId) {
        String key = address + ":" + txId;
        TextBuilder builder = null;
        if (!cache.containsKey(key)) {
            builder = new TextBuilder();
            SessionAttributes.put(cache, key, builder);
        } else {
            builder = (TextBuilder) SessionAttributes.get(cache, key);
        }
        builder.append(data);
        control.processResponse(builder.toBytes(), address, txId);
        // Clearing after each hand-off means the next response for the same key starts from an
        // empty builder instead of accumulating.
        builder.clear();
    }

    @Override
    public void reportError(int code, String message) {
        if (listener != null) {
            listener.onError(code, message);
        }
    }

    @Override
    public void reportResponse(String message) {
        if (listener != null) {
            listener.onResponse(getRemoteHost(), getRemotePort(), message);
        }
    }

    @Override
    public void reportTransfer(byte[] data, String type, String name, String value, boolean[] flags) {
        if (listener != null) {
            listener.onTransfer(getRemoteHost(), getRemotePort(), data, type, name, value, flags);
        }
    }

    @Override
    public void processEvents() {
        super.doEvents();
    }

    @Override
    public void interrupt() {
        super.interruptTransfer();
    }

    @Override
    public void reset() {
        super.resetState();
    }
}
