package VelreBex;

import java.io.IOException;
import java.io.InputStream;

public class ZlibInputStream extends InflatingInputStream {
	/**
	 * The zlib trailer is a 4-byte Adler-32 value.
	 */
	private static int checksumLength = 4;
	private boolean headerRead = false;
	private Adler32Checksum checksum = new Adler32Checksum();

	public ZlibInputStream(InputStream is) throws IOException {
		this(is, true);
	}

	/**
	 * With doHeaders false, the header is read lazily on the first read call.
	 */
	public ZlibInputStream(InputStream is, boolean doHeaders)
			throws IOException {
		super(is, new InflateEngine(), 4096);
		if (doHeaders)
			readZlibHeader();
	}

	public void readZlibHeader() throws IOException {
		int cmf = source.read();
		if (cmf == -1)
			throw new IOException("The ZLIB header is invalid.");

		int flg = source.read();
		if (flg == -1)
			throw new IOException("The ZLIB header is invalid.");
		// Compression method must be 8 (deflate).
		if ((cmf & 0x0F) != 8)
			throw new IOException(
					"Unsupported compression algorithm, or stream is not in zlib format.");
		// The window size is the upper nibble of the first header byte;
		// values above 7 are invalid.
		if (cmf > 0x7f)
			throw new IOException("Unsupported LZ77 window size.");

		// Preset dictionaries are not supported.
		if ((flg & 0x20) == 0x20)
			throw new IOException("Dictionaries are not supported.");

		// Example: bytes 0x78 0x9C give 30876, which is 31 × 996, so the check passes.
		int val = (cmf << 8) + flg;
		// The check value covers both header bytes.
		if ((val % 31) != 0)
			throw new IOException("FCHECK value is incorrect.");

		bytesRead += 2; // Count the two header bytes.
		headerRead = true;
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		if (!headerRead)
			readZlibHeader();

		int result = super.read(b, off, len);
		// The checksum covers only decompressed bytes actually handed to the caller.
		if (result > 0)
			checksum.update(b, off, result);
		return result;
	}

	@Override
	protected void verifyChecksum() throws IOException {
		byte[] stored = readTrailer(checksumLength);
		byte[] computed = checksum.toBytes();
		// Compares all four trailer bytes with the computed value and fails on the first mismatch.
		for (int i = 0; i < stored.length; i++) {
			if (stored[i] != computed[i])
				throw new ErrorCodeException(127,
						"The Adler-32 checksum is incorrect.");
		}
	}

}
