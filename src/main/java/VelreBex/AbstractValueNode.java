/*
 * Abstract subclass of ParameterizedHolder that adds only a public no-argument constructor.
 */
package VelreBex;

public abstract class AbstractValueNode extends ParameterizedHolder
{

    public AbstractValueNode()
    {
    }
}
