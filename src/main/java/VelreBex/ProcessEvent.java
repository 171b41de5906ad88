package VelreBex;

/** An event a session or processor handles. */
public interface ProcessEvent
{
}
