package VelreBex;

/** Base of the validation contracts (ValidationContract). */
public interface ContractBase
{
}
