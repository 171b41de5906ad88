package VelreBex;

import java.sql.Timestamp;
import java.time.Clock;
import java.time.LocalDateTime;

/** The clock of the date functions. */
final class SystemClock
{
  private static final SystemClock DEFAULT = new SystemClock(Clock.systemUTC());

  private final Clock clock;

  private SystemClock(Clock clock) { this.clock = clock; }

  static SystemClock getDefault() { return DEFAULT; }

  /** The UTC date and time now, as a timestamp without a zone. */
  Timestamp currentUtcTimestamp() { return Timestamp.valueOf(LocalDateTime.now(clock)); }
}
