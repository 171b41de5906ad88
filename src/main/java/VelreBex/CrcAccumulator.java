package VelreBex;

import java.util.zip.CRC32;

/**
 * The CRC-32 of the data written (gzip trailer).
 */
public class CrcAccumulator extends CRC32
{
}
