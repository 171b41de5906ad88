/*
 * Holds the state of one link: counters, settings, the session and transport it uses, and a
 * bitmask of blocking flags. The link counts as open only while that mask is zero. Bit 1 tracks
 * exhausted credit and bit 2 an exhausted session outgoing window; bit 4 is a plain set/clear flag
 * and bit 8 marks a send in progress. Callers consume credit, then call updateFlag to recompute or
 * toggle a bit; its return value reports whether the link has just become unblocked. describeBlock
 * turns bits 2, 1 and 8 into a message, and resetDefaults and copyFrom reinitialise or copy the
 * non-runtime fields.
 */
package VelreBex;

/**
 * State of a messaging link: credit, delivery counters and the flags that decide whether
 * sending on it would block.
 */
public class LinkState extends Record
{
    public LinkState()
    {
        // Starts every new instance from the values in resetDefaults, so credit is 1024, handle is
        // -1 and no blocking bit is set.
        this.resetDefaults();
    }

    public long getCredit() { return credit; }

    public long getDeliveryCount() { return deliveryCount; }

    public long getDeliveryTag() { return deliveryTag; }

    public long getLastSettled() { return lastSettled; }

    public int getDirection() { return direction; }

    public int getPriority() { return priority; }

    public int getSendCount() { return sendCount; }

    public String getLinkName() { return linkName; }

    public long getMaxMessageSize() { return maxMessageSize; }

    public String getTag() { return tag; }

    public String getAddress() { return address; }

    public int getReceiveTimeout() { return receiveTimeout; }

    public long getBytesSent() { return bytesSent; }

    public boolean isClosed() { return closed; }

    public boolean isOpen()
    {
        // Only the blocking bits count here; the separate closed field is not consulted, so a
        // closed link with no bits set still reports open.
        return flags == 0;
    }

    public long getFrameSize() { return frameSize; }

    public long getWindow() { return window; }

    public int getMask() {
        return mask;
    }

    public Transport getTransport() {
        return transport;
    }

    public Session getSession() {
        return session;
    }

    public int getUnsettledCount() {
        return unsettledCount;
    }

    public void setHandle(long handle) {
        this.handle = handle;
    }
    
    public void setCredit(long credit) {
        this.credit = credit;
    }

    public void setDeliveryCount(long deliveryCount) {
        this.deliveryCount = deliveryCount;
    }
    
    public void setDeliveryTag(long deliveryTag) {
        this.deliveryTag = deliveryTag;
    }

    public void setLastSettled(long lastSettled) {
        this.lastSettled = lastSettled;
    }

    public void setStatus(int status) {
        this.status = status;
    }
    
