package VelreBex;

/** A range of legal sizes: min to max in steps of skip. */
public class DataBlock
{
    public final int min, max, skip;

    public DataBlock(int min, int max, int skip) {
        this.min = min;
        this.max = max;
        this.skip = skip;
    }
}
