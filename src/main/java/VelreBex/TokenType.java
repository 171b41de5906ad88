package VelreBex;

/**
 * The kinds of token the SQL tokenizer reads.
 */
public enum TokenType
{
  Identifier, QuotedIdentifier, String, Number, Parameter, Bool, Operator, End
}