    public void setDirection(int direction) {
        this.direction = direction;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setSendCount(int sendCount)    {
        this.sendCount = sendCount;
    }

    public void setLinkName(String linkName)    {
        this.linkName = linkName;
    }

    public void setMaxMessageSize(long maxMessageSize) {
        this.maxMessageSize = maxMessageSize;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setAddress(String address)
    {
        this.address = address;
    }

    public void setReceiveTimeout(int receiveTimeout)
    {
        this.receiveTimeout = receiveTimeout;
    }

    public void setClosed(boolean closed)
    {
        this.closed = closed;
    }

    public void setWindow(long window)
    {
        this.window = window;
    }

    public void setMask(int mask)
    {
        this.mask = mask;
    }

    public void setTransport(Transport transport)
    {
        this.transport = transport;
    }

    public void setSession(Session session)
    {
        this.session = session;
    }

    public void setUnsettledCount(int unsettledCount)
    {
        this.unsettledCount = unsettledCount;
    }

    public boolean isSending()
    {
        // Bit 8 is set by updateFlag(4) and cleared by updateFlag(5).
        return (flags & 8) == 8;
    }

    /**
     * Takes one credit of this link and updates the credit blocking flag.
     */
    public void consumeCredit()
    {
        // Each consumed credit also advances the delivery count. For example, with credit 1 this
        // leaves credit 0, updateFlag(0) sets bit 1, and isOpen turns false (unless direction is
        // 1).
        deliveryCount++;
        credit--;
        updateFlag(0);
    }

    /**
     * Takes one credit of this link without updating the blocking flags.
     */
    public void consumeCreditNoUpdate()
    {
        // Bit 1 is left as it was, so after this call the credit can reach zero or below while
        // isOpen still returns true, until updateFlag(0) runs.
        deliveryCount++;
        credit--;
    }

    /**
     * Updates one blocking flag of this link.
     *
     * Operations: 0 checks the credit, 1 checks the session's outgoing window, 2 and 3 set and
     * clear flag 4, 4 and 5 set and clear the sending flag 8.
     *
     * @return True if this call unblocked the link
     */
    public boolean updateFlag(int oper)
    {
        // Links in direction 1 never block
        if (direction == 1)
        {
            // This returns before reading or changing flags, so the link's bits stay exactly as
            // they were.
            return false;
        }

        // Captured before any change so the result reports only a transition from blocked to open.
        // Example: flags 1, credit since raised to 5, updateFlag(0) clears bit 1, flags become 0,
        // and the call returns true; repeating it returns false.
        boolean wasOpen = isOpen();
        if (oper == 0)
        {
            // The test is <= 0 rather than == 0 because consumeCreditNoUpdate can drive credit
            // negative.
            if (credit <= 0)
            {
                flags |= 1;
            }
            else
            {
                flags &= ~1;
            }
        }
        else if (oper == 1)
        {
            // The session must be set before operation 1; otherwise this dereference throws a
            // NullPointerException.
            if (session.getOutgoingWindow() <= 0)
            {
                flags |= 2;
            }
            else
            {
                flags &= ~2;
            }
        }
        else if (oper == 2)
        {
            flags |= 4;
        }
        else if (oper == 3)
        {
            flags &= ~4;
        }
        else if (oper == 4)
        {
            flags |= 8;
        }
        else if (oper == 5)
        {
            flags &= ~8;
        }

        // An operation code outside 0 to 5 changes no bit, so the open state is unchanged and the
        // result is false.
        return isOpen() && !wasOpen;
    }

    /**
     * Copies the link fields of the given state to this object. Session, transport,
     * flags and unsettled count are not copied.
     *
     * @param other The state we are copying from.
     */
    public void copyFrom(LinkState other)
    {
        // other must not be null. Because flags are not copied, this object keeps its own blocking
        // state even when credit or direction change.
        this.handle = other.handle;
        this.credit = other.credit;
        this.deliveryCount = other.deliveryCount;
        this.deliveryTag = other.deliveryTag;
        this.lastSettled = other.lastSettled;
        this.status = other.status;
        this.direction = other.direction;
        this.sendCount = other.sendCount;
        this.priority = other.priority;
        this.linkName = other.linkName;
        this.maxMessageSize = other.maxMessageSize;
        this.tag = other.tag;
        this.address = other.address;
        this.receiveTimeout = other.receiveTimeout;
        this.bytesSent = other.bytesSent;
        this.closed = other.closed;
        this.frameSize = other.frameSize;
        this.window = other.window;
        this.mask = other.mask;
    }

    /**
     * Resets all the defaults.
     */
    public void resetDefaults()
    {
        // Clears session, transport and all blocking bits, so after a reset the link is open and
        // has no session or transport until they are set again.
        this.handle = -1;
        this.credit = 1024;
        this.deliveryCount = 0;
        this.deliveryTag = -1;
        this.lastSettled = -1;
        this.status = -1;
        this.direction = 0;
        this.sendCount = 0;
        this.priority = 2;
        this.linkName = "";
        // 1024 * 1024 * 1024 = 1,073,741,824, which still fits in an int before being widened to
        // long.
        this.maxMessageSize = 1024 * 1024 * 1024;
        this.tag = "";
        this.address = "";
        this.receiveTimeout = -1;
        this.bytesSent = 0;
        this.closed = false;
        this.session = null;
        this.transport = null;
        this.flags = 0;
        this.unsettledCount = 0;
        this.frameSize = 1024;
        this.window = 256;
        this.mask = 0;
    }
    
        /**
         * Describes the reason this link is blocked.
         *
         * @return Exception message explaining the reason why it is blocked
         */
        public String describeBlock()
        {
            // Reasons are appended in the order window, credit, sending. For flags 3 the message
            // gets the window sentence and then the credit sentence; bit 4 adds no text.
            String error = "Operation would block.";

            if ((flags & 2) == 2)
            {
                // The session must not be null while bit 2 is set, since its name is read here.
                error += " The outgoing window for session '" + session.getName() + "' " +
                    "has been consumed.";
            }

            if ((flags & 1) == 1)
            {
                error += " All credit for link '" + linkName + "' has been consumed.";
            }

            if ((flags & 8) == 8)
            {
                error += " A message is already being sent " +
                    "(or has not yet been settled) on link '" + linkName + "'.";
            }

            return error;
        }
    
    private long handle;
	private long credit;
	private long deliveryCount;
	private long deliveryTag;
	private long lastSettled;
	private int status;
    private int direction;
	private int sendCount;
    private int priority;
	private String linkName;
	private long maxMessageSize;
	private String tag;
	private String address;
	private int receiveTimeout;
	private long bytesSent;
	private boolean closed;
	/**
	 * Read by updateFlag(1) and describeBlock; copyFrom does not copy it, and resetDefaults sets
	 * it to null.
	 */
	private Session session;
	private Transport transport;
	private int flags;                    // Blocking flags; zero means the link is open
	private int unsettledCount;
	private long frameSize;
	private long window;
    private int mask;
    
}
