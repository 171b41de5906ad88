package VelreBex;

/**
 * A result that a procedure call gives row by row, with its output parameters (CursorResult).
 */
interface RowResult
{
}
