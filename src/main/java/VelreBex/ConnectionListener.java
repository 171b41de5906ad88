package VelreBex;

public interface ConnectionListener {
    void onConnect(ConnectionContext context);
}
