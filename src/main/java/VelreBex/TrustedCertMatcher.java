package VelreBex;

/**
 * The SSLServerCert check of {@link TrustedCertificates}, under the name that the TLS files use.
 */
class TrustedCertMatcher extends TrustedCertificates
{
	static boolean matches(String trusted, TraceLogger logger, byte[] cert, boolean accept)
	{
		return check(null, trusted, logger, cert, accept);
	}
}
