package VelreBex;

/** {@link StatementHandler} as the operand of a call. */
interface Operand extends StatementHandler
{
}
