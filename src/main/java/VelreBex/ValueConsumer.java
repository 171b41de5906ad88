package VelreBex;

/** Where an {@link Expression3} hands values on to (its source or its target). */
public interface ValueConsumer
{
}
