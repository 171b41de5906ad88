package VelreBex;

/**
 * DerWriter under the name of AsnNode's classes.
 */
public class DerBuffer extends DerWriter
{
}
