/*
 * Rewrites the 32-bit little-endian operands that follow 0xE8 and 0xE9 bytes in a buffer, turning
 * relative addresses into absolute ones when encoding and back when decoding. process hands each
 * buffer to decodeBuffer with the running stream offset and the saved mask, then advances
 * totalBytes by the count returned; bytes past that count are left untouched.
 */
package VelreBex;

class BcjX86Filter implements ByteFilter
{
	int totalBytes = 0;

	/** Mask state carried over to the next call */
	int state;

	@Override
	public void reset()
	{
		// Clears only the mask; totalBytes keeps counting from its old offset.
		state = 0;
	}

	@Override
	public int process(byte[] in, int size, boolean encoding)
	{
		int len = decodeBuffer(in, size, totalBytes, state, encoding);
		totalBytes += len;
		return len;
	}

	@Override
	public void setProperties(byte[] props)
	{
	}

	private static boolean isEscapeByte(int addressByte)
	{
		addressByte = (addressByte & 0xFF);
		// Only operands whose high byte is 0x00 or 0xFF are converted.
		return addressByte == 0 || addressByte == 0xFF;
	}

	private int decodeBuffer(byte[] b, int size, int streamPosition, int savedState,
			boolean encoding)
	{
		final byte CMASK[] = { 1, 1, 1, 0, 1, 0, 0, 0 };
		final byte CSHIFT[] = { 0, 1, 2, 2, 3, 3, 3, 3 };
		int tmp, dest;

		int i = 0;
		int prevMask = savedState & 0x7;
		// Fewer than five bytes cannot hold an opcode plus its operand, so nothing is processed
		// and 0 is returned.
		if (size < 5)
		{
			return 0;
		}

		// addresses are relative to the end of the 5-byte instruction
		streamPosition += 5;
		int prev = -1;

		while (true)
		{
			// The last four bytes are never scanned, since an opcode there would lack a full
			// operand; e.g. size 10 scans indexes 0 to 5.
			int end = size - 4;
			for (; i < end; i++)
			{
				if (((b[i]) & (0xfe)) == 0xe8)
				{
					break;
				}
			}

			if (i >= end)
			{
				tmp = i - prev;
				if (tmp > 3)
				{
					prevMask = 0;
				}
				else
				{
					prevMask = (prevMask << (tmp - 1)) & 0x7;
				}
				state = prevMask;
				return i;
			}

			int t = i - prev;
			if (t > 3)
			{
				prevMask = 0;
			}
			else
			{
				prevMask = (prevMask << (t - 1)) & 0x7;
				if (prevMask != 0)
				{
					byte checkByte = b[i + 4 - CSHIFT[prevMask]];
					if (CMASK[prevMask] == 0 || isEscapeByte(checkByte))
					{
						prev = i;
						prevMask = (prevMask << 1) & 0x7;
						prevMask |= 1;
						i++;
						continue;
					}
				}
			}

			prev = i;

			if (!isEscapeByte(b[i + 4]))
			{
				prevMask = (prevMask << 1) & 0x7;
				prevMask |= 1;
				i++;
				continue;
			}

			long rawAddress = ((b[i + 4] << 24) & 0xff000000) | ((b[i + 3] << 16) & 0xff0000) 
					| ((b[i + 2] << 8) & 0xff00) | (b[i + 1]  & 0xff);
			int data =(int)rawAddress;

			while (true)
			{
				if (encoding)
				{
					dest = (streamPosition + i + data);
				}
				else
				{
					dest = (data - (streamPosition + i));
				}
				if (prevMask == 0)
				{
					break;
				}
				int index = CSHIFT[prevMask] * 8;
				if (!isEscapeByte(dest >> (24 - index) & 0xff))
				{
					break;
				}
				tmp = 32 - index;
				// Flips the low 32-index bits of dest and loops to recompute it, e.g. index 8
				// flips the low 24 bits.
				data = dest ^ ((1 << tmp) - 1);
			}

			// Bit 24 of dest is spread over the top byte as 0x00 or 0xFF; e.g. dest 0x01000010 is
			// stored as bytes 10 00 00 FF.
			b[i + 4] = (byte) (-((dest >> 24) & 1) & 0xff);
			b[i + 3] = (byte) ((dest >> 16) & 255);
			b[i + 2] = (byte) ((dest >> 8) & 255);
			b[i + 1] = (byte) (dest & 255);

			i += 5;
		}
	}

}
