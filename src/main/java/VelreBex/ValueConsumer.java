package VelreBex;

/** Where an {@link EvaluationContext} hands values on to (its source or its target). */
public interface ValueConsumer
{
}
