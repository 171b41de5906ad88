package VelreBex;

/**
 * Marker interface extending {@link ContractBase}.
 */
public interface ValidationContract extends ContractBase{}
