/*
 * Buffers written bytes and encrypts them through a DataEncryptor in chunks of ten thousand input
 * blocks before writing the ciphertext to the wrapped stream. When the buffer fills, it goes
 * through encryptor.update. close sends whatever remains through doFinal, so the last data is
 * emitted only once close has been called. Any exception from encryption surfaces as
 * ErrorCodeException 2801.
 */
package VelreBex;

import java.io.IOException;
import java.io.OutputStream;

class EncryptingOutputStream extends OutputStream
{
    private OutputStream out = null;
    private DataEncryptor encryptor = null;

    private byte inBuf[] = null;
    private int inPos = 0;
    private int emitted = 0;
    private int flushed = 0;
    private int lastSeq = -1;
	private boolean closed = false;

    public EncryptingOutputStream( OutputStream _out, DataEncryptor _encryptor ) {
		out = _out;
		encryptor = _encryptor;
		// pre-allocate buffer
		inBuf = new byte[CipherSizes.inputBlockSize( _encryptor ) * 10000];
    }
    
    @Override
    public void flush() throws IOException {
	// Flushes only the wrapped stream: plaintext still in inBuf is not encrypted until the buffer
	// fills or close runs.
	out.flush();
    }
	
	@Override
	public void write(final int i) throws ErrorCodeException {
		if ( inPos >= inBuf.length ) flushBuffer ( false );
		inBuf[inPos++] = (byte)i;
	}

	@Override
	public void write( byte[] buf) throws ErrorCodeException {
		this.write( buf, 0, buf.length);
	}

	@Override
	public void write(final byte[] buf, int off, final int len ) {
		int o = 0;
		while ( o < len ) {
			// Large writes are copied in pieces; each time the buffer is full it is encrypted
			// before more bytes are copied in.
			if ( inPos >= inBuf.length ) flushBuffer ( false );
			int n = Math.min(len-o, inBuf.length-inPos );
			System.arraycopy(buf, off+o, inBuf, inPos, n );
			o += n;
			inPos += n;
		}
	} 
	
	public void flushBuffer( boolean isLast ) {
		if ( inPos == 0 && !isLast ) return; // there is nothing
	try
	{
	    // A full, non-final buffer goes through update, with outBuf sized for the same number of
	    // blocks; a partial or last buffer goes through doFinal instead.
	    if ( inPos == inBuf.length && !isLast ) {
	    	byte[] outBuf = new byte[CipherSizes.outputBlockSize( encryptor )*10000];
	    	int outPos = encryptor.update( inBuf, 0, inPos, outBuf, 0 );
	    	this.out.write( outBuf, 0, outPos );
	    } else { // final or partial buffer: encrypt the rest
	    	this.out.write( encryptor.doFinal( inBuf, 0, inPos ) );
	    }
	} catch ( Exception e ) {
		throw new ErrorCodeException( 2801,
			"Error Encrypting data: " + ErrorCodeException.describe( e ) );
	}
	// reset the buffer
	inPos = 0;
	}
    
	@Override
	public void close() throws IOException {
		// The closed flag keeps a second close from calling flushBuffer(true) and doFinal again.
		if ( closed ) return;
		closed = true;
		flushBuffer ( true );
		flush();
		out.close();
	}
}
