package VelreBex;

/** The source of the values an {@link EvaluationContext} evaluates over. */
public interface ValueProvider
{
}
