/*
 * Creates a SecureComponent that reports events back to this object and relays error, signer and
 * recipient notifications to an optional SecureListener. Defaults such as 3DES encryption and
 * SHA256 hashing with signing on are applied while the component's initializing flag is set, and
 * decode hands its text to the component's config method.
 */
package VelreBex;

public class SecureConnectionWrapper implements SecureComponentEvents 
{
	private SecureComponent protocol= null;
	private SecureListener listener= null;
	public SecureConnectionWrapper(){this(null);}
	public SecureConnectionWrapper(SecureListener listenerOwner){this(listenerOwner, null);}
	public SecureConnectionWrapper(SecureListener listenerOwner, Object baseOwner){
		this.listener= listenerOwner;
		// A null baseOwner makes this wrapper the owner; an NtlmException from a setter skips the
		// remaining defaults without failing construction.
		try {this.protocol= new SecureComponent(this, baseOwner==null? this:baseOwner);
			this.protocol.initializing= true;
			this.protocol.setActive(false);

			this.protocol.setEncryptionEnabled(true);

			this.protocol.setEncryptionAlgorithm("3DES");

			this.protocol.setSigningEnabled(true);

			this.protocol.setStrictMode(false);

			this.protocol.setOverwrite(false);

			this.protocol.setKeyPassword("");

			// An empty key array, not null, is set as the default key.
			this.protocol.setKey(new byte[0]);

			this.protocol.setKeyFile("");

			this.protocol.setCertificateStore("");

			this.protocol.setUseTimestamp(true);

			this.protocol.setHashAlgorithm("SHA256");

			this.protocol.setDetached(false);

			this.protocol.setIncludeCertificate(false);
		} catch (NtlmException ex){};
		this.protocol.initializing= false;
	}
	/**
	 * The checked NtlmException is rethrown as the unchecked WrappedException.
	 */
	public String decode(String text){
		String result= null;
		try{result= this.protocol.config(text);}
		catch (NtlmException ex){throw new WrappedException(ex);}
		return result;
	}
	@Override
	public void fireError(int code, String description){
		if (this.listener != null){this.listener.onError(code, description);}
	}
	@Override
	public void fireSignerInfo(String issuer, String serialNumber, String subject, String certEncoded){
		if (this.listener != null){this.listener.onSignerInfo(issuer, serialNumber, subject, certEncoded);}
	}
	@Override
	public void fireRecipientInfo(String issuer, String serialNumber, String subject, byte[] certEncoded){
		if (this.listener != null){this.listener.onRecipientInfo(issuer, serialNumber, subject, certEncoded);}
	}
	
}
