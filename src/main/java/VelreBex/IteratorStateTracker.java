/*
 * Hands out reusable slot indexes under one lock and keeps a state per slot: in use, pending or
 * free. acquireIndex reuses the lowest free slot or appends a new one, and releaseIndex frees a
 * slot. takePendingNames moves every free slot to pending and returns their formatted names, while
 * releasePending returns pending slots to free. clearStates forgets all slots, so indexes start
 * again from 0.
 */
package VelreBex;

import java.util.ArrayList;
import java.util.List;

class IteratorStateTracker {
    private static int STATE_IN_USE = 1;
    private static int STATE_PENDING = 2;
    private static int STATE_FREE = 3;
    private Object lock = new Object();
    private List<Integer> states = new ArrayList<>();

    public IteratorStateTracker() {
    }

    public ArrayList<String> takePendingNames() {
        ArrayList list = new ArrayList<>();

        synchronized(this.lock) {
            for(int i = 0; i < this.states.size(); ++i) {
                // Only free slots are collected, and once marked pending they are skipped by
                // acquireIndex until releasePending runs.
                if (this.states.get(i).intValue() == STATE_FREE) {
                    list.add(ExceptionFormatter.formatIndex(i));
                    this.states.set(i, STATE_PENDING);
                }
            }

            return list;
        }
    }

    public int acquireIndex() {
        synchronized(this.lock) {
            int found = -1;

            for(int i = 0; i < this.states.size(); ++i) {
                if (this.states.get(i).intValue() == STATE_FREE) {
                    found = i;
                    break;
                }
            }

            // Example: states [in use, free] give index 1, while states [in use] append a slot and
            // also return 1, so the list only grows.
            if (found < 0) {
                this.states.add(STATE_IN_USE);
                found = this.states.size() - 1;
            } else {
                this.states.set(found, STATE_IN_USE);
            }

            return found;
        }
    }

    public void releaseIndex(int index) throws OperationException {
        synchronized(this.lock) {
            // Releasing an index that is out of range throws, but releasing an already free slot
            // succeeds.
            if (index >= 0 && index < this.states.size()) {
                this.states.set(index, STATE_FREE);
            } else {
                throw ErrorFactory.create("RSBIterator", "Should not happen.", new Object[0]);
            }
        }
    }

    public void releasePending() {
        synchronized(this.lock) {
            for(int i = 0; i < this.states.size(); ++i) {
                if (this.states.get(i).intValue() == STATE_PENDING) {
                    this.states.set(i, STATE_FREE);
                }
            }

        }
    }

    public void clearStates() {
        synchronized(this.lock) {
            this.states = new ArrayList<>();
        }
    }
}
