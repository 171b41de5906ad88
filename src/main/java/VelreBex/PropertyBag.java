package VelreBex;

/**
 * The connection's properties under the name that the batch, status-table and metadata files give them;
 * {@link SqlConnection} is the bag.
 */
interface PropertyBag extends ConnectionContext
{
}
