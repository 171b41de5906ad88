/*
 * Runs a listening log receiver. setActive binds the session registry to the configured host and
 * port. Incoming bytes, from client sessions found in the registry or from the single channel, are
 * split into log lines and passed to the settings' handleLogLine. Bytes are buffered per peer, so
 * a message split across reads is completed on a later read. Connection, disconnection, packet,
 * message and error events are forwarded to the listener. setActive must run before any data
 * arrives, because it creates the buffer table.
 */
package VelreBex;

import java.util.Hashtable;

class ControlSession
{
    private ControlSettings settings;
    private SessionRegistry session;
    private ControlChannel channel;
    private boolean active;
    /**
     * Holds pending bytes per peer, keyed "host:port". Each setActive call replaces it with an
     * empty table, so unparsed fragments are discarded at that point.
     */
    private Hashtable buffers;
    private ControlListener listener;


    /**
     * Forwarded to both the channel and the session registry.
     */
    public void applyFlag(boolean flag)
    {
        channel.applyFlag(flag);
        session.applyFlag(flag);
    }

    public void applySessionFlag(boolean flag)
    {
        session.applySessionFlag(flag);
    }

    public boolean isActive()
    {
        return active;
    }

    public void setActive(boolean flag)
    {
        // Activating twice throws error 104; deactivating an inactive control is allowed.
        if (isActive() && flag) {
            throw new ErrorCodeException(104, "Control is already Active.");
        }
        if (flag) {
            session.setLocalHost(settings.getLocalHost());
            ((ServerEndpoint)session).setLocalPort(settings.getLocalPort());
            // Listening starts only after the host and port are set, so the bind uses them.
            session.setListening(true);
            // Take over the values that were actually bound
            if (settings.getLocalPort() == 0) {
                // Example: a configured port of 0 lets the system choose one, such as 51514, which
                // is then written back into the settings.
                settings.setLocalPort(session.getLocalPort());
            }
            if (ByteUtil.isBlank(settings.getLocalHost())) {
                settings.setLocalHost(session.getLocalHost());
            }
        } else {
            session.setListening(false);
            stopChannel(false);
        }
        active = flag;
        buffers = new Hashtable();
    }

    public String applyConfig(PropertyAccessor accessor) throws ErrorCodeException
    {
        // Writes to UseIPv6 go to the session registry as well as the channel. Reads of it, and
        // every other property, are answered by the channel alone.
        if (accessor.matches("UseIPv6")) {
            if (accessor.isRead()) {
                return channel.applyConfig(accessor);
            }
            session.applyConfig(accessor);
            return channel.applyConfig(accessor);
        }
        else {
            return channel.applyConfig(accessor);
        }
    }

    public void setChannelOption(int value)
    {
        channel.setOption(value);
    }

    private void stopChannel(boolean flag)
    {
        // Stop with a timeout of 60, then restore the configured timeout
        channel.setTimeout(60);
        channel.stop(flag);
        channel.setTimeout(settings.getTimeout());
    }

    /**
     * Appends the new bytes to this peer's buffer and emits every complete message, using one of
     * two framings: octet counting when a message begins with a digit from 1 to 9, otherwise
     * termination by CR, LF or NUL. An incomplete tail stays in the buffer, and consumed bytes are
     * removed from the front before returning.
     */
    private void processLogData(byte[] data, String host, int port)
    {
        String key = host + ":" + port;
        TextBuilder buffer = null;
        if (!buffers.containsKey(key)) {
            buffer = new TextBuilder();
            SessionAttributes.put(buffers, key, buffer);
        }
        else {
            buffer = (TextBuilder)SessionAttributes.get(buffers, key);
        }
        buffer.append(data);
        byte pending[] = buffer.getBytes();
        int length = buffer.length();
        int pos = 0;
        while (pos < length) {
            // A message starting with a digit is framed as "<length> <message>"
            if (pending[pos] >= 49 && pending[pos] <= 57) {
                long messageLength = 0;
                int start = pos;
                int cursor = pos;
                for (; cursor < length; cursor++) {
                    // Digits are '0' to '9' (48 to 57), and the first non-digit must be a space
                    // (32), after which cursor points at the message body. Any other byte is
                    // treated as a corrupt stream, and the whole buffer is dropped.
                    if (pending[cursor] < 48 || pending[cursor] > 57) {
                        if (pending[cursor] == 32) {
                            cursor++;
                            break;
                        }
                        fireError(-1, "Received invalid log message '" + ByteUtil.toText(pending, 0, length) + "', ignore it.");
                        buffer.clear();
                        return;
                    }
                    // Clamped at Integer.MAX_VALUE at each step, so a long digit run never exceeds
                    // what the int casts below can hold.
                    messageLength = Math.min(messageLength * 10 + (pending[cursor] - 48), Integer.MAX_VALUE);
                }

                // Waits for more data when the space has not arrived yet or the body is shorter
                // than announced. Example: "5 hel" gives cursor 2 with 3 bytes left, fewer than 5,
                // so it is kept.
                if (cursor >= length || length - cursor < messageLength) {
                    if (pos > 0) {
                        buffer.remove(0, pos);
                    }
                    return;
                }
                settings.handleLogLine(ByteUtil.extract(pending, cursor, (int) messageLength), host, port);
                // Example: "5 hello3 abc" emits "hello" and moves pos to 7, then emits "abc" and
                // ends at 12.
                pos = cursor + (int) messageLength;
                continue;
            }
            // Otherwise the message ends at CR, LF or NUL
            int end;
            for (end = pos; end < length && pending[end] != 10 && pending[end] != 13 && pending[end] != 0; end++) { }
            if (end < length) {
                // Empty lines, such as those between consecutive terminators, are not passed on.
                if (end - pos > 0) settings.handleLogLine(ByteUtil.extract(pending, pos, end - pos), host, port);
                // A CR followed by LF counts as one terminator. Example: "ab\r\ncd" emits "ab",
                // sets pos to 4 and keeps "cd" for the next call.
                if (pending[end] == 13 && end + 1 < length && pending[end + 1] == 10) {
                    end++;
                }
                pos = end + 1;
                continue;
            }
            // With no terminator yet, the consumed prefix is dropped and the partial line is kept.
            if (pos > 0) {
                buffer.remove(0, pos);
            }
            return;
        }

        if (pos > 0) {
            buffer.remove(0, pos);
        }
    }

