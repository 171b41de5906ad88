package VelreBex;

/**
 * BerElement under the name of the two-part codec.
 */
public class AsnNode extends BerElement
{
}
