package VelreBex;

/**
 * The certificate validators that the driver has.
 */
final class CertificateValidators
{
	/** The default: no check beyond SSLServerCert. */
	static final CertificateValidator DEFAULT = new CertificateValidator()
	{
		@Override
		public void validate(TraceLogger logger, byte[] cert, Object engine, boolean[] accept)
		{
		}

		@Override
		public boolean replacesDefaultCheck()
		{
			return false;
		}
	};

	private CertificateValidators()
	{
	}
}
