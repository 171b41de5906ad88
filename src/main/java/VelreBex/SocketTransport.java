package VelreBex;

/**
 * A TCP connection: its settings, connecting and sending.
 */
interface SocketTransport
{
    void writeInt(int value);

    void setEnabled(boolean value);

    void setCount(int count);

    void setSslCertificate(int storeType, String store, String password, String subject);

    void setSslServerCert(String value);

    void setTraceLogger(TraceLogger logger);

    void setCertificateValidator(CertificateValidator validator);

    void setConnectionId(String value);

    void setDataSink(DataSink sink);

    void setSslProtocol(String protocol);

    void writeSql(String tableName);

    void writeQuoted(String value);

    void writeIdentifier(String value);

    void writeShort(int value);

    boolean hasMore();

    void setAppend(boolean value);

    void flush();

    void setRemoteHost(String host);

    void setRemotePort(int port);

    void endRecord();

    void writeBytes(byte[] bytes, int start, int value);

    String applySetting(String setting);
}
