/*
 * Tracks a nesting depth on top of an Accumulator. Each update at position zero adds one level. A
 * nonzero position advances once, then once more per counted level, which drains the depth back to
 * zero.
 */
package VelreBex;

class CounterState extends Accumulator
{
    private int depth;
    
    public CounterState() {
        super(0L);
        this.depth = 0;
    }
    
    @Override
    public Accumulator copy() {
        final CounterState state = new CounterState();
        state.depth = this.depth;
        return state;
    }
    
    @Override
    protected void reset() {
        this.depth = 0;
    }
    
    /**
     * Example: three calls at pos 0 leave depth 3, so a later nonzero pos advances four times in
     * all. A freshInput flag clears the depth before counting.
     */
    public void update(final int pos, final boolean freshInput, final Event event) {
        if (freshInput) {
            this.depth = 0;
        }
        if (pos == 0) {
            ++this.depth;
        }
        else {
            this.advance();
            while (this.depth > 0) {
                this.advance();
                --this.depth;
            }
        }
    }
    
    @Override
    public void onValue(final Object value) {
    }
    
    @Override
    public Object getValue() {
        return this.current();
    }
}
