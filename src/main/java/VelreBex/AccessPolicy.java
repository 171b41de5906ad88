package VelreBex;

/** Who may do what: a named policy, the privileges it grants (bits), where, and to which users. */
abstract class AccessPolicy
{
    public abstract String getName();

    public abstract String getDescription();

    public abstract int getPrivileges();

    public abstract PrivilegeScope getScope();

    public abstract boolean appliesTo(String user);
}
