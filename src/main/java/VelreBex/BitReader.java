/*
 * Buffers bytes from an InputStream and hands them out as little-endian bit fields. bitPos counts
 * bits from the start of the buffer and byteCount counts valid bytes, so availableBits is their
 * difference. fill compacts consumed bytes before appending input, and alignTo rounds bitPos up to
 * a multiple of whole bytes.
 */
package VelreBex;

import java.io.IOException;
import java.io.InputStream;

class BitReader {
	byte buffer[] = new byte[0x10000];
	int bitPos = 0;
	int byteCount = 0;
	
	public BitReader(){}
	
	/**
	 * Moves unread bytes to the front so that bitPos keeps only the offset within the first byte;
	 * e.g. bitPos 21 drops 2 bytes and leaves bitPos 5.
	 */
	public void discardConsumedBytes () {
		// How many complete bytes do we have consumed ?
		int numberToDiscard = bitPos / 8;
		byteCount -= numberToDiscard;
		System.arraycopy (buffer, numberToDiscard, buffer, 0, byteCount);
		bitPos = bitPos % 8;
	}
	
	public boolean hasBits (int bitsCount) {
		return availableBits () >= bitsCount;
	}
	
	public int fill (InputStream in) throws IOException {
		discardConsumedBytes ();
		// A return of 0 or -1 (end of stream) goes back to the caller without changing byteCount.
		int sz = in.read (buffer, byteCount, buffer.length - byteCount - 1);
		if (sz <= 0) return sz;
		byteCount += sz;
		return sz;
	}
	
	public boolean isExhausted () {
		return availableBits () < 8;
	}

	public int availableBits () {
		return ( byteCount - bitPos / 8 ) * 8 - bitPos % 8;
	}
	
	public int readBits (int bitsCount) {
		// little-endian: reads from the current bit position within the next three bytes
		int offset = bitPos / 8;
		int value = 
			( buffer [offset]   & 0xff ) |
			( buffer [offset+1] & 0xff ) << 8 |
			( buffer [offset+2] & 0xff ) << 16;
		// Three bytes give 24 bits, and up to 7 of them are already consumed, so a call can rely
		// on only 17 bits.
		value = value >> bitPos % 8;
		value &= ~( 0xffffffff << bitsCount );
		bitPos += bitsCount;
		return value;
	}
	
	public void alignTo (int bytesCount) {
		// Rounds up; e.g. bitPos 13 with bytesCount 1 becomes 20, then 20 - 4 = 16.
		bitPos += bytesCount * 8 - 1;
		bitPos -= bitPos % ( bytesCount * 8 );
	}

        
}
