package VelreBex;

/**
 * The comparison of a range predicate: column &lt;, &lt;=, =, &gt;=, &gt; a limit.
 */
enum Operator
{
  SMALLER, SMALLER_EQUAL, EQUAL, BIGGER_EQUAL, BIGGER
}
