package VelreBex;

/** The chain of enclosing scopes a nested statement context is evaluated in. */
interface ScopeChain
{
}
