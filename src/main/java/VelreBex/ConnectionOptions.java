package VelreBex;

class ConnectionOptions extends FieldBase {

    public ConnectionOptions() {
        setType(fromUnsignedLong(18L));
        setTypeFlags(0xC0);
    }

    public String getName() {
        return asString(getElement(0), null);
    }

    public long getSize() {
        return asLong(getElement(1), 0L);
    }

    public boolean isActive() {
        return asBoolean(getElement(2), false);
    }

    public int getMode() {
        return asInt(getElement(3));
    }

    public int getLevel() {
        return asInt(getElement(4));
    }

    public long getLimit() {
        return asLong(getElement(9), 0L);
    }

    public long getTimeout() {
        return asUnsignedLong(getElement(10), 0L);
    }

    public boolean isSecure() {
        return isSet(3);
    }

    public boolean isCompressed() {
        return isSet(4);
    }

    public boolean isTrusted() {
        return isSet(5);
    }

    public boolean isVerbose() {
        return isSet(9);
    }

    public boolean isStrict() {
        return isSet(10);
    }

    public void setName(String name) {
        setElement(fromString(name), 0);
    }

    public void setSize(long itemSize) {
        setElement(fromLong(itemSize), 1);
    }

    public void setActive(boolean active) {
        setElement(fromBoolean(active), 2);
    }

    public void setMode(int mode) {
        setElement(fromInt(mode), 3);
    }

    public void setLevel(int signLevel) {
        setElement(fromInt(signLevel), 4);
    }

    public void setHeader(MessageHeader header) {
        setElement(header, 5);
    }

    public void setBody(LongElement body) {
        setElement(body, 6);
    }

    public void setLimit(long prefetchCount) {
        setElement(fromLong(prefetchCount), 9);
    }

    public void setTimeout(long livenessInterval) {
        setElement(fromUnsignedLong(livenessInterval), 10);
    }
}
