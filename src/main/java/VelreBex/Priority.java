package VelreBex;

/**
 * Where a bound comes from, weakest first: a predicate as the statement writes it, or one the engine derived by
 * merging two bounds into a single value (x &gt;= a AND x &lt;= a gives x = a).
 */
enum Priority
{
  Predicate, ValuePropagation
}
