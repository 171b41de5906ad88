package VelreBex;

/**
 * A data connection of the chain that takes an object from its {@link SqlConnection}: the {@link Task}
 * run when the session is lost.
 */
interface PropertyTarget
{
    void setProperty(Object target);
}
