package VelreBex;

public interface MessageListener {
    void onMessage(int transactionCount, String message);
}
