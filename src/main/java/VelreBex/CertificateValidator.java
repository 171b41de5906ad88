package VelreBex;

/**
 * A check of the server certificate that runs after the SSLServerCert check, and can replace it.
 */
interface CertificateValidator
{
	/**
	 * Checks the server certificate; the engine is the component that received it. Sets accept[0] to the verdict.
	 */
	void validate(TraceLogger logger, byte[] cert, Object engine, boolean[] accept);

	/** Whether this validator replaces the SSLServerCert check. */
	boolean replacesDefaultCheck();

	default boolean isActive()
	{
		return replacesDefaultCheck();
	}
}
