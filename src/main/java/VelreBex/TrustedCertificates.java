package VelreBex;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The SSLServerCert check: whether the server certificate is one that the user trusts.
 */
class TrustedCertificates
{
	/**
	 * The verdict on the server certificate (DER). The trusted setting is "*" (any certificate), one or more PEM
	 * certificates or public keys, a base64 certificate, or the SHA-1 thumbprint in hex; a certificate matches when it or its public key equals
	 * one of them. An empty setting gives the verdict passed in.
	 */
	static boolean check(String connectionId, String trusted, TraceLogger logger, byte[] cert, boolean accept)
	{
		if (StringUtil.isEmpty(trusted) || cert == null)
		{
			return accept;
		}

		boolean match = "*".equals(trusted.trim());
		X509Certificate server = toCertificate(cert);
		byte[] serverKey = server == null ? null : server.getPublicKey().getEncoded();
		String thumbprint = trusted.replaceAll("[\\s:]", "");
		boolean isThumbprint = thumbprint.matches("[0-9A-Fa-f]{40}");
		match = match || isThumbprint && server != null && thumbprint.equalsIgnoreCase(new KeyStoreCert(server, null).getThumbprint());
		for (byte[] der : isThumbprint ? new ArrayList<byte[]>() : decode(trusted))
		{
			X509Certificate trustedCert = match ? null : toCertificate(der);
			match = match || Arrays.equals(der, cert) || Arrays.equals(der, serverKey)
					|| (trustedCert != null && Arrays.equals(trustedCert.getPublicKey().getEncoded(), serverKey));
		}

		if (logger != null)
		{
			logger.log(3, LogCategory.MAIN.forConnection(connectionId), "SSLServerCert match: " + match);
		}
		return match;
	}

	/**
	 * The DER blocks of a PEM text, or of a base64 text without PEM lines; none for "*".
	 */
	static List<byte[]> decode(String text)
	{
		List<byte[]> blocks = new ArrayList<byte[]>();
		if ("*".equals(text.trim()))
		{
			return blocks;
		}

		try
		{
			int begin = text.indexOf("-----BEGIN");
			if (begin < 0)
			{
				blocks.add(java.util.Base64.getMimeDecoder().decode(text.trim()));
			}
			while (begin >= 0)
			{
				int start = text.indexOf("-----", begin + 10) + 5;
				int end = text.indexOf("-----END", start);
				if (start < 5 || end < 0)
				{
					throw new IllegalArgumentException("no -----END line");
				}
				blocks.add(java.util.Base64.getMimeDecoder().decode(text.substring(start, end).trim()));
				begin = text.indexOf("-----BEGIN", end + 8);
			}
		}
		catch (IllegalArgumentException e)
		{
			throw new OperationException("Certificate", "The SSLServerCert setting is not a certificate: " + e.getMessage(), e);
		}
		return blocks;
	}

	/** The certificate that the DER bytes hold, or null where they hold none. */
	static X509Certificate toCertificate(byte[] der)
	{
		try
		{
			return (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(der));
		}
		catch (CertificateException e)
		{
			return null;
		}
	}
}
