package VelreBex;

/** How far a result has come. */
public enum ResultStatus
{
    None, Partial, Complete
}
