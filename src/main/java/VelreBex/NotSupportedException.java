package VelreBex;

/**
 * A statement that the chosen batch operation cannot run, under the name the COPY batch operation gives it
 * ({@link BatchModeException}).
 */
class NotSupportedException extends BatchModeException
{
    NotSupportedException(String message) { super(message); }
}
