package VelreBex;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Abstract operation that runs with connection details and keeps a thread-safe count of its users.
 */
abstract class ReferenceCountedOperation {

	private AtomicInteger refCount = new AtomicInteger(0);

	public abstract Object execute(String connectionString, String username, String password, String sessionId) throws Exception;

	public abstract Object executeBatch(String connectionString, String username, String password, String sessionId) throws Exception;

	public void acquire() {
		//Increment the number of users of this operation
		refCount.incrementAndGet();
	}

	/**
	 * Returns the count after decrementing, so the caller can tell when it reaches zero.
	 */
	public int release() {
		return refCount.decrementAndGet();
	}
}
