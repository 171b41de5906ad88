package VelreBex;

/** Receives the events of a CryptoEngine (those of ProtocolHandler2). */
public interface EngineListener extends ProtocolHandler2
{
}
