package VelreBex;

/**
 * Subinterface of the <c>SocketTransport</c> interface which writes
 * messages and records to a textual/binary protocol.
 */
public interface ProtocolWriter extends SocketTransport
{
	/**
	 * Write an error message back to the protocol.
	 *
	 * @param sqlState   the SQL state of the error.
	 * @param errorCode  the error code of the error.
	 * @param message    the error message of the error.
	 */
	void writeErrorReport(String sqlState, int errorCode, String message);

	/**
	 * Write a record describing a file.
	 *
	 * @param status      the status of the record.
	 * @param path        the path of the file.
	 * @param folder      whether the data object is a folder (or a file).
	 * @param size        the size of the file.
	 * @param attributes  the attributes of the file.
	 */
	void writeFileInfo(String status, String path, boolean folder, long size, String attributes);

	/**
	 * Write a status code back to the protocol.
	 *
	 * @param code  the status code.
	 */
	void writeStatus(int code);

	/**
	 * Write a text message back to the protocol.
	 *
	 * @param code  the status code of the message.
	 * @param text  the text of the message.
	 */
	void writeTextMessage(int code, String text);

	/**
	 * Write a notice message back to the protocol.
	 *
	 * @param code  the status code of the message.
	 * @param text  the text of the message.
	 */
	void writeNotice(int code, String text);

	/**
	 * Write an acknowledgement message back to the protocol.
	 *
	 * @param code  the code of the acknowledgement.
	 */
	void writeAck(int code);

	/**
	 * Write a binary record back to the protocol.
	 *
	 * @param record    the record type.
	 * @param serialNo  the serial number of the record.
	 * @param length    the length of the record.
	 * @param bytes     the raw bytes of the record to write.
	 */
	void writeBinaryRecord(int record, long serialNo, int length, byte[] bytes);

	/**
	 * Write a byte chunk back to the protocol.
	 *
	 * @param code   the code of the chunk.
	 * @param bytes  the bytes to write.
	 */
	void writeBytesChunk(String code, byte[] bytes);

	/** Write a line of text back to the protocol. */
	void writeLine(String line);

	/** Write a blob (data from a source, with its name and type); handled[0] says whether it was taken. */
	void writeBlob(byte[] data, String source, String name, String type, boolean[] handled);
}
