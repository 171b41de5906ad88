package VelreBex;

/** A symmetric algorithm: its key size among the legal sizes. */
public abstract class SymmetricAlgorithm extends ParameterizedHolder
{
}
