package VelreBex;

/**
 * A search condition: a comparison, AND/OR, NOT or EXISTS; parenthesized when it was written in parentheses.
 */
public abstract class Condition extends SearchCondition
{
  boolean parenthesized;
}
