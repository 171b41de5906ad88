package VelreBex;

/**
 * A condition tag of a template (such as notequals): the element it was written as, the attribute it tests (of
 * item, when given), the value it compares with, its operator, its action and what the action applies to.
 */
abstract class ConditionBase
{
  protected TemplateElement node;
  protected Object target;
  protected ValueExpression attribute;
  protected ValueExpression value;
  protected ValueExpression item;
  protected String action;
  protected String operator;

  /** The name the tag was written under. */
  public abstract String getTagName();
}
