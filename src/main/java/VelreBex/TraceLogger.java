package VelreBex;

/**
 * Writes the trace of a connection; a null logger means no trace.
 */
interface TraceLogger
{
	void log(int level, LogCategory category, String message);

	void logData(int level, LogCategory category, byte[] data, int offset, int length);

	void log(int level, String prefix, String message);

	void logEvent(int level, String prefix, String message, String protocol, String direction);

	void logData(int level, String prefix, byte[] data, int offset, int length, String protocol, String direction);
}
