package VelreBex;

/** Receives the events of a ConfigurableCipher. */
public interface CipherListener extends CipherEventSink
{
}
