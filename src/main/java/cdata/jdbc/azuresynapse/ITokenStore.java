package cdata.jdbc.azuresynapse;

/**
 * A store for tokens, with per key locking
 *
 */
public interface ITokenStore {
	String readToken(String key) throws Exception;
	void writeToken(String key, String value) throws Exception;
	void acquireLock(String key, int seconds) throws Exception;
	void releaseLock(String key) throws Exception;
}
