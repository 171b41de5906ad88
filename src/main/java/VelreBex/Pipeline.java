package VelreBex;

/**
 * Chooses and makes the login step of a session over its channel and packet assembler.
 */
interface Pipeline
{
    void setChannel(ChunkedChannel channel);

    void setPacketHandler(ChunkSettings packetHandler);

    PipelineStage createStage() throws Exception;
}
