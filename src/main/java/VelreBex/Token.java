package VelreBex;

/**
 * A token of a TDS reply, under the name the procedure results use; every {@link Element} is one.
 */
interface Token
{
}
