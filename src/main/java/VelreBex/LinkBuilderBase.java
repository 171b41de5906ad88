package VelreBex;

/** A formatter that builds a link from its parameters. */
abstract class LinkBuilderBase implements Evaluable
{
  @Override
  public abstract String evaluate(String value, String[] params) throws OperationException;
}
