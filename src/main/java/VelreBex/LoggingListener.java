/*
 * Forwards messages and events to a handler unless an attached session state is marked silent.
 * With no state set, everything is forwarded and nothing is suppressed.
 */
package VelreBex;

class LoggingListener extends AbstractEventSink
{
    private SessionState state;
    
    public LoggingListener(final EventOwner owner) {
        super(owner);
    }
    
    public void setState(final SessionState value) {
        this.state = value;
    }
    
    @Override
    protected boolean isSuppressed() {
        // Suppression needs a state that reports itself not open; a null state never suppresses.
        return this.state != null && !this.state.isOpen();
    }
    
    @Override
    public void onMessage(final String sourceTypeName, final String sourceName, final String message, final int status, final String name, final long time, final String extra) {
        if (this.handler != null && (this.state == null || !this.state.silent)) {
            // Only the source type name, a flag for status 1 and the time reach the handler; the
            // message text is dropped for empty strings.
            this.handler.log(sourceTypeName, status == 1, time, "", "");
        }
    }
    
    @Override
    public void onEvent(final String sourceTypeName, final String sourceName, final String message, final int status) {
        if (this.handler != null && (this.state == null || !this.state.silent)) {
            this.handler.log(sourceTypeName, true, 0L, "", "");
        }
    }
}
