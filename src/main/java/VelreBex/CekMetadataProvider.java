package VelreBex;

/**
 * The connection's name for {@link CekCipher}, which decrypts and derives column encryption keys.
 */
public class CekMetadataProvider extends CekCipher
{
}