    public void onConnected(String id, int code, String description)
    {
        // Events for an id the registry does not know are dropped.
        ClientSession clientSession = session.findById(id);
        if (clientSession != null) {
            fireConnected(clientSession.getHost(), clientSession.getPort(), code, description);
        }
    }

    public void onSessionFlags(String id, int code, boolean flags[])
    {
    }

    public void onDataIn(String id, byte data[], boolean flag)
    {
        ClientSession clientSession = session.findById(id);
        if (clientSession != null) {
            // The buffer key uses the peer's address, while listener events report its host.
            processLogData(data, clientSession.getAddress(), clientSession.getPort());
        }
    }

    public void onDisconnected(String id, int code, String description)
    {
        ClientSession clientSession = session.findById(id);
        if (clientSession != null) {
            fireDisconnected(clientSession.getHost(), clientSession.getPort(), code, description);
        }
    }

    public void onConnectionError(String id, int code, String description)
    {
        // No lookup is made here, so errors for unknown ids are still reported.
        fireError(code, "Connection[" + id + "]: " + description);
    }

    public void onNotice(String text)
    {
    }

    public void onChannelConnected(int code, String description)
    {
        fireConnected(channel.getHost(), channel.getPort(), code, description);
    }

    public void onConnectionRequest(String host, int port, String text)
    {
        fireConnectionRequest(host, port, text);
    }

    public void onChannelDataIn(byte data[], boolean flag)
    {
        processLogData(data, channel.getAddress(), channel.getPort());
    }

    public void onChannelDisconnected(int code, String description)
    {
        fireDisconnected(channel.getHost(), channel.getPort(), code, description);
    }

    public void onError(int code, String description)
    {
        fireError(code, description);
    }

    public void onIdle()
    {
    }

    public void onChannelMessage(String text)
    {
        fireMessage(channel.getHost(), channel.getPort(), text);
    }

    public void onListing(Object ref, String text, String name, int values[], String first[], String second[], String third[])
    {
    }

    public void onChannelPacket(byte data[], String first, String second, String third, boolean flags[])
    {
        fireChannelPacket(channel.getAddress(), channel.getPort(), data, first, second, third, flags);
    }

    public void onSessionPacket(Object ref, byte data[], String first, String second, String third, boolean flags[])
    {
        ClientSession clientSession = session.findByRef(ref);
        if (clientSession != null) {
            fireSessionPacket(clientSession.getHost(), clientSession.getPort(), data, first, second, third, flags);
        }
    }

    public void onSessionMessage(Object ref, String text)
    {
        ClientSession clientSession = session.findByRef(ref);
        if (clientSession != null) {
            fireMessage(clientSession.getHost(), clientSession.getPort(), text);
        }
    }

    public void fireConnected(String host, int port, int code, String description)
    {
        // Each fire method does nothing when no listener is set.
        if (listener != null) {
            listener.connected(host, port, code, description);
        }
    }

    public void fireDisconnected(String host, int port, int code, String description)
    {
        if (listener != null) {
            listener.disconnected(host, port, code, description);
        }
    }

    public void fireConnectionRequest(String host, int port, String text)
    {
        if (listener != null) {
            listener.connectionRequest(host, port, text);
        }
    }

    public void fireSessionPacket(String host, int port, byte data[], String first, String second, String third, boolean flags[])
    {
        if (listener != null) {
            listener.sessionPacket(host, port, data, first, second, third, flags);
        }
    }

    public void fireChannelPacket(String host, int port, byte data[], String first, String second, String third, boolean flags[])
    {
        if (listener != null) {
            listener.channelPacket(host, port, data, first, second, third, flags);
        }
    }

    public void fireMessage(String host, int port, String text)
    {
        if (listener != null) {
            listener.message(host, port, text);
        }
    }

    public void fireError(int code, String description)
    {
        if (listener != null) {
            listener.error(code, description);
        }
    }
}
