package VelreBex;

/**
 * A part of a statement that the query engine orders against another of its kind, in the evaluation context.
 */
interface ComparableValue
{
  int compareWith(ComparableValue other, Event context);
}
