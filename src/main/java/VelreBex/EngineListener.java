package VelreBex;

/** Receives the events of a CryptoEngine (those of ProtocolStreamHandler). */
public interface EngineListener extends ProtocolStreamHandler
{
}
