package VelreBex;

/** An evaluation node that reads a named variable of the scope. */
interface Variable extends StatementHandler
{
  String getName();
}
