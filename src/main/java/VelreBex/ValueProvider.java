package VelreBex;

/** The source of the values an {@link Expression3} evaluates over. */
public interface ValueProvider
{
}
