package VelreBex;

/**
 * A statement that can filter its groups: its HAVING condition, or null.
 */
interface HavingStatement
{
  Condition getHaving();
}
