/*
 * Holds three public tick counters and has no logic of its own.
 */
package VelreBex;

class TimingStats {
    public long firstTicks;
    public long lastTicks;
    public long totalTicks;
}
