package VelreBex;

/**
 * A bare name in a statement, as {@link IdentifierExpression}.
 */
public interface NameReference extends IdentifierExpression
{
}
