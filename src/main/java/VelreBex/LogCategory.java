package VelreBex;

/**
 * The category that a log line is written under; its text names it.
 */
final class LogCategory
{
	static final LogCategory MAIN = new LogCategory("Main");
	static final LogCategory INCOMING = new LogCategory("Incoming");
	static final LogCategory OUTGOING = new LogCategory("Outgoing");
	static final LogCategory BATCH = new LogCategory("Batch");
	static final LogCategory EVAL = new LogCategory("Eval");

	private final String text;

	private LogCategory(String text)
	{
		this.text = text;
	}

	/** The category for one connection; no id gives this category. */
	LogCategory forConnection(String id)
	{
		return id == null ? this : new LogCategory(text + " [Connection: " + id + "]");
	}

	LogCategory withDetail(String detail)
	{
		return new LogCategory(text + ": " + detail);
	}

	@Override
	public String toString()
	{
		return text;
	}
}
