package VelreBex;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;

/**
 * The trace logger of a connection, under the name that the TDS session uses: each call at or under the
 * verbosity appends a line (time, category, message) to the log file, bytes as hex. Once the file has
 * passed the maximum size (a number of bytes, with KB, MB or GB after it; none for no limit) it is
 * renamed with the time in its name and a new file begun.
 */
final class ServerInfo implements ConnectionLogger, Tracer
{
	private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS");
	private static final DateTimeFormatter ROLLED = DateTimeFormatter.ofPattern("yyyyMMddHHmmssSSS");

	private final File file;
	private final int verbosity;
	private final long maxSize;

	ServerInfo(String logFile, int verbosity, String maxLogFileSize)
	{
		this.file = new File(logFile);
		this.verbosity = verbosity;
		this.maxSize = parseSize(maxLogFileSize);
	}

	static long parseSize(String text)
	{
		if (StringUtil.isNullOrEmpty(text))
		{
			return 0;
		}
		String size = text.trim().toUpperCase();
		if (size.endsWith("B"))
		{
			size = size.substring(0, size.length() - 1).trim();
		}
		long unit = 1;
		int at = "KMG".indexOf(size.isEmpty() ? ' ' : size.charAt(size.length() - 1));
		if (at >= 0)
		{
			unit = 1L << (10 * (at + 1));
			size = size.substring(0, size.length() - 1).trim();
		}
		try
		{
			return Long.parseLong(size) * unit;
		}
		catch (NumberFormatException e)
		{
			return 0;
		}
	}

	@Override
	public void log(int level, LogCategory category, String message)
	{
		log(level, String.valueOf(category), message);
	}

	@Override
	public void logData(int level, LogCategory category, byte[] data, int offset, int length)
	{
		if (level <= verbosity)
		{
			write(String.valueOf(category), hex(data, offset, length));
		}
	}

	@Override
	public void log(int level, String prefix, String message)
	{
		if (level <= verbosity)
		{
			write(prefix, message);
		}
	}

	@Override
	public void logEvent(int level, String prefix, String message, String protocol, String direction)
	{
		log(level, prefix + " [" + protocol + " " + direction + "]", message);
	}

	@Override
	public void logData(int level, String prefix, byte[] data, int offset, int length, String protocol, String direction)
	{
		if (level <= verbosity)
		{
			write(prefix + " [" + protocol + " " + direction + "]", hex(data, offset, length));
		}
	}

	/** A message of the server's reply. */
	@Override
	public void send(int level, String source, String text)
	{
		log(level, source, text);
	}

	private static String hex(byte[] data, int offset, int length)
	{
		return data == null ? "" : StringUtil.formatBytes(Arrays.copyOfRange(data, offset, offset + length));
	}

	// Connections that log to one file write their lines one after another.
	private void write(String category, String message)
	{
		String line = LocalDateTime.now().format(TIME) + "\t" + category + "\t" + message + System.lineSeparator();
		synchronized (ServerInfo.class)
		{
			try
			{
				if (maxSize > 0 && file.length() > maxSize)
				{
					String name = file.getName();
					int dot = name.lastIndexOf('.');
					String stamp = "-" + LocalDateTime.now().format(ROLLED);
					name = dot > 0 ? name.substring(0, dot) + stamp + name.substring(dot) : name + stamp;
					file.renameTo(new File(file.getAbsoluteFile().getParentFile(), name));
				}
				try (OutputStream out = new FileOutputStream(file, true))
				{
					out.write(line.getBytes(StandardCharsets.UTF_8));
				}
			}
			catch (IOException e)
			{
				// The trace never stops the connection.
			}
		}
	}
}
