package VelreBex;

/**
 * A statement that can join tables: its first join, or null when it reads one table.
 */
interface JoinStatement
{
  TableRef getJoin();
}
