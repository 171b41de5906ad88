package VelreBex;

/** A window-function accumulator: a running counter plus the value the function reports for the current row. */
abstract class Accumulator
{
    private long counter;
    
    protected Accumulator(final long start) {
        this.counter = start;
    }
    
    public abstract Accumulator copy();
    
    protected abstract void reset();
    
    public abstract void onValue(final Object value);
    
    public abstract Object getValue();
    
    protected void advance() {
        ++this.counter;
    }
    
    protected Object current() {
        return this.counter;
    }
}
