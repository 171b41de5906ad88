package VelreBex;

/**
 * An item of a select list, under the name the status tables give it.
 */
class Expression2 extends FunctionCall
{
  Expression2(String name, String alias)
  {
    super(name, alias);
  }
}
