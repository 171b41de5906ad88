package VelreBex;

/** The evaluation context handed to the query engine's parts (window accumulators, bounds, processors) for one statement. */
interface Event
{
}
