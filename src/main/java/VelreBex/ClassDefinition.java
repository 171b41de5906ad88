package VelreBex;

/** A class a resolver found. */
public class ClassDefinition
{
    public Class type;
}
