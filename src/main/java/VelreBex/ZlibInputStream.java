package VelreBex;

import java.io.IOException;
import java.io.InputStream;

public class ZlibInputStream extends InflatingInputStream {
	private static int checksumLength = 4;
	private boolean wroteHeaders = false;
	private Adler32Checksum checksum = new Adler32Checksum();

	public ZlibInputStream(InputStream is) throws IOException {
		this(is, true);
	}

	public ZlibInputStream(InputStream is, boolean doHeaders)
			throws IOException {
		super(is, new InflateEngine(), 4096);
		if (doHeaders)
			readZlibHeader();
	}

	public void readZlibHeader() throws IOException {
		int streamPos = source.read();
		if (streamPos == -1)
			throw new IOException("The ZLIB header is invalid.");

		int flagsPos = source.read();
		if (flagsPos == -1)
			throw new IOException("The ZLIB header is invalid.");
		// Compression method must be 8 (deflate).
		if ((streamPos & 0x0F) != 8)
			throw new IOException(
					"Unsupported compression algorithm, or stream is not in zlib format.");
		// The window size is the upper nibble of the first header byte;
		// values above 7 are invalid.
		if (streamPos > 0x7f)
			throw new IOException("Unsupported LZ77 window size.");

		// Preset dictionaries are not supported.
		if ((flagsPos & 0x20) == 0x20)
			throw new IOException("Dictionaries are not supported.");

		int val = (streamPos << 8) + flagsPos;
		// The check value covers both header bytes.
		if ((val % 31) != 0)
			throw new IOException("FCHECK value is incorrect.");

		bytesRead += 2; // Count the two header bytes.
		wroteHeaders = true;
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		if (!wroteHeaders)
			readZlibHeader();

		int result = super.read(b, off, len);
		if (result > 0)
			checksum.update(b, off, result);
		return result;
	}

	@Override
	protected void verifyChecksum() throws IOException {
		byte[] d = readTrailer(checksumLength);
		byte[] d2 = checksum.toBytes();
		for (int i = 0; i < d.length; i++) {
			if (d[i] != d2[i])
				throw new ErrorCodeException(127,
						"The Adler-32 checksum is incorrect.");
		}
	}

}
