package VelreBex;

/** Base of the contract interfaces (ExtendedContract). */
public interface Contract
{
}
