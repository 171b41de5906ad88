/*
 * Provides a lock shared by name: all instances given the same replicateName contend for one
 * LockEntry in a static map. The map and each entry's available flag are guarded by LOCKS, while
 * the entry itself is the monitor that waiters sleep on and that release notifies.
 */
package VelreBex;

import java.util.Hashtable;

class NamedMonitorLock extends ReplicateLock {

    /**
     * Entries are created on first use and stay in the map; release looks them up to know whom to
     * wake.
     */
    private final static Hashtable<String, LockEntry> WAITERS = new Hashtable<String, LockEntry>();
    private final static Object LOCKS = new Object();
    private String replicateName;
    public NamedMonitorLock(String replicateName) throws OperationException {
        this.replicateName = replicateName;
    }

    class LockEntry {
        public Object monitor = new Object();
        public boolean available = true;
    }

    @Override
    public void acquire(int timeout) throws Exception {
        LockEntry entry = null;

        synchronized(LOCKS) {
            // Fast path: a new or free entry is taken at once without any waiting.
            if (WAITERS.containsKey(replicateName)) {
                entry = WAITERS.get(replicateName);
            } else {
                entry = new LockEntry();
                WAITERS.put(replicateName, entry);
            }
            if (entry.available) {
                entry.available = false;
                return;
            }    
        } 

        // woken or timed out, the waiter takes the lock only if it is free (timeout 0: no time limit)
        long deadline = System.currentTimeMillis() + timeout;
        synchronized (entry) {
            while (!take(entry)) {
                // timeout and the remaining time are in milliseconds; e.g. timeout 500 with 200 ms
                // elapsed waits at most 300 more.
                long left = deadline - System.currentTimeMillis();
                if (timeout > 0 && left <= 0) {
                    throw new ReplicationException("Replicate is busy.");
                }
                waitFor(entry, timeout > 0 ? (int) left : 0);
            }
        }
    }

    /**
     * Re-checks availability under LOCKS, because release may have freed the entry or another
     * waiter may have taken it first.
     */
    private static boolean take(LockEntry entry) {
        synchronized (LOCKS) {
            if (!entry.available) {
                return false;
            }
            entry.available = false;
            return true;
        }
    }

    @Override
    public void release() throws Exception {
        LockEntry entry = null;

        synchronized(LOCKS) {
            // Releasing a name that was never acquired does nothing.
            if (WAITERS.containsKey(replicateName)) {
                entry = WAITERS.get(replicateName);
                entry.available = true;
            } else {
               return;
            }
        }
        // notified outside LOCKS: a waiter holds its entry while it takes LOCKS
        synchronized (entry) {
            wakeUp(entry);
        }
    }

    private static void waitFor(Object lockObj, int timeout) throws Exception {
        try {
            lockObj.wait(timeout);
        } catch (InterruptedException e) {
            throw e;
        }
    }

    private static void wakeUp(Object lockObj) throws Exception {
        // Wakes one waiter, which still has to win take, so a caller on the fast path can get the
        // lock first.
        lockObj.notify();
    }
}
