package VelreBex;

/**
 * One step of bringing a session up, such as the login; it starts with begin() and is done with end().
 */
interface PipelineStage
{
    void begin() throws Exception;

    void end() throws Exception;
}
