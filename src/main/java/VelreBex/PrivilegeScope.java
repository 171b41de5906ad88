package VelreBex;

/** Where the privileges of an AccessPolicy hold. */
interface PrivilegeScope
{
}
