/*
 * Block cipher on 8-byte blocks of four 16-bit words, built from XOR, addition mod 2^16 and
 * multiplication mod 2^16+1. expandKey builds the 52-word key schedule that cipherBlock consumes.
 * deriveDecryptKey inverts that schedule, so the same cipherBlock also decrypts. Words are read
 * and written big-endian.
 */
package VelreBex;

public class IdeaCipher extends CipherBase
{
	private static short readShort(byte[] data, int offset)
	{
		return (short)((data[offset] << 8)&0xff00 | data[offset+1]&0xff);
	}
	
	private static void writeShort(short value, byte[] data, int offset)
	{
		data[offset] = (byte)(value >>> 8);
		data[offset+1] = (byte)value;
	}
	
	/**
	 * Expands the user key into the encryption key schedule.
	 */
	static void expandKey(byte[] userKey, short[] Z)
	{
		int i;
		
		// Z needs 52 entries. Key words fill the start, and each later word is 16 bits taken from
		// two earlier words. For a 16-byte key, i=8 gives Z[1]<<9 | Z[2]>>>7.
		for (i = 0; i < Z.length; i++)
		{
			if (i < (userKey.length/2)) {
				Z[i] = readShort(userKey, i*2);
			} else {
				int last = Z[i - ((i + 1) % 8 != 0 ? 7 : 15)] & 0xffff;
				int temp = Z[i - ((i + 2) % 8 < 2 ? 14 : 6)] & 0xffff;
				int Zi = (last << 9 | temp >>> 7) & 0xffff;
				
				Z[i] = (short)Zi;
			}
		}
	}
	
	/**
	 * Derives the decryption key schedule from the user key.
	 */
	static void deriveDecryptKey(byte[] userKey, short[] K)
	{
		// K must hold at least 52 entries. Reading Z in encryption order while filling K from the
		// end reverses the round order.
		short[] Z = new short[52];
		expandKey(userKey, Z);
		
		int i = 0;
		
		// The first four encryption keys become the final-stage keys: multiplicative inverses for
		// the multiply words and negations for the add words.
		K[48] = mulInverse(Z[i++]);
		K[49] = (short)(-Z[i++]&0xffff);
		K[50] = (short)(-Z[i++]&0xffff);
		K[51] = mulInverse(Z[i++]);
		
		for (int j = 42; j >= 0; j -= 6)
		{
			// The two multiply-add keys of each round are copied unchanged.
			K[j+4] = Z[i++];
			K[j+5] = Z[i++];
			K[j] = mulInverse(Z[i++]);
			
			// Every round except the first swaps its two additive keys, to match the word swap in
			// cipherBlock. The first round's keys are written unswapped.
			if (j > 0)
			{
				K[j+2] = (short)(-Z[i++] & 0xffff);
				K[j+1] = (short)(-Z[i++] & 0xffff);
			}
			else
			{
				K [1] = (short)(-Z[i++] & 0xffff);
				K [2] = (short)(-Z[i++] & 0xffff);
			}
			
			K[j+3] = mulInverse(Z[i++]);
		}
	}
	
	/**
	 * Transforms the first 8 bytes of <code>data</code> in place with the key schedule <code>K</code>.
	 */
	static void cipherBlock(byte[] data, short[] K)
	{
		short x1, x2, x3, x4;
		int round;
		
		x1 = readShort(data, 0);
		x2 = readShort(data, 2);
		x3 = readShort(data, 4);
		x4 = readShort(data, 6);
		
		round = 0;
		// Each of the 8 rounds uses six subkeys, 48 in all. The final stage uses K[48] to K[51].
		for (int r = 8; r > 0; r--)
		{
			short y1 = mulMod(x1, K[round++]);
			short y2 = (short)(x2 + K[round++]&0xffff);
			short y3 = (short)(x3 + K[round++]&0xffff);
			short y4 = mulMod(x4, K[round++]);
			
			short t1 = mulMod((short)(y1^y3), K[round++]);
			short t2 = mulMod((short)(t1 + (y2^y4)&0xffff), K[round++]);
			short t3 = (short)(t2 + t1&0xffff);
			
			x1 = (short)(y1^t2);
			x4 = (short)(y4^t3);
			
			short t4 = (short)(t3^y2);
			// x2 and x3 are exchanged between rounds. The last stage writes x3 before x2 to undo
			// the final exchange.
			x2 = (short)(y3^t2);
			x3 = t4;
		}
		
		// Last stage
		
		writeShort(mulMod(x1, K[round++]), data, 0);
		writeShort((short)(x3 + K[round++]&0xffff), data, 2);
		writeShort((short)(x2 + K[round++]&0xffff), data, 4);
		writeShort(mulMod(x4, K[round]), data, 6);
	}
	
	// Multiplies modulo 2^16+1, where 0 stands for 2^16.
	private static short mulMod(short a, short b)
	{
		short a1 = (short)((a&0xffff) - 1 & 0xffff);
		short b1 = (short)((b&0xffff) - 1 & 0xffff);
		// The inputs are shifted down by one so the product fits in an int. For 2*3: a1=1, b1=2,
		// p=6, p1=6, p2=0, result 6.
		int p = (a1&0xffff) * (b1&0xffff) + (a1&0xffff) + (b1&0xffff) + 1;
		short p1 = (short)(p & 0xffff);
		short p2 = (short)(p >>> 16 & 0xffff);
		
		return (short)((p1&0xffff) - (p2&0xffff) + (((p1&0xffff) <= (p2&0xffff)) ? 1 : 0) & 0xffff);
	}
	
	// Returns the multiplicative inverse of input modulo 2^16+1.
	private static short mulInverse(short x)
	{
		// Extended Euclid against 65537. For x=2 the loop ends with x1=-32768, which becomes
		// 32769, and 2*32769 mod 65537 is 1.
		int y = 0x10001;
		int p = x & 0xffff;
		int x0 = 0;
		int x1 = 1;
		
		if (p <= 1)
			return x;	// 0 or 1 is self-inverse
		
		for (;;) 
		{
			int r = y % p;
			int q = y / p;
			if (r == 0) 
			{
				if (x1 < 0)
				{
					x1 = x1 + 0x10001;
				}
				
				return (short)(x1 & 0xffff);
			}
			
			y = p;
			p = r;
			int t0 = x1;
			x1 = x0 - q*x1;
			x0 = t0;
		}
	}
}
