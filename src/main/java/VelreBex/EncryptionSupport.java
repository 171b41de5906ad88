package VelreBex;

/**
 * The Always Encrypted parameter path's name for {@link TdsCodec} ({@code encodeParamValue},
 * {@code findCekByName}).
 */
public class EncryptionSupport extends TdsCodec
{
}
