package VelreBex;

/** Base of the protocol settings: the protocol version spoken. */
class ProtocolBase
{
    protected int protocolVersion;
}
