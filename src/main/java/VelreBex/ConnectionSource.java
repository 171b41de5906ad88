package VelreBex;

/**
 * What a data connection of the chain is built from: {@link SqlConnection}, which hands out itself.
 */
interface ConnectionSource
{
    Object getConnection();
}
