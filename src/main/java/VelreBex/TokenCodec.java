package VelreBex;

/**
 * Converts between one packed byte array and several separate byte arrays.
 */
public abstract class TokenCodec extends ParameterizedHolder {
	/**
	 * Unpacks the provided data into separate byte arrays.
	 * 
	 * @param data the data to unpack
	 * @return the unpacked byte arrays
	 */
	public abstract byte[][] unpack(byte[] data) throws CodecException;

	/**
	 * Packs the provided byte arrays into one byte array.
	 * 
	 * @param packets the byte arrays to pack
	 * @return the packed data
	 */
	public abstract byte[] pack(byte[][] packets) throws CodecException;

	/**
	 * Sets the {@link CodecContext} used by this codec.
	 * 
	 * @param context the {@link CodecContext} object to set
	 * @throws CodecException if the context cannot be set
	 */
	public abstract void setContext(CodecContext context) throws CodecException;

}
