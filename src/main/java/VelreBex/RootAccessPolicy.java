/*
 * Access policy that matches only the user named exactly "root". It has an empty name and
 * description, privilege value 6 and a null scope.
 */
package VelreBex;

class RootAccessPolicy extends AccessPolicy
{
    /**
     * {@inheritDoc}
     */
    @Override
    public String getName()
    {
        return "";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getDescription()
    {
        return "";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getPrivileges()
    {
        return 6;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public PrivilegeScope getScope()
    {
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override public boolean appliesTo(String user)
    {
        // Calling equals on the literal makes a null user return false.
        return "root".equals(user);
    }
}
