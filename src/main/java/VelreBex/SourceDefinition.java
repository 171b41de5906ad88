package VelreBex;

/** The source of a class, where a resolver can give it. */
public class SourceDefinition
{
}
